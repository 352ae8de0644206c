/*
 * Shows one booked appointment to the person who booked it, loads its current state from the
 * server and offers the actions that state allows: accept or reject, cancel, confirm completion,
 * pay in full or in part with an optional coupon, chat and review. onCreate takes an Appointment
 * or an appointment id from the Intent, and onResume fetches the detail each time the screen comes
 * to the front. The response replaces the appointment field, and setView rebuilds the screen and
 * the amount state from it. Button taps change the appointment's status fields and post them, and
 * a successful update fetches the detail again, so the screen is redrawn from the server's answer.
 * The amounts, the coupon discount and the partial flag are shared fields that setView, the
 * percentage spinner, the radio group, the coupon response and the card-payment tap each read or
 * rewrite.
 */
package com.cyvirix.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.activities.ShareActivity;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ApiResponse;
import com.cyvirix.artist.ArtistMainActivity;
import com.cyvirix.artist.adapter.AppointServiceRecycleView;
import com.cyvirix.chat.ChatActivity;
import com.cyvirix.helper.AlertDialog;
import com.cyvirix.helper.Constant;
import com.cyvirix.helper.TinderCard;
import com.cyvirix.model.Appointment;
import com.cyvirix.model.UserInfo;
import com.cyvirix.payment.PaymentActivity;
import com.cyvirix.payment.StripePaymentActivity2;
import com.cyvirix.session.Session;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.task.ArtistAPI;
import com.cyvirix.utilities.AppUtility;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.HttpBasicUrl;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own clicks and to the full/partial radio group. onClick dispatches on view ids
 * with no default case, so a view wired to this listener without a matching case does nothing when
 * tapped.
 */
public class UserAppointDetailActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Used as the log tag, as the Volley queue tag for most requests here, and as the tag handed
     * to ArtistAPI.
     */
    public String TAG = UserAppointDetailActivity.class.getName();
    private TextView tv_accept, tv_cancel;
    private LinearLayout footer_tv, ll_actions, ll_extra;
    private RelativeLayout relativeLayout, rl_apply_coupan;
    private ImageView userImage;
    private ImageView userImageBackground;
    private TextView artistName, iv_date, tv_time, tv_price, tv_address, tv_message, tv_extra, tv_reviewRating, text1, tv_paid_amount, tv_payable_amount, tv_apply;
    private View divider_view;
    /**
     * Coupon last sent to the server. It is emptied when the server rejects it and after every
     * payment result, and is passed as is to the card payment screen.
     */
    private String coupon_code = "";
    private RecyclerView recyclerView;
    private RelativeLayout rl_reviewView;
    /**
     * Starts as the Intent extra, which may be null, and is replaced by each detail response. The
     * accept and cancel taps change its status fields in place before posting it.
     */
    private Appointment appointment;
    /**
     * Only used to load the detail when the Intent carries no Appointment.
     */
    private String appointId;
    private String refreshedToken;
    private String userId;
    private Session session;

    private ArtistAPI artistAPI;
    private List<String> services;

    private EditText et_coupan_code;
    /**
     * Becomes true once a review-status response arrives and false on its error. Until then, a tap
     * on the review button returns without doing anything.
     */
    private boolean isReviewRatingAPICalled;
    /**
     * True once the server returns at least one review. From then on no further review-status
     * requests are made, and the review button toggles between the services and the review.
     */
    private boolean isGivedRating;
    /**
     * Holds "p" for partial, "f" for full, or "" when the appointment has no partial option.
     */
    String paymentOption;
    RadioGroup radio_payment_type;
    /**
     * Set by setView from the appointment's is_partial_payment flag and the checked radio button.
     */
    private boolean isPartialPayment = true;
    /**
     * The percent is read from the first two characters of the chosen label, so each label must
     * begin with two digits: "30%" gives 30, while a label such as "5%" would make
     * Integer.parseInt throw.
     */
    private final String[] paymentPercentage = {"10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%"};
    private AppCompatSpinner spinner_payment;
    private LinearLayout ll_partial_payment, ll_spinner;
    /**
     * Money values rounded to two decimals through AppUtility. A calculatedPartialAmount of 0.0
     * means no partial amount is set, and it is also the value restored after a payment result.
     */
    double totalAmount, pendingAmount, paidAmount, finalAmountAfterDiscount, calculatedPartialAmount = 0.0;
    /**
     * selectedPartialPos indexes paymentPercentage and survives reloads, so setView recomputes the
     * partial amount with the user's last choice. discount is a whole percent from the coupon
     * response and stays 0 until a coupon is accepted.
     */
    int selectedPartialPos = 0, discount = 0;
    /**
     * Set only from the presence of the "isNotification" extra, whatever its value; onBackPressed
     * reads it.
     */
    boolean isNotification;

    /**
     * Order matters here: initView must find the views before initSpinner attaches its adapter.
     * The token and user id read afterwards are used only later, when a coupon is applied. No
     * network call starts here; the first loads happen in onResume, which follows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_appoint_detail);

        session = new Session(this);
        initView();
        initSpinner();
        refreshedToken = FirebaseInstanceId.getInstance().getToken();
        userId = session.getUserId();


        // The Appointment extra and the id are both optional; onResume decides which one to load
        // from.
        Intent i = getIntent();
        if (i != null) {
            appointment = (Appointment) i.getSerializableExtra("appointment");
            appointId = i.getStringExtra("appointId");
            if (getIntent().hasExtra("isNotification")) {
                isNotification = true;
            }
        }

        // Receives the review-status answers requested in onResume and after each detail load.
        // Only the first element of "ratingreview" is shown, and the share button is wired with
        // that element's comments and rating.
        artistAPI = new ArtistAPI(this, TAG, session.getAuthToken(), new ApiResponse.ApiListener() {
            @Override
            public void onResponse(String responses) {
                Log.v(TAG, responses);
                // Set before parsing, so even a reply with no reviews lets the review tap go
                // ahead, in that case to ReviewActivity.
                isReviewRatingAPICalled = true;
                try {
                    JSONObject jsonObject = new JSONObject(responses);
                    JSONArray jsonArray = null;
                    if (jsonObject.has("ratingreview")) {
                        jsonArray = jsonObject.getJSONArray("ratingreview");
                    }
                    // A missing or empty "ratingreview" array leaves isGivedRating false, so the
                    // next onResume asks again.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        isGivedRating = true;

                        JSONObject obj = jsonArray.getJSONObject(0);
                        final String comments = obj.getString("comments");
                        final int rating = obj.getInt("rating");

                        RatingBar ratingBar = findViewById(R.id.ratingBar);
                        TextView tv_review = findViewById(R.id.tv_review);
                        TextView tv_shareBtn = findViewById(R.id.tv_shareBtn);

                        tv_review.setText(comments);
                        ratingBar.setRating(rating);

                        // The appointment field is read when the share button is tapped, so the
                        // most recently loaded detail is passed, not the one current when the
                        // response arrived.
                        tv_shareBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(UserAppointDetailActivity.this, ShareActivity.class);
                                i.putExtra("comments", comments);
                                i.putExtra("rating", rating);
                                i.putExtra("appointment", appointment);
                                startActivity(i);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void ErrorListener(VolleyError error) {
                // A failure blocks the review tap again until a later request succeeds.
                isReviewRatingAPICalled = false;
            }
        });

        // An entry that is blank after trimming shows a toast and sends nothing.
        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                coupon_code = et_coupan_code.getText().toString().trim();

                if (coupon_code.isEmpty()) {
                    showToast("Please enter coupon code");
                } else {
                    applyCouponCode(coupon_code);
                }

            }
        });
    }

    /**
     * Posts the coupon with the device and user data. On status "1" it stores the discount percent
     * and redraws the payable amount. For example, a partial amount of 45.00 with discount 10
     * gives 45 - 4.5 = 40.5; DecimalFormat("00.00") yields "40.50", and parsing that back displays
     * 40.5. Failure replies, JSON errors and network errors leave the stored discount as it was.
     */
    private void applyCouponCode(final String couponCode) {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            DisplayProgress.DisplayLoader(this);
            final StringRequest request = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "package/applyCoupon", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    DisplayProgress.HideLoader(UserAppointDetailActivity.this);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        final JSONObject responseData = jsonObject.getJSONObject("responseData");

                        if (status.equalsIgnoreCase("1")) {

                            discount = responseData.optInt("discount");
                            Toast.makeText(UserAppointDetailActivity.this, "Coupon code added successfully", Toast.LENGTH_LONG).show();
                            et_coupan_code.setText("");

                            // Tells a computed partial amount apart from the reset value 0.0.
                            boolean IS_PARTIAL_PAY = !(calculatedPartialAmount == 0.0);

                            // When partial is selected but the partial amount is still 0.0,
                            // neither branch runs and the payable text keeps its old value. With
                            // full payment chosen, the discount applies to the whole pending
                            // amount instead: 150 with discount 10 gives 135.0.
                            if (isPartialPayment & IS_PARTIAL_PAY) {
                                double dis = calculatedPartialAmount - (calculatedPartialAmount * discount) / 100;
                                DecimalFormat precision = new DecimalFormat("00.00");

                                tv_payable_amount.setText(getString(R.string.your_payable_amount) + " " + Double.parseDouble(precision.format(dis)));

                            } else if (!isPartialPayment) {
                                double dis = pendingAmount - (pendingAmount * discount) / 100;
                                DecimalFormat precision = new DecimalFormat("00.00");
                                tv_payable_amount.setText(getString(R.string.your_payable_amount) + " " + Double.parseDouble(precision.format(dis)));
                            }

                            // After one accepted coupon the apply button stops responding; nothing
                            // in this class makes it clickable again.
                            tv_apply.setFocusable(false);
                            tv_apply.setClickable(false);

                        } else {
                            // Clearing the code keeps a rejected coupon out of the card payment
                            // extras; the discount from any earlier accepted coupon is not
                            // touched.
                            coupon_code = "";
                            // The server's "error" text is shown both as a snackbar and as a
                            // toast; optString gives "" when that key is missing.
                            MySnackBar.showLong(responseData.optString("error"));
                            Toast.makeText(UserAppointDetailActivity.this, responseData.optString("error"), Toast.LENGTH_LONG).show();

                        }

                    } catch (JSONException e) {
                        // A missing "status", "message" or "responseData" key lands here, after
                        // the loader has already been hidden.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(UserAppointDetailActivity.this);
                    // Network failures only hide the loader and show Volley's error message.
                    MySnackBar.show(error.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Every request in this class sends the session's auth token as an authToken
                    // header.
                    headers.put("authToken", session.getAuthToken());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("deviceToken", refreshedToken);
                    params.put("deviceType", "android");
                    params.put("userId", userId);
                    params.put("couponCode", couponCode);
                    params.put("userType", session.getUserType());
                    Log.e("Params:- ", params.toString());
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(request, TAG);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    /**
     * Runs on first start and on every return, for example back from ReviewActivity or a payment
     * screen, so the review state and the appointment are reloaded each time. With an Intent
     * appointment, the review status is requested here and again after the detail arrives, unless
     * a review was found in between.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (appointment != null) {
            if (!isGivedRating) {
                artistAPI.getReviewRatingStatus(appointment.artistId, appointment.id);
            }
        }
        if (appointment != null) {
            getAppointmentDetail(this, appointment.id);
        } else {
            // With neither an appointment nor a non-empty id, nothing is loaded and the layout
            // keeps its initial state.
            if (appointId != null && !appointId.isEmpty())
                getAppointmentDetail(this, appointId);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_chat:
                // Needs the appointment, from the Intent or from a loaded detail. Until then the tap
                // does nothing.
                if (appointment == null) break;
                // Needs no network call; the chat peer is built from the fields of the current
                // appointment.
                UserInfo info = new UserInfo();
                info.fullName = appointment.fullName;
                info.userImage = appointment.profileImage;
                info.uid = appointment.chatId;
                info.deviceToken = appointment.firebaseToken;

                Intent i = new Intent(UserAppointDetailActivity.this, ChatActivity.class);
                i.putExtra("userInfo", info);
                startActivity(i);
                break;
            case R.id.iv_backBtn:

                onBackPressed();

                break;
            case R.id.tv_accept:

                // The action is chosen from the label setView put on the button, so these literals
                // must match the English values of the text_accept, is_complete and pay strings;
                // any other label does nothing. "Accept" is compared exactly, the others ignoring
                // case.
                String userAction = tv_accept.getText().toString();

                if (userAction.equals("Accept")) {
                    // Status "1" is the state setView shows with a Pay button until payment is
                    // done. counterUpdStatus goes back to "0" with each change made here.
                    appointment.appointStatus = "1";
                    appointment.counterUpdStatus = "0";
                    updateAppointmemt(appointment);

                } else if (userAction.equalsIgnoreCase("Is complete?")) {
                    // setView shows status "5" as completed, with the review button.
                    appointment.appointStatus = "5";
                    appointment.counterUpdStatus = "0";
                    updateAppointmemt(appointment);

                } else if (userAction.equalsIgnoreCase("Pay")) {
                    showPaymentMethodDialog();
                }

                break;
            case R.id.tv_cancel:

                // Both the "Cancel" and the "Reject" label send status "3", which setView shows as
                // cancelled. The local appointment keeps the new status even if the request fails,
                // until the next detail load replaces it.
                String cancelAction = tv_cancel.getText().toString();

                if (cancelAction.equals("Cancel")) {
                    appointment.appointStatus = "3";
                    appointment.counterUpdStatus = "0";
                    updateAppointmemt(appointment);

                } else if (cancelAction.equals("Reject")) {
                    appointment.appointStatus = "3";
                    appointment.counterUpdStatus = "0";
                    updateAppointmemt(appointment);
                }

                break;

            case R.id.tv_reviewRating:
                // Ignored until a review-status response has arrived.
                if (!isReviewRatingAPICalled)
                    return;

                if (!isGivedRating) {
                    // Without a review, the tap opens ReviewActivity; on return, onResume asks for
                    // the review status again.
                    Intent reviewIntent = new Intent(this, ReviewActivity.class);
                    reviewIntent.putExtra("artistId", appointment.artistId);
                    reviewIntent.putExtra("appointmentId", appointment.id);
                    startActivity(reviewIntent);
                } else {

                    // With a review present, the button toggles the lower panel between the
                    // service list and the review, swapping its own label and the heading in text1
                    // each time.
                    if (tv_reviewRating.getText().equals(getString(R.string.text_review))) {
                        tv_reviewRating.setText(R.string.text_services);
                        text1.setText(getString(R.string.text_review));
                        recyclerView.setVisibility(View.GONE);
                        rl_reviewView.setVisibility(View.VISIBLE);

                    } else if (tv_reviewRating.getText().equals(getString(R.string.text_services))) {
                        tv_reviewRating.setText(getString(R.string.text_review));
                        text1.setText(getString(R.string.text_services));
                        recyclerView.setVisibility(View.VISIBLE);
                        rl_reviewView.setVisibility(View.GONE);
                    }
                }

                break;
        }

    }

    /**
     * Binds every view field and listener, so it must run before any other method touches a view.
     */
    private void initView() {
        services = new ArrayList<>();

        footer_tv = findViewById(R.id.footer_tv);
        ll_actions = findViewById(R.id.ll_actions);
        ll_extra = findViewById(R.id.ll_extra);
        divider_view = findViewById(R.id.divider_view);
        tv_accept = findViewById(R.id.tv_accept);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_message = findViewById(R.id.tv_message);
        relativeLayout = findViewById(R.id.relativeLayout);
        rl_reviewView = findViewById(R.id.rl_reviewView);
        rl_apply_coupan = findViewById(R.id.rl_apply_coupan);
        recyclerView = findViewById(R.id.recyclerView);
        ImageView backButton = findViewById(R.id.iv_backBtn);
        ImageView chatButton = findViewById(R.id.iv_chat);
        recyclerView.setLayoutManager(new LinearLayoutManager(UserAppointDetailActivity.this));
        recyclerView.setNestedScrollingEnabled(false);

        userImageBackground = findViewById(R.id.userImageBackground);

        userImage = findViewById(R.id.userImage);
        artistName = findViewById(R.id.artistName);
        iv_date = findViewById(R.id.iv_date);
        tv_time = findViewById(R.id.tv_time);
        tv_price = findViewById(R.id.tv_price);
        tv_address = findViewById(R.id.tv_address);
        tv_extra = findViewById(R.id.tv_extra);
        tv_reviewRating = findViewById(R.id.tv_reviewRating);
        text1 = findViewById(R.id.text1);

        tv_paid_amount = findViewById(R.id.tv_paid_amount);
        tv_payable_amount = findViewById(R.id.tv_payable_amount);
        tv_apply = findViewById(R.id.tv_apply);

        et_coupan_code = findViewById(R.id.et_coupan_code);
        radio_payment_type = findViewById(R.id.radio_payment_type);


        ((RadioButton) radio_payment_type.getChildAt(0)).setChecked(true);

        spinner_payment = findViewById(R.id.spinner_payment);
        ll_partial_payment = findViewById(R.id.ll_partial_payment);
        ll_spinner = findViewById(R.id.ll_spinner);

        // Currency symbol from stored preferences, or "$" when none is stored; only the text3
        // label uses it.
        String currency = (String) SharedPreferanceUtils.getParam(UserAppointDetailActivity.this, "currency", "$");

        TextView actionBarTitle = findViewById(R.id.actionBarTitle);

        TextView text3 = findViewById(R.id.text3);
        text3.setText(currency);

        SetFont.setfontSemiBold(actionBarTitle, UserAppointDetailActivity.this);
        SetFont.setfontSemiBold(text1, this);
        SetFont.setfontSemiBold(text3, this);
        SetFont.setfontRagular(artistName, this);
        SetFont.setfontRagular(iv_date, this);
        SetFont.setfontRagular(tv_time, this);
        SetFont.setfontRagular(tv_price, this);
        SetFont.setfontRagular(tv_address, this);
        SetFont.setfontMedium(tv_accept, this);
        SetFont.setfontMedium(tv_cancel, this);
        SetFont.setfontRagular(tv_message, this);

        tv_accept.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        backButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        tv_reviewRating.setOnClickListener(this);

        radio_payment_type.setOnCheckedChangeListener(this);
    }

    private void initSpinner() {

        //creating the ArrayAdapter instance having the percentage list
        ArrayAdapter percentAdapter = new ArrayAdapter(this, R.layout.spinner_partial_pay_percent, paymentPercentage);
        percentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spinner_payment.setAdapter(percentAdapter);

        // Android also reports the initial selection at position 0 after layout, which may come
        // before the detail has loaded. In that case pendingAmount is 0, the partial amount
        // becomes 0.0 and the payable text is left alone.
        spinner_payment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selectedPartialPos = position;
                // Example: pendingAmount 150.00 and position 2 ("30%") give 150 * 30 / 100 = 45.0,
                // rounded to two decimals.
                calculatedPartialAmount = Double.parseDouble(AppUtility.DecimalFormat(AppUtility.roundOff(pendingAmount * Integer.parseInt(paymentPercentage[position].substring(0, 2)) / 100, 2)));

                // The shown amount includes the coupon discount: 45.0 with discount 10 shows 40.5.
                // In full mode only the stored partial amount changes.
                if (calculatedPartialAmount != 0.0 & isPartialPayment) {
                    double dis = calculatedPartialAmount - (calculatedPartialAmount * discount) / 100;
                    DecimalFormat precision = new DecimalFormat("00.00");

                    tv_payable_amount.setText(getString(R.string.your_payable_amount) + " " + Double.parseDouble(precision.format(dis)));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Called only from the detail response. Fills the header, amounts, images and service list,
     * then picks the visible actions by appointStatus. Views that a case does not mention keep
     * whatever an earlier call or the layout set.
     */
    private void setView(final Appointment appointment) {
        artistName.setText(appointment.fullName);
        iv_date.setText(appointment.appointDate);
        tv_time.setText(appointment.appointTime);


        // Removes every occurrence of the text "null" from the address, so "12 High St, null"
        // becomes "12 High St, ".
        tv_address.setText(appointment.appointAddress.replace("null", ""));
        Calendar cal = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

        // Where the server offers partial payment, the checked radio button keeps deciding.
        if (appointment.is_partial_payment.equals("1")) {
            ll_partial_payment.setVisibility(View.VISIBLE);
            isPartialPayment = radio_payment_type.getCheckedRadioButtonId() == R.id.rb_partial;
            // paymentOption is "p" here even when the full button is checked; onCheckedChanged
            // resets it when the user changes the choice.
            paymentOption = "p";
        } else {
            ll_partial_payment.setVisibility(View.GONE);
            isPartialPayment = false;
            paymentOption = "";
        }

        // The coupon row stays hidden unless the status "1" case below shows it for an unpaid
        // appointment.
        rl_apply_coupan.setVisibility(View.GONE);

        //----------------Getting Amount --------------------------//
        totalAmount = Double.parseDouble(AppUtility.DecimalFormat(AppUtility.roundOff(Double.parseDouble(appointment.totalAmount), 2)));
        pendingAmount = Double.parseDouble(AppUtility.DecimalFormat(AppUtility.roundOff(Double.parseDouble(appointment.pendingAmount), 2)));
        // The paid amount is derived rather than sent: total 200.00 with pending 150.00 gives
        // 50.0, which is then rounded to two decimals again.
        paidAmount = totalAmount - pendingAmount;
        paidAmount = Double.parseDouble(AppUtility.DecimalFormat(AppUtility.roundOff(paidAmount, 2)));

        tv_price.setText(String.valueOf(totalAmount));

        tv_paid_amount.setText(getString(R.string.your_paid_amount) + " " + paidAmount);

        // Recomputed with the kept spinner position: pending 150.00 at position 0 ("10%") gives
        // 15.0.
        calculatedPartialAmount = Double.parseDouble(AppUtility.DecimalFormat(AppUtility.roundOff(pendingAmount * Integer.parseInt(paymentPercentage[selectedPartialPos].substring(0, 2)) / 100, 2)));
        // This text leaves out any coupon discount already accepted. The discounted amount is
        // shown again when the spinner, the radio group or a coupon response rewrites it.
        tv_payable_amount.setText(getString(R.string.your_payable_amount) + " " + (isPartialPayment ? calculatedPartialAmount : pendingAmount));

        // The same profile image fills the background and, resized to the _80sdp dimension in
        // pixels, the avatar.
        Picasso.with(this).load(appointment.profileImage).fit().into(userImageBackground);

        int size = (int) getResources().getDimension(R.dimen._80sdp);

        Picasso.with(this).load(appointment.profileImage).centerInside().resize(size, size).into(userImage);

        // The list is cleared first, so if services is null and split throws, the adapter gets an
        // empty list instead of the previous load's services. For example, "Hair,Nails" becomes
        // ["Hair", "Nails"].
        services.clear();

        try {
            services = new ArrayList<>(Arrays.asList(appointment.services.split(",")));
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        // An empty or "0" extra hides the row; otherwise only the text is set.
        if (appointment.extra.equals("") || appointment.extra.equals("0"))
            ll_extra.setVisibility(View.GONE);
        else
            tv_extra.setText(appointment.extra);

        // A new adapter is built on every load, over the list prepared above.
        AppointServiceRecycleView appointServiceRecycleView = new AppointServiceRecycleView(this, services);
        recyclerView.setAdapter(appointServiceRecycleView);


        // "1" offers Pay or hides it once paid, plus Cancel; "2" waits or offers Accept and
        // Reject; "3" shows the cancelled message; "4" offers only the completion button; "5"
        // shows the completed message and the review button. Any other value changes none of these
        // views.
        switch (appointment.appointStatus) {

            case "1":

                // Once paid, only Cancel remains among the actions, and the partial choices are
                // hidden.
                if (appointment.isPaymentDone.equalsIgnoreCase("YES")) {
                    footer_tv.setVisibility(View.GONE);
                    tv_accept.setVisibility(View.GONE);
                    divider_view.setVisibility(View.GONE);
                    ll_partial_payment.setVisibility(View.GONE);

                } else {
                    // Unpaid: the accept button becomes Pay, which onClick maps to the payment
                    // method dialog, and the coupon row appears.
                    footer_tv.setVisibility(View.VISIBLE);
                    tv_accept.setVisibility(View.VISIBLE);
                    divider_view.setVisibility(View.VISIBLE);
                    if (appointment.is_partial_payment.equals("1"))
                        ll_partial_payment.setVisibility(View.VISIBLE);
                    tv_accept.setText(R.string.pay);
                    rl_apply_coupan.setVisibility(View.VISIBLE);
                }

                tv_cancel.setVisibility(View.VISIBLE);
                tv_cancel.setText(R.string.text_cancel);

                break;

            case "3":
                ll_actions.setVisibility(View.GONE);
                footer_tv.setVisibility(View.VISIBLE);
                ll_partial_payment.setVisibility(View.GONE);
                tv_message.setText(R.string.text_apoint_cancelled);

                break;

            case "5":

                ll_actions.setVisibility(View.GONE);
                footer_tv.setVisibility(View.VISIBLE);
                tv_reviewRating.setVisibility(View.VISIBLE);
                ll_partial_payment.setVisibility(View.GONE);
                tv_message.setText(R.string.text_apoint_completed);

                break;

            case "4":
                ll_actions.setVisibility(View.VISIBLE);
                footer_tv.setVisibility(View.GONE);
                tv_accept.setVisibility(View.VISIBLE);
                tv_cancel.setVisibility(View.GONE);
                divider_view.setVisibility(View.GONE);
                ll_partial_payment.setVisibility(View.GONE);
                tv_accept.setText(R.string.is_complete);

                break;

            case "2":

                // With counterUpdStatus "0" the user sees only a waiting message. With "1", Accept
                // and Reject appear, which onClick turns into statuses "1" and "3". Other values
                // change nothing.
                if (appointment.counterUpdStatus.equals("0")) {
                    footer_tv.setVisibility(View.VISIBLE);
                    ll_actions.setVisibility(View.GONE);
                    tv_message.setText(R.string.text_apoint_pending_from_artist);

                } else if (appointment.counterUpdStatus.equals("1")) {

                    ll_actions.setVisibility(View.VISIBLE);
                    footer_tv.setVisibility(View.GONE);
                    tv_accept.setVisibility(View.VISIBLE);
                    tv_cancel.setVisibility(View.VISIBLE);
                    divider_view.setVisibility(View.VISIBLE);
                    tv_accept.setText(R.string.text_accept);
                    tv_cancel.setText(R.string.text_reject);

                }
                break;
        }

        // The appointment id is parsed as an int and used as the id of the notification to clear;
        // a non-numeric id would throw here.
        AppUtility.cancelNotification(this, Integer.parseInt(appointment.id));
    }


    /**
     * Loads one appointment by id and hands it to setView. Unlike the other requests here, it is
     * built on HttpBasicUrl.BASE_URL rather than HttpBasicUrl.URL.
     */
    private void getAppointmentDetail(final Context context, final String appointmentId) {

        if (ConnectionDetector.isConnectingToInternet(context)) {
            DisplayProgress.DisplayLoader(context);

            StringRequest request = new StringRequest(Request.Method.POST, HttpBasicUrl.BASE_URL + "service/appointment/getAppointmentDetail", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    DisplayProgress.HideLoader(context);
                    try {
                        JSONObject object = new JSONObject(response);
                        Log.d("", response);
                        // Empties the app-wide artist list in AppController on every response,
                        // before the status is checked.
                        AppController.artistList.clear();

                        String status = object.getString("status");
                        String message = object.getString("message");

                        if (status.equalsIgnoreCase("success")) {

                            Gson gson = new GsonBuilder().create();
                            JSONArray mJsonArray = object.getJSONArray("appointData");
                            // Only the last element of appointData is kept, while the main
                            // services come from element 0; with a single element both are the
                            // same. An empty array makes getJSONObject(0) throw, and the catch
                            // leaves the screen unchanged.
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                appointment = gson.fromJson(mJsonArray.getString(i), Appointment.class);
                            }

                            JSONArray serviceList = mJsonArray.getJSONObject(0).getJSONArray("mainService");
                            appointment.mainServiceList = new ArrayList<>();
                            for (int k = 0; k < serviceList.length(); k++) {
                                JSONObject obj = serviceList.getJSONObject(k);
                                String categoryName = obj.getString("categoryName");
                                String parentServiceImg = obj.getString("parentServiceImg");
                                // Each entry joins the category name and image with "#", giving
                                // for example "Hair#hair.png".
                                appointment.mainServiceList.add(categoryName + "#" + parentServiceImg);
                            }

                            setView(appointment);

                            // The review status is requested again only while no review is known.
                            if (appointment != null) {
                                if (!isGivedRating) {
                                    artistAPI.getReviewRatingStatus(appointment.artistId, appointment.id);
                                }
                            }
                        } else {
                            showSnackBar(message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(context);
                    // Network and HTTP errors go to HttpBasicUrl.handleError after the loader is
                    // hidden.
                    HttpBasicUrl.handleError(context, error);
                }

            }) {

                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userType", session.getUserType());
                    params.put("appointmentId", appointmentId);

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("authToken", session.getAuthToken());
                    return headers;
                }
            };
            // 60-second initial timeout and up to 4 retries. With a backoff multiplier of 1,
            // Volley doubles the timeout on each retry.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 4, 1f));
            AppController.getInstance().addToRequestQueue(request, TAG);

        } else {
            showSnackBar(getString(R.string.error_no_internet));
        }

    }

    /**
     * Short snackbar anchored on the root relativeLayout.
     */
    private void showSnackBar(String message) {
        Snackbar snackbar = Snackbar
                .make(relativeLayout, message, Snackbar.LENGTH_SHORT).setAction("ok", null);
        snackbar.show();
    }

    /**
     * Posts the status fields set by onClick. On success it shows the server message and reloads
     * the detail, so setView redraws from the server's state rather than from the local change.
     */
    private void updateAppointmemt(final Appointment appointment) {

        if (ConnectionDetector.isConnectingToInternet(this)) {
            DisplayProgress.DisplayLoader(this);

            final Context context = this;


            StringRequest request = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "appointment/updateAppointmentStatus", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    DisplayProgress.HideLoader(context);
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        String message = object.getString("message");

                        if (status.equalsIgnoreCase("success")) {


                            MySnackBar.showLong(message);

                            // appointment here is the parameter, which is the same object as the
                            // field at every call site in this class.
                            getAppointmentDetail(UserAppointDetailActivity.this, appointment.id + "");

                        } else {
                            showSnackBar(message);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request only hides the loader; no message is shown, and the local
                    // status change stays.
                    DisplayProgress.HideLoader(context);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("appointId", appointment.id);
                    params.put("appointStatus", appointment.appointStatus);
                    params.put("counterUpdStatus", appointment.counterUpdStatus);
                    // userType is fixed at "2" here, while the other requests send the session's
                    // user type.
                    params.put("userType", "2");
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // The token comes from AppController's session rather than this screen's
                    // session field.
                    headers.put("authToken", AppController.getInstance().getSession().getAuthToken());
                    return headers;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 4, 1f));
            // Queued under the TinderCard class name instead of TAG.
            AppController.getInstance().addToRequestQueue(request, TinderCard.class.getName());
        } else {
            showSnackBar("Please Check internet connection.!");
        }

    }

    /**
     * Handles results from the card payment screen and the payment web screen, both started with
     * REQUEST_CODE_PAYMENT; results other than RESULT_OK are ignored. onResume runs after this and
     * reloads the detail, so setView recomputes the partial amount that is reset here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constant.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {

                // Reads the paymentStatus flag and the paymentStatesCode, paymentFor and msg
                // extras expected in data.
                final boolean isPaymentDone = data.getBooleanExtra("paymentStatus", false);
                int paymentStatsCode = data.getIntExtra("paymentStatesCode", 0);
                String paymentFor = data.getExtras().getString("paymentFor");

                String message = data.getStringExtra("msg");

                if (isPaymentDone) {

                    String msg = "";
                    // Code 1 for a "Service" payment shows the fixed message; otherwise the
                    // returned "msg" text is shown.
                    if (paymentStatsCode == 1 && paymentFor.equals("Service")) {

                        msg = "Your payment has been successfully done.";
                    } else {
                        msg = message;
                    }

                    new AlertDialog(this).show("Success", msg, "Ok");
                    // Success and failure both drop the coupon and discount, so a new payment
                    // starts without them.
                    coupon_code = "";
                    calculatedPartialAmount = 0.0;
                    discount = 0;
                } else {
                    coupon_code = "";
                    calculatedPartialAmount = 0.0;
                    discount = 0;
                    new AlertDialog(this).show("Alert", "Payment not done. please try again later.", "Ok");
                }
            }
        }
    }

    /**
     * A dialog that back presses and outside taps cannot dismiss; only the card, bank and cancel
     * buttons close it.
     */
    private void showPaymentMethodDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_payment_method);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
        TextView tv_card = dialog.findViewById(R.id.tv_card);
        TextView tv_bankAccount = dialog.findViewById(R.id.tv_bankAccount);
        TextView tv_paypal = dialog.findViewById(R.id.tv_paypal);

        tv_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog.dismiss();

                Intent i = new Intent(UserAppointDetailActivity.this, StripePaymentActivity2.class);
                i.putExtra("appointment", appointment);
                // The partial or full pending amount, less the coupon discount, is sent: partial
                // 45.00 with discount 10 gives 40.5, passed on as text formatted by AppUtility.
                double amount = isPartialPayment ? calculatedPartialAmount : pendingAmount;
                i.putExtra("amount", AppUtility.DecimalFormat(Double.parseDouble(new DecimalFormat("00.00").format(amount - amount * discount / 100))));
                i.putExtra("couponCode", coupon_code);
                // The result comes back to onActivityResult under REQUEST_CODE_PAYMENT.
                startActivityForResult(i, Constant.REQUEST_CODE_PAYMENT);

                // Payment parameters are only built and logged here
                final String token = FirebaseInstanceId.getInstance().getToken();
                Map<String, String> params = new HashMap<String, String>();
                params.put("deviceToken", token);
                params.put("deviceType", "android");
                params.put("userId", session.getUserId());

                if (isPartialPayment) {
                    // These params carry the amount before any coupon discount.
                    params.put("amount", String.valueOf(calculatedPartialAmount));
                } else {
                    params.put("amount", String.valueOf(pendingAmount));
                }

                params.put("appointmentId", appointment.id);
                params.put("couponCode", coupon_code);
                params.put("userType", session.getUserType());
                params.put("paymentType", "s");

                Log.e("Stripe Params:- ", params.toString());
            }
        });

        tv_bankAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The bank option only closes the dialog and shows a message.
                showSnackBar("Under Development!");
            }
        });

        tv_paypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Posts the given params and, on "success", opens PaymentActivity with the returned url and
     * the success, fail and already-done addresses. Its result arrives in onActivityResult with
     * paymentFor "Service", which selects the fixed success message there. A failure shows the
     * server message as a toast.
     */
    private void callStripeAPI(final Map<String, String> params) {

        if (ConnectionDetector.isConnectingToInternet(this)) {
            DisplayProgress.DisplayLoader(this);

            StringRequest request = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "package/stripePaymentUser", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    DisplayProgress.HideLoader(UserAppointDetailActivity.this);
                    try {
                        JSONObject jsonobject = new JSONObject(response);

                        String status = jsonobject.getString("status");

                        if (status.equalsIgnoreCase("success")) {

                            JSONObject userData = jsonobject.getJSONObject("userData");
                            Intent intent = new Intent(UserAppointDetailActivity.this, PaymentActivity.class);
                            intent.putExtra("failUrl", "stripe/packagepayment/fail");
                            intent.putExtra("alreadyDone", HttpBasicUrl.BASE_URL + "stripe/packagepayment/alreadyDone");

                            String payment_url = userData.optString("url");
                            intent.putExtra("paymentFor", "Service");
                            intent.putExtra("successUrl", HttpBasicUrl.BASE_URL + "stripe/packagepayment/success");
                            intent.putExtra("paymentUrl", payment_url);

                            startActivityForResult(intent, Constant.REQUEST_CODE_PAYMENT);

                        } else {
                            String msg = jsonobject.getString("message");
                            showToast(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    DisplayProgress.HideLoader(UserAppointDetailActivity.this);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("authToken", session.getAuthToken());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The caller's map is sent as is, so it must already hold every field the
                    // server needs.
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 4, 1f));
            AppController.getInstance().addToRequestQueue(request, TAG);
        } else {
            showToast(getString(R.string.error_no_internet));
        }

    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Only a button labelled exactly "Partial" counts as partial; any other checked button counts
     * as full payment. Updates the mode, the spinner row and the payable text, with the discount
     * applied when a coupon was accepted.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int i) {
        int selectedId = radio_payment_type.getCheckedRadioButtonId();

        RadioButton radioButton = findViewById(selectedId);

        if (radioButton.getText().toString().equals("Partial")) {

            isPartialPayment = true;
            ll_spinner.setVisibility(View.VISIBLE);
            paymentOption = "p";
            // Partial 45.0 with discount 10 shows 40.5; with no discount, the stored partial
            // amount is shown unchanged.
            if (discount != 0) {
                double dis = calculatedPartialAmount - (calculatedPartialAmount * discount) / 100;
                DecimalFormat precision = new DecimalFormat("00.00");
                tv_payable_amount.setText(getString(R.string.your_payable_amount) + " " + Double.parseDouble(precision.format(dis)));
            } else {
                tv_payable_amount.setText(getString(R.string.your_payable_amount) + " " + calculatedPartialAmount);
            }
        } else {
            isPartialPayment = false;
            ll_spinner.setVisibility(View.GONE);
            paymentOption = "f";
            // Pending 150.0 with discount 10 gives 135.0, which is kept in
            // finalAmountAfterDiscount as well as shown.
            if (discount != 0) {
                double dis = pendingAmount - (pendingAmount * discount) / 100;
                DecimalFormat precision = new DecimalFormat("00.00");
                tv_payable_amount.setText(getString(R.string.your_payable_amount) + " " + Double.parseDouble(precision.format(dis)));
                finalAmountAfterDiscount = dis;

            } else {
                tv_payable_amount.setText(getString(R.string.your_payable_amount) + " " + pendingAmount);
                finalAmountAfterDiscount = pendingAmount;
            }
        }

    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, back opens the main screen for the session's user type
        // ("1" opens the artist screen) and closes this one, instead of returning to the previous
        // screen.
        if (isNotification) {
            if (session.getUserType().equalsIgnoreCase("1")) {
                startActivity(new Intent(this, ArtistMainActivity.class));
            } else {
                startActivity(new Intent(this, UserMainActivity.class));
            }
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void payUsingPaypal() {
    }
}
