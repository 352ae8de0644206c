/*
 * Shows one package passed in as the "mPackage" serializable extra, with its limits, full-term
 * price, discount and amount due, and starts its purchase. BUY NOW opens PaymentActivity with a
 * PayPal package-payment URL built from the package, the session user, the device token and the
 * discount; the result comes back under request code 201. When the result reports a successful
 * payment, onActivityResult asks the server for the artist's current package, stores it through
 * session.createPlanSession and shows a closing message, and the button is relabelled "Go Back".
 * With no package in the intent, the details stay empty and BUY NOW does nothing.
 */
package com.cyvirix.artist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.helper.AlertDialog;
import com.cyvirix.model.Package;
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

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoDetailActivity extends AppCompatActivity {

    public String TAG = StripePaymentActivity.class.getName();
    private TextView tv_subscribe;
    private TextView tv_package_price;
    private TextView tv_total_package_price;
    private TextView tv_package_time;
    private TextView tv_discount;
    private TextView tv_promo_description;
    private TextView tv_total_amount;
    private TextView tv_portfolio;
    private TextView tv_commission;
    private TextView tv_avatar_images;
    private TextView tv_artist_profile_photo;
    private TextView tv_artist_addresses;
    private TextView tv_package_name;
    /**
     * Set from the payment result; "Package" together with status code 1 selects the composed
     * success message.
     */
    private String paymentFor = "";
    private Package mPackage;
    private String artistId;
    private Session session;
    private String paymentUrl;
    /**
     * Reset at the start of every onActivityResult and read again when the active-package reply
     * arrives, where it decides whether the closing alert is shown.
     */
    boolean paymentStatus = false;
    String refreshedToken;
    /**
     * Amount due after discount, computed in initView and only displayed; the payment URL sends
     * the discount percent instead.
     */
    private String totalAmount;
    private final String addPkgId = "";
    String planCost;
    String currency;
    /**
     * Appended to the payment URL as couponCode.
     */
    String coupon_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_detail);
        this.session = new Session(this);
        // The session user id is sent to the payment page as artistId.
        artistId = session.getUserId();
        refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Intent intent = getIntent();
        if (intent != null) {
            Serializable serializable = intent.getSerializableExtra("mPackage");
            // The type check leaves mPackage null when the extra is missing or of another type,
            // which turns off both the detail display and the BUY NOW action.
            if (serializable instanceof Package) {
                this.mPackage = (Package) serializable;
            }
        }
        // Currency symbol from shared preferences, "$" when none is stored, prefixed to every
        // amount on screen.
        currency = (String) SharedPreferanceUtils.getParam(this, "currency", "$");
        initView();
        tv_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String btnText = tv_subscribe.getText().toString();
                // The button label doubles as state. "BUY NOW" in any case starts payment of the
                // package given, if any. After success, onActivityResult relabels it "Go Back",
                // which only matches exactly.
                if (btnText.equalsIgnoreCase("BUY NOW")) {
                    if (mPackage != null)
                        payUsingPaypal();
                } else if (btnText.equals("Go Back")) {
                    onBackPressed();
                }
            }
        });
        ((ImageView) findViewById(R.id.iv_backBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Reached only from BUY NOW with a non-null mPackage, which the URL below dereferences.
     * Success and fail are passed as paths relative to the server, while alreadyDone is a full URL
     * on BASE_URL.
     */
    private void payUsingPaypal() {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("failUrl", "paypal/packagepayment/fail");
        intent.putExtra("alreadyDone", HttpBasicUrl.BASE_URL + "paypal/packagepayment/alreadyDone");

        // promoId becomes the package id. The local addPkgId stays 0 and hides the field of the
        // same name, so the URL always carries addPkgId=0.
        Integer promoId = 0;
        Integer addPkgId = 0;
        if (mPackage != null) {
            promoId = mPackage.id;
            intent.putExtra("paymentFor", "Package");
        }
        // packageId comes from mPackage.pkgId, while promo_id carries mPackage.id.
        // country_short_code falls back to an empty string when none is stored.
        this.paymentUrl = HttpBasicUrl.BASE_URL + "paypal/packagepayment/index"
                + "?packageId=" + mPackage.pkgId
                + "&artistId=" + artistId
                + "&addPkgId=" + addPkgId
                + "&deviceToken=" + refreshedToken
                + "&deviceType=android" + "&couponCode=" + coupon_code
                + "&userType=" + session.getUserType()
                + "&promo_id=" + promoId
                + "&country_short_code=" + SharedPreferanceUtils.getParam(this, "country_short_code", "")
                + "&discountPercent=" + mPackage.DISCOUNT;

        intent.putExtra("successUrl", "paypal/packagepayment/success");
        intent.putExtra("paymentUrl", paymentUrl);
        intent.putExtra("paymentUrl", paymentUrl);
        // 201 is the request code onActivityResult matches.
        startActivityForResult(intent, 201);

    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void initView() {
        this.tv_subscribe = findViewById(R.id.tv_subscribe);
        this.tv_package_price = findViewById(R.id.tv_package_price);
        this.tv_total_package_price = findViewById(R.id.tv_total_package_price);
        this.tv_package_time = findViewById(R.id.tv_package_time);
        this.tv_discount = findViewById(R.id.tv_discount);
        this.tv_promo_description = findViewById(R.id.tv_promo_description);
        this.tv_total_amount = findViewById(R.id.tv_total_amount);
        this.tv_portfolio = findViewById(R.id.tv_portfolio);
        this.tv_commission = findViewById(R.id.tv_commission);
        this.tv_avatar_images = findViewById(R.id.tv_avatar_images);
        this.tv_artist_profile_photo = findViewById(R.id.tv_artist_profile_photo);
        this.tv_artist_addresses = findViewById(R.id.tv_artist_addresses);
        this.tv_package_name = findViewById(R.id.tv_package_name);
        SetFont.setfontSemiBold((TextView) findViewById(R.id.actionBarTitle), this);

        // All labels are filled only when a package arrived; otherwise they keep their layout
        // text.
        if (mPackage != null) {
            // Full-term cost is the monthly price times the months, e.g. 5.0 × 12 = 60.0,
            // formatted by AppUtility.DecimalFormat.
            this.planCost = AppUtility.DecimalFormat(this.mPackage.PLAN_PRICE * this.mPackage.MONTH_OF_DURATION);
            // The monthly price goes through %s unformatted, so 5.0 shows as "$ 5.0" with the
            // default symbol.
            this.tv_package_price.setText(String.format(currency + " %s", this.mPackage.PLAN_PRICE));
            this.tv_package_name.setText(mPackage.PLAN_NAME);
            String txt_portfolio = mPackage.NO_OF_PORTFOLIO + " " + getResources().getString(R.string.portfolio_images);
            tv_portfolio.setText(setSpan(txt_portfolio));
            String txt_avtar = mPackage.NO_OF_AVATAR + " " + getResources().getString(R.string.avatar_images);
            tv_avatar_images.setText(setSpan(txt_avtar));
            String txt_artist_profile_photo = mPackage.noOfArtistPhoto + " " + getResources().getString(R.string.artist_profile_photo);
            tv_artist_profile_photo.setText(setSpan(txt_artist_profile_photo));
            String txt_address = mPackage.NO_OF_ADDRESS + " " + getResources().getString(R.string.artist_addresss);
            tv_artist_addresses.setText(setSpan(txt_address));
            this.tv_promo_description.setText(this.mPackage.description);
            this.tv_commission.setText(getResources().getString(R.string.artist_pay) + " " + this.mPackage.commision + "% " + getResources().getString(R.string.artist_pay_commission));
            tv_promo_description.setPaintFlags(tv_promo_description.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            this.tv_total_package_price.setText(getResources().getString(R.string.total_package_price) + " " + String.format(currency + " %s", planCost));
            this.tv_package_time.setText(getResources().getString(R.string.package_time) + " " + mPackage.MONTH_OF_DURATION + " months");
            this.tv_discount.setText(getResources().getString(R.string.discount) + " " + this.mPackage.DISCOUNT + "%");
            // DISCOUNT is a percent of the full-term cost: 20 × 5.0 × 12 / 100 = 12.0.
            double discount_amt = this.mPackage.DISCOUNT * this.mPackage.PLAN_PRICE * this.mPackage.MONTH_OF_DURATION / 100;
            // That leaves 60 − 12 = 48.00, formatted like planCost.
            totalAmount = AppUtility.DecimalFormat((this.mPackage.PLAN_PRICE * this.mPackage.MONTH_OF_DURATION) - discount_amt);
            this.tv_total_amount.setText(getResources().getString(R.string.total_amount_to_be_paid) + " " + currency + " " + totalAmount);

        }
    }

    /**
     * Bolds the text before the first space and draws it 1.5 times larger, so for a count of 3
     * followed by a label, only "3" stands out. Every caller builds the text as count, space,
     * label, so the space is present.
     */
    private SpannableString setSpan(String name) {
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        SpannableString spannableString = new SpannableString(name);
        spannableString.setSpan(boldSpan, 0, name.indexOf(" "), 0);
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, name.indexOf(" "), 0);
        return spannableString;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared first so a success flag from an earlier return cannot carry over into this one.
        this.paymentStatus = false;
        if (requestCode == 201) {
            // Only request 201 with RESULT_OK is handled; any other return just leaves
            // paymentStatus false.
            if (resultCode == RESULT_OK) {
                paymentStatus = data.getBooleanExtra("paymentStatus", false);
                paymentFor = data.getStringExtra("paymentFor");
                // Status code 1 for a package payment gets a message built from the plan name and
                // months; any other success passes on the msg extra as sent.
                int statesCode = data.getIntExtra("paymentStatesCode", 0);
                String msg = data.getStringExtra("msg");
                if (paymentStatus) {
                    if (statesCode == 1 && paymentFor.equals("Package")) {
                        getMyAcivePackage(PromoDetailActivity.this, "Congratulations", "Your " + this.mPackage.PLAN_NAME + " Package is activated successfully for " + this.mPackage.MONTH_OF_DURATION + " month");
                    } else {
                        getMyAcivePackage(PromoDetailActivity.this, "Congratulations", msg);
                    }
                    // Relabelled at once, before the package reply arrives; the click listener
                    // then matches this exact text and goes back.
                    tv_subscribe.setText("Go Back");
                }
            }
        }
    }

    /**
     * Fetches the artist's current package after payment. On a success status with a pkgName, the
     * reply is copied into a new Package and saved through session.createPlanSession. Without
     * pkgName, the same title and message appear in the app's own AlertDialog. A non-success
     * status or a network error only hides the loader, and with no connection a snackbar appears.
     */
    private void getMyAcivePackage(Context mContext, final String titleTxt, final String msgTxt) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            DisplayProgress.DisplayLoader(mContext);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, HttpBasicUrl.BASE_URL + "service/package/getAllArtistPkg",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("#" + response);
                            DisplayProgress.HideLoader(mContext);
                            JSONObject jsonObject = null;
                            String status = "";
                            try {
                                jsonObject = new JSONObject(response);
                                // As in the package list screen, the app-wide artistList is
                                // cleared on each parsed reply.
                                AppController.artistList.clear();
                                status = jsonObject.getString("status");

                                if (status.equalsIgnoreCase("success")) {
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("artistPackages");
                                    if (jsonObject1.has("pkgName")) {
                                        // This local mPackage hides the field, so the screen keeps
                                        // the package it was opened with while the session
                                        // receives the server's copy.
                                        Package mPackage = new Package();
                                        // Here the id is read from "pkgId", not "id" as in the
                                        // full package list.
                                        mPackage.id = jsonObject1.getInt("pkgId");
                                        mPackage.PLAN_NAME = jsonObject1.getString("pkgName");
                                        mPackage.PLAN_PRICE = jsonObject1.getDouble("pkgPrice");
                                        mPackage.NO_OF_PORTFOLIO = jsonObject1.getInt("noOfPortfolio");
                                        mPackage.NO_OF_AVATAR = jsonObject1.getInt("noOfAvatar");
                                        mPackage.NO_OF_ADDRESS = jsonObject1.getInt("noOfAddress");
                                        mPackage.MONTH_OF_DURATION = jsonObject1.getInt("monthOfPlan");
                                        mPackage.ACTIVE_DATE = jsonObject1.getString("pkgStartDate");
                                        mPackage.expiryDate = jsonObject1.getString("pkgEndDate");
                                        mPackage.PLAN_STATUS = jsonObject1.getString("artistPkgStatus");
                                        mPackage.FEATURE_ARTIST = jsonObject1.getString("featureArtist");
                                        session.createPlanSession(mPackage);
                                        // Read when the reply arrives, so it reflects the latest
                                        // onActivityResult; if true, the closing alert ends the
                                        // activity on Ok.
                                        if (paymentStatus)
                                            showAlert(titleTxt,msgTxt,"Ok");
                                    } else {
                                        AlertDialog alertDialog = new AlertDialog(PromoDetailActivity.this);
                                        alertDialog.show(titleTxt,msgTxt,"Ok");
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(mContext);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<>();
                    header.put("authToken", session.getAuthToken());
                    return header;
                }
            };
            // Same policy as the package list: a 60-second first timeout and 4 retries, with the
            // timeout doubling each time.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 4, 1f));
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    /**
     * The single button is set as the negative one; tapping it dismisses the dialog and finishes
     * the activity, returning to the previous screen.
     */
    public void showAlert(String title,String msgTxt, String btnText) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msgTxt);
        builder.setNegativeButton(btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

}
