/*
 * Shows a purchase screen for either a subscription package, optionally with extra add-ons ticked
 * from a combo list, or a single add-on bought on its own, and then hands payment to
 * PaymentActivity. The intent extras decide the mode: when a package arrives, its fields drive the
 * layout, the add-on checkboxes and the totals; otherwise the lone add-on does. A coupon accepted
 * by the server rewrites the stored price, and updateUI rebuilds the add-on total and the
 * comma-joined id list that the coupon request and the payment URL read. For a package, BUY NOW
 * first asks the server whether the purchase may go ahead. The payment result then triggers a
 * refresh of the artist's active package into the session before a result dialog is shown.
 */
package com.cyvirix.artist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.model.AddOns;
import com.cyvirix.model.ComboPackage;
import com.cyvirix.payment.PaymentActivity;
import com.cyvirix.payment.StripePaymentActivity;
import com.cyvirix.session.Session;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.utilities.AppUtility;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.HttpBasicUrl;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout, payment and coupon-result branches all test mPackage before addOns, so when both
 * extras are present the package path wins there.
 */
public class PackageDetailActivity extends AppCompatActivity {

    /**
     * Tag under which the package-check and coupon requests are queued.
     */
    public String TAG = StripePaymentActivity.class.getName();
    /**
     * Package chosen on the previous screen; its PLAN_PRICE is overwritten in place once a coupon
     * succeeds.
     */
    private com.cyvirix.model.Package mPackage;
    private com.cyvirix.model.Package myPackage;
    /**
     * Combo whose addOnsList feeds the add-on checkboxes; updateUI walks that list, so it must be
     * present whenever a package is shown with add-ons.
     */
    private ComboPackage pkgCombo;
    /**
     * Add-on bought on its own when no package was passed; a coupon replaces its price just as it
     * does the package price.
     */
    private AddOns addOns;
    private Session session;
    private RelativeLayout rl_apply_coupan;
    /**
     * addPkgId holds the comma-separated ids of the checked add-ons, rebuilt by updateUI and sent
     * in the package payment URL; paymentFor is copied from the payment result.
     */
    private String artistId, paymentUrl, paymentFor = "", addPkgId = "";
    /**
     * Sum of the checked add-on prices, recomputed from zero in updateUI and added to the amount
     * sent with a coupon request.
     */
    double totalAddonsPrice = 0.0;
    /**
     * coupon_code stays empty until the server accepts a code, so the payment URL only ever
     * carries a code that was actually applied.
     */
    String planCost, coupon_code = "";
    private EditText et_coupan_code;
    private TextView tv_price, tv_itemAmount, tv_addOnsAmount, tv_subscribe, tv_apply, tv_addOns_EmptyMsg, tv_totalItems;
    String refreshedToken, currency;
    private LinearLayout ll_addonceCalculate;
    /**
     * Set from the payment result and read later, inside the active-package callback, to decide
     * whether the success dialog appears.
     */
    boolean paymentStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_detail);
        session = new Session(PackageDetailActivity.this);
        artistId = session.getUserId();
        // getToken() is null until the push token has been generated; the requests then send "".
        refreshedToken = Objects.toString(FirebaseInstanceId.getInstance().getToken(), "");
        myPackage = AppController.getInstance().getSession().getArtistPackage();

        // Extras are read as Serializable, and the instanceof checks leave a field null when its
        // extra is missing or has another type; the screen mode follows from which fields end up
        // non-null.
        Intent intent = getIntent();
        if (null != intent) {
            Object objPackage = intent.getSerializableExtra("mPackage");
            Object objCombo = intent.getSerializableExtra("combo");
            Object objaddOns = intent.getSerializableExtra("addOns");
            if (objPackage instanceof com.cyvirix.model.Package)
                mPackage = (com.cyvirix.model.Package) objPackage;

            if (objCombo instanceof ComboPackage)
                pkgCombo = (ComboPackage) objCombo;

            if (objaddOns instanceof AddOns)
                addOns = (AddOns) objaddOns;
        }

        // Currency symbol placed before every price shown; "$" is used when none has been stored.
        currency = (String) SharedPreferanceUtils.getParam(this, "currency", "$");

        // initView must run before the listeners below are attached, because it assigns tv_apply,
        // tv_subscribe and et_coupan_code.
        initView();
        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows a toast and sends no request; otherwise the trimmed
                // text goes to the server.
                if (et_coupan_code.getText().toString().isEmpty()) {
                    showToast("Please enter coupon code");
                } else {
                    applyCouponCode(et_coupan_code.getText().toString().trim());
                }
            }
        });

        tv_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label doubles as state: "BUY NOW" starts a purchase, and
                // onActivityResult switches it to "Go Back" after a successful payment so that a
                // second tap leaves the screen.
                String status = tv_subscribe.getText().toString();
                if (status.equals("BUY NOW")) {
                    // A named package goes through the server check first. A lone add-on is paid
                    // for directly, but only once the profile is complete; otherwise the user is
                    // told to buy a package first. With neither, the tap does nothing.
                    if (mPackage != null && mPackage.PLAN_NAME != null) {
                        checkPackage();
                    } else {
                        if (addOns != null && (!session.isProfileComplete()))
                            showToast("Please purchase a package first");
                        else if (addOns != null && (session.isProfileComplete()))
                            payUsingPaypal();
                    }
                } else if (status.equals("Go Back"))
                    PackageDetailActivity.this.onBackPressed();
            }
        });

        findViewById(R.id.iv_backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Asks the server whether this package may be bought now, and only a "success" status goes
     * further. A message of true pays straight away, while false shows the server's reply with a
     * Continue option. Any other status, or a body that fails to parse, just hides the loader.
     */
    private void checkPackage() {
        if (ConnectionDetector.isConnectingToInternet(PackageDetailActivity.this)) {
            DisplayProgress.DisplayLoader(PackageDetailActivity.this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "user/checkArtistPackage",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("#" + response);
                            DisplayProgress.HideLoader(PackageDetailActivity.this);
                            try {
                                JSONObject object = new JSONObject(response);
                                String status = object.getString("status");
                                boolean message = object.optBoolean("message");
                                String reply = object.optString("reply");
                                if (status.equalsIgnoreCase("success")) {
                                    if (message)
                                        payUsingPaypal();
                                    else
                                        showAlert(reply);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(PackageDetailActivity.this);
                    // Network or server errors show Volley's message in a snackbar and leave the
                    // screen as it was.
                    MySnackBar.show(error.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Every request in this screen carries the session's auth token as a header.
                    params.put("authToken", session.getAuthToken());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Only the package id is sent; mPackage is non-null here because the click
                    // handler checked it before calling.
                    params.put("packageId", String.valueOf(mPackage.id));

                    Log.e("Params checkPackage:- ", params.toString());
                    return params;
                }
            };

            AppController.getInstance().addToRequestQueue(stringRequest, TAG);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    /**
     * Dialog for a package the server flagged. Cancel only dismisses it, while Continue goes to
     * payment regardless of the warning.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PackageDetailActivity.this);
        builder.setMessage(message);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                payUsingPaypal();
                dialog.dismiss();
            }
        });
        AlertDialog parentDialog = builder.create();
        parentDialog.show();
    }

    /**
     * Builds the payment page URL from the current state and opens PaymentActivity with request
     * code 201, which onActivityResult matches. The package URL carries the package id, the
     * addPkgId list from updateUI and coupon_code; the add-on URL uses the add-on's own id as
     * addPkgId.
     */
    private void payUsingPaypal() {
        // discountPercent is always sent as 0; a coupon reaches the payment page only by its code.
        String dicount_per = "0";
        Intent intent = new Intent(PackageDetailActivity.this, PaymentActivity.class);
        intent.putExtra("failUrl", "paypal/packagepayment/fail");
        intent.putExtra("alreadyDone", HttpBasicUrl.BASE_URL + "paypal/packagepayment/alreadyDone");

        if (mPackage != null) {

            // Values are appended as they are, so an empty token, coupon or add-on list gives an
            // empty parameter such as couponCode= in the query.
            paymentUrl = HttpBasicUrl.BASE_URL + "paypal/packagepayment/index?" +
                    "packageId=" + mPackage.id + "&artistId=" + artistId + "&addPkgId=" + addPkgId +
                    "&deviceToken=" + refreshedToken + "&deviceType=android&couponCode=" + coupon_code + "&userType=" + session.getUserType() +
                    "&promo_id=0&country_short_code=" + SharedPreferanceUtils.getParam(PackageDetailActivity.this, "country_short_code", "") + "&discountPercent=" + dicount_per + "";
            intent.putExtra("successUrl", "paypal/packagepayment/success");
            // paymentFor comes back in the result intent and selects which success message is
            // built.
            intent.putExtra("paymentFor", "Package");
        } else if (addOns != null) {
            paymentUrl = HttpBasicUrl.BASE_URL + "paypal/packagepayment/morePackagePayment?" +
                   "artistId=" + artistId + "&addPkgId=" + addOns.id + "&deviceToken=" + refreshedToken + "&deviceType=android" +
                    "&couponCode=" + coupon_code + "&userType=" + session.getUserType() + "&country_short_code=" + SharedPreferanceUtils.getParam(PackageDetailActivity.this, "country_short_code", "") + "&discountPercent=" + dicount_per + "";

            // The add-on flow passes its success URL as a full address built on BASE_URL.
            intent.putExtra("successUrl", HttpBasicUrl.BASE_URL + "paypal/packagepayment/morePackageSuccess");
            intent.putExtra("paymentFor", "add-ons");
        }

        intent.putExtra("paymentUrl", paymentUrl);
        Log.e("Paypal Url:- ", paymentUrl);
        // 201 must match the request code checked in onActivityResult.
        startActivityForResult(intent, 201);
    }

    /**
     * Sends the code together with the amount due. On status "1", the returned integer percentage
     * is applied to the stored price.
     */
    private void applyCouponCode(final String couponCode) {
        if (ConnectionDetector.isConnectingToInternet(PackageDetailActivity.this)) {
            DisplayProgress.DisplayLoader(PackageDetailActivity.this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "package/applyCoupon",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("#" + response);
                            DisplayProgress.HideLoader(PackageDetailActivity.this);
                            try {
                                JSONObject object = new JSONObject(response);
                                String status = object.getString("status");
                                // The value is unused, but getString throws when "message" is
                                // missing, which drops the whole response into the catch.
                                object.getString("message");
                                // responseData must exist even when the coupon is rejected,
                                // because its error text is shown in that case.
                                JSONObject responseData = object.getJSONObject("responseData");
                                if (status.equalsIgnoreCase("1")) {

                                    // Example: price 50.0 with a discount of 15 gives 50.0 -
                                    // 50.0*15/100 = 42.5, formatted as "42.50" and parsed back to
                                    // 42.5. Because pkg is a double, the product is computed in
                                    // double, so there is no integer truncation.
                                    int discount = responseData.optInt("discount");
                                    double pkg = mPackage != null ? mPackage.PLAN_PRICE : addOns.price;
                                    // '.' whatever the device's locale, so parseDouble can read it back
                                    DecimalFormat df = new DecimalFormat("00.00", DecimalFormatSymbols.getInstance(Locale.US));
                                    // discount is a percentage of the package (or lone add-on) price
                                    pkg = Double.parseDouble(df.format(pkg - pkg * discount / 100));
                                    // The discounted price replaces the package (or add-on) price in
                                    // place, so later totals and the success message use the reduced figure.
                                    if (mPackage != null) mPackage.PLAN_PRICE = pkg; else addOns.price = pkg;
                                    // The headline price and the item amount both show the reduced
                                    // value, while the add-on total stays as updateUI last set it.
                                    tv_price.setText(String.format(currency + " %.2f", pkg));
                                    tv_itemAmount.setText(String.format(currency + " %.2f", pkg));
                                    // Disabling Apply stops a second coupon from being applied to
                                    // the already reduced price.
                                    tv_apply.setFocusable(false);
                                    tv_apply.setClickable(false);
                                    // The code is stored for payment only at this point, so a
                                    // rejected code never reaches the payment URL.
                                    coupon_code = et_coupan_code.getText().toString().trim();

                                } else {
                                    // A rejection shows the server's error text and leaves all
                                    // prices untouched.
                                    MySnackBar.showLong(responseData.optString("error"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(PackageDetailActivity.this);
                    MySnackBar.show(error.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("authToken", session.getAuthToken());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("deviceToken", refreshedToken);
                    params.put("deviceType", "android");
                    params.put("userId", artistId);
                    // For a package, the amount is the package price plus the checked add-ons; for
                    // example, 42.5 + 12.5 is sent as "55.0". If addOns is also set, its amount
                    // below replaces this one, because the map keeps the last value put.
                    if (mPackage != null) {
                        params.put("amount", "" + (mPackage.PLAN_PRICE + totalAddonsPrice));
                        params.put("pkgId", "" + mPackage.id);
                    }
                    params.put("couponCode", couponCode);
                    params.put("userType", session.getUserType());
                    if (addOns != null) {
                        params.put("addonPackageId", "" + addOns.id);
                        params.put("amount", "" + (addOns.price + totalAddonsPrice));
                    }

                    return params;

                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest, TAG);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    private void showToast(String message) {
        Toast.makeText(PackageDetailActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds the views and fills the detail list according to which mode the extras selected.
     */
    private void initView() {
        tv_totalItems = (TextView) findViewById(R.id.tv_totalItems);
        tv_addOns_EmptyMsg = (TextView) findViewById(R.id.addOns_EmptyMsg);
        tv_itemAmount = (TextView) findViewById(R.id.tv_itemAmount);
        tv_addOnsAmount = (TextView) findViewById(R.id.tv_addOnsAmount);
        tv_subscribe = (TextView) findViewById(R.id.tv_subscribe);
        tv_apply = (TextView) findViewById(R.id.tv_apply);
        et_coupan_code = (EditText) findViewById(R.id.et_coupan_code);
        ll_addonceCalculate = (LinearLayout) findViewById(R.id.ll_addonceCalculate);
        rl_apply_coupan = (RelativeLayout) findViewById(R.id.rl_apply_coupan);

        TextView tv_packageName = (TextView) findViewById(R.id.tv_packageName);
        tv_price = (TextView) findViewById(R.id.tv_price);
        TextView text1 = (TextView) findViewById(R.id.text1);
        TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        List<String> detailList = new ArrayList<>();

        SetFont.setfontSemiBold(actionBarTitle, PackageDetailActivity.this);

        if (mPackage != null) {
            actionBarTitle.setText(R.string.package_detail);
            planCost = AppUtility.DecimalFormat(mPackage.PLAN_PRICE);
            tv_packageName.setText(mPackage.PLAN_NAME);
            tv_price.setText(String.format(currency + " %s", planCost));
            // A package whose formatted price is "0.00" is shown as free, and its coupon row is
            // hidden so no code can be applied.
            if (planCost.equals("0.00")) {
                text1.setText("Free for first 4 month");
                rl_apply_coupan.setVisibility(View.GONE);
            } else
                text1.setText("Per " + mPackage.MONTH_OF_DURATION + " Month");

            // The first two lines come from the package's counts; the other lines are fixed text
            // apart from the commission figure.
            detailList.add(mPackage.NO_OF_PORTFOLIO + " Portfolio images");
            detailList.add(mPackage.NO_OF_AVATAR + " Avatar images for main profile page");
            detailList.add("1 Artist profile photo");
            detailList.add("Artist can select one main service or multiple services");
            detailList.add("Artist pay " + mPackage.commision + "% commission from booking");
            // The add-on picker is only wired when the combo carries a list. updateUI then runs
            // once, so the totals start in the nothing-checked state.
            if (pkgCombo.addOnsList != null) {
                AdapterAddOns adapterAddOns = new AdapterAddOns(pkgCombo.addOnsList);
                RecyclerView recyclerAddOns = (RecyclerView) findViewById(R.id.rv_addOnce);
                recyclerAddOns.setLayoutManager(new LinearLayoutManager(PackageDetailActivity.this));
                recyclerAddOns.setNestedScrollingEnabled(false);
                recyclerAddOns.setAdapter(adapterAddOns);
                updateUI();

            }
        } else if (addOns != null) {
            ((LinearLayout) findViewById(R.id.ll_addOns_parent)).setVisibility(View.GONE);
            actionBarTitle.setText("Add-Ons Detail");
            String addOnsCost = AppUtility.DecimalFormat(addOns.price);
            tv_packageName.setText("Add-Ons");
            tv_price.setText(String.format(currency + " %s", addOnsCost));
            detailList.add(addOns.name);
            detailList.add(addOns.description);
            // The add-on id selects the unit wording: 1 is per months of validity, 2 is per
            // location, and 3 is per three images. Any other id gets no unit line, and text1 keeps
            // its layout text.
            if (addOns.id == 1) {
                text1.setText("Per " + addOns.planValidity + " Month");
                detailList.add(currency + " " + addOns.price + " for per " + addOns.planValidity + " month");
            } else if (addOns.id == 2) {
                text1.setText("Per location");
                detailList.add(currency + " " + addOns.price + " for per location");
            } else if (addOns.id == 3) {
                text1.setText("Per 3 image");
                detailList.add(currency + " " + addOns.price + " for per 3 image");
            }
        }

        // The detail list is shown in both modes; it is empty if neither extra arrived.
        AdapterPackagesDetail adapterPackagess = new AdapterPackagesDetail(detailList);
        RecyclerView recycler_package_detail = (RecyclerView) findViewById(R.id.recyclerView);
        recycler_package_detail.setLayoutManager(new LinearLayoutManager(PackageDetailActivity.this));
        recycler_package_detail.setNestedScrollingEnabled(false);
        recycler_package_detail.setAdapter(adapterPackagess);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The flag is reset first, so a cancelled or failed payment never reuses a true value left
        // by an earlier one when the refresh callback reads it.
        paymentStatus = false;
        if (requestCode == 201 && resultCode == RESULT_OK) {
            String title = "Alert";
            paymentStatus = data.getBooleanExtra("paymentStatus", false);
            paymentFor = data.getStringExtra("paymentFor");
            int paymentStatesCode = data.getIntExtra("paymentStatesCode", 0);
            String msg = data.getStringExtra("msg");

            if (paymentStatus) {
                title = "Congratulations";
                // With states code 1, the server's message is replaced by one built from the
                // purchased item; otherwise the msg extra is shown as it came.
                if (paymentStatesCode == 1 && paymentFor.equals("Package"))
                    msg = "Your " + mPackage.PLAN_NAME + " Package is activated successfully for " + mPackage.MONTH_OF_DURATION + " month";
                else if (paymentStatesCode == 1 && paymentFor.equals("add-ons"))
                    msg = "Your " + addOns.name + " Add-Ons is activated successfully for " + addOns.planValidity + " month";
                // From now on the subscribe button acts as a back button.
                tv_subscribe.setText("Go Back");
            }

            // The active package is refreshed on every OK result, paid or not, and the result
            // dialog is shown only after that refresh.
            PackageDetailActivity.this.getMyAcivePackage(this, title, msg);
        }
    }

    /**
     * Fetches the artist's current package from the server and stores it in the session, then
     * shows the payment outcome.
     */
    private void getMyAcivePackage(final Context mContext, final String title, final String msg) {

        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            DisplayProgress.DisplayLoader(mContext);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, HttpBasicUrl.BASE_URL + "service/package/getAllArtistPkg",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("#" + response);
                            DisplayProgress.HideLoader(mContext);
                            try {
                                JSONObject object = new JSONObject(response);
                                // The list is cleared before the status check, so even a
                                // non-success status leaves it empty.
                                AppController.artistList.clear();
                                if (object.getString("status").equalsIgnoreCase("success")) {
                                    JSONObject reply = object.getJSONObject("artistPackages");
                                    // The presence of pkgName marks an active package. Each getInt
                                    // or getString throws when its field is missing, which skips
                                    // both the session update and the dialog.
                                    if (reply.has("pkgName")) {
                                        com.cyvirix.model.Package artistPackage = new com.cyvirix.model.Package();
                                        artistPackage.id = reply.getInt("pkgId");
                                        artistPackage.PLAN_NAME = reply.getString("pkgName");
                                        artistPackage.PLAN_PRICE = reply.getDouble("pkgPrice");
                                        artistPackage.NO_OF_PORTFOLIO = reply.getInt("noOfPortfolio");
                                        artistPackage.NO_OF_AVATAR = reply.getInt("noOfAvatar");
                                        artistPackage.NO_OF_ADDRESS = reply.getInt("noOfAddress");
                                        artistPackage.MONTH_OF_DURATION = reply.getInt("monthOfPlan");
                                        artistPackage.ACTIVE_DATE = reply.getString("pkgStartDate");
                                        artistPackage.expiryDate = reply.getString("pkgEndDate");
                                        artistPackage.PLAN_STATUS = reply.getString("artistPkgStatus");
                                        artistPackage.FEATURE_ARTIST = reply.getString("featureArtist");

                                        // The session is updated before the dialog, so screens
                                        // opened after this one closes see the new plan.
                                        session.createPlanSession(artistPackage);
                                        // Without a successful payment the refresh happens
                                        // silently.
                                        if (paymentStatus) {
                                            showAleart(title, msg, "Ok");
                                        }
                                    } else {
                                        // With no active package, the message goes through the
                                        // app's helper dialog whatever paymentStatus is.
                                        new com.cyvirix.helper.AlertDialog(PackageDetailActivity.this).show(title, msg, "Ok");

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed refresh only hides the loader; no dialog is shown and the session
                    // is unchanged.
                    DisplayProgress.HideLoader(mContext);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("authToken", session.getAuthToken());
                    return params;
                }
            };
            // Volley's retry policy here uses a 60 s initial timeout and up to 4 retries. With a
            // multiplier of 1.0, each retry adds the current timeout to itself, so the timeout
            // doubles: 60 s, 120 s, 240 s, and so on.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 4,
                    1.0f));
            // Queued without a tag, unlike the package-check and coupon requests.
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }


    /**
     * Single-button dialog. Pressing the button also finishes the activity, which ends the
     * purchase flow.
     */
    public void showAleart(String title, String message, String button) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PackageDetailActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                finish();
            }
        });
        AlertDialog parentDialog = builder.create();
        parentDialog.show();
    }

    /**
     * Plain list of detail strings, shown one text row per entry.
     */
    private class AdapterPackagesDetail extends RecyclerView.Adapter<AdapterPackagesDetail.MyViewHolder> {

        private final LayoutInflater inflater;
        private final List<String> packageDetail;

        private AdapterPackagesDetail(List<String> packageDetail) {
            this.packageDetail = packageDetail;
            inflater = LayoutInflater.from(PackageDetailActivity.this);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.adapter_package_details, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            String details = packageDetail.get(position);
            holder.tv_details.setText(details);
        }

        @Override
        public int getItemCount() {
            return packageDetail.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private final TextView tv_details;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_details = (TextView) itemView.findViewById(R.id.tv_details);
                SetFont.setfontRagular(tv_details, PackageDetailActivity.this);
            }
        }
    }

    /**
     * Checkboxes for the combo's add-ons. Each toggle writes isSelected on the shared AddOns
     * object and recomputes the totals.
     */
    private class AdapterAddOns extends RecyclerView.Adapter<AdapterAddOns.MyViewHolder> {

        private final LayoutInflater inflater;
        private final List<AddOns> addOnsList;

        private AdapterAddOns(List<AddOns> addOns) {
            this.addOnsList = addOns;
            inflater = LayoutInflater.from(PackageDetailActivity.this);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.adapter_addons_layout, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final AddOns addOns = addOnsList.get(position);
            holder.checkbox.setText(addOns.description);
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // isSelected lives on the item in pkgCombo.addOnsList itself, which is the
                    // same list updateUI walks.
                    addOns.isSelected = b;
                    updateUI();
                }
            });
        }

        @Override
        public int getItemCount() {
            return addOnsList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private final CheckBox checkbox;

            public MyViewHolder(View itemView) {
                super(itemView);
                checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
                SetFont.setfontRagular(checkbox, PackageDetailActivity.this);
            }
        }
    }

    /**
     * Recomputes the add-on totals from scratch on every call. Example: if add-ons 2 and 3, priced
     * 5.0 and 7.5, are checked, then count is 2, totalAddonsPrice is 12.5, addPkgId is "2,3" and
     * the button reads "ADD 2 ITEMS".
     */
    private void updateUI() {

        totalAddonsPrice = 0.0;
        addPkgId = "";
        int count = 0;
        for (AddOns addOns : pkgCombo.addOnsList)
            if (addOns.isSelected) {
                count += 1;
                totalAddonsPrice += addOns.price;
                // The first id is taken alone and later ids are appended after a comma, so the
                // list never starts or ends with a separator.
                if (addPkgId.equals(""))
                    addPkgId = addOns.id + "";
                else
                    addPkgId = addPkgId + "," + addOns.id;
            }
        // The item amount always shows the package price, so this method relies on mPackage being
        // set; only package mode reaches it.
        tv_itemAmount.setText(String.format(currency + " %.2f", mPackage.PLAN_PRICE));
        if (count == 0) {
            ll_addonceCalculate.setVisibility(View.GONE);
            tv_addOns_EmptyMsg.setVisibility(View.VISIBLE);
            tv_totalItems.setText("ADD ITEMS");
            tv_totalItems.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_gray));
            tv_addOnsAmount.setText(currency + " 0.00");
        } else {
            tv_addOns_EmptyMsg.setVisibility(View.GONE);
            ll_addonceCalculate.setVisibility(View.VISIBLE);
            tv_totalItems.setText("ADD " + count + " ITEMS");
            tv_totalItems.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            // %s prints the double in Java's default form, for example 12.5 rather than 12.50.
            tv_addOnsAmount.setText(String.format(currency + " %s", totalAddonsPrice));
        }
    }
}
