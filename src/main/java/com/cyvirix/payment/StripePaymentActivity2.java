/*
 * Reads the appointment, amount and coupon from the starting intent, shows them with the stored
 * currency symbol, and on the pay button posts them to package/stripePaymentUser. A success status
 * carries the payment page address in userData.url, which is opened in PaymentActivity together
 * with the success, fail and alreadyDone addresses. Any other status shows the server's message
 * instead. When PaymentActivity returns, onActivityResult hands its result to this activity's
 * caller and closes. Every request is tagged with TAG, so onDestroy can cancel any that are still
 * pending.
 */
package com.cyvirix.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.helper.Constant;
import com.cyvirix.model.Appointment;
import com.cyvirix.session.Session;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.HttpBasicUrl;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card payment of an appointment (extra "appointment"), of the amount (extra "amount") and with
 * the coupon (extra "couponCode") chosen on UserAppointDetailActivity. The server hands out the
 * Stripe payment page, which PaymentActivity shows; its result goes back to the caller as it is.
 */
public class StripePaymentActivity2 extends AppCompatActivity {

    /**
     * Tag for this screen's Volley requests; onDestroy cancels by this tag.
     */
    public static final String TAG = StripePaymentActivity2.class.getName();
    private Session session;
    private Appointment appointment;
    private String amount, couponCode;
    private TextView tv_payBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stripe_payment);
        session = AppController.getInstance().getSession();

        Intent intent = getIntent();
        appointment = (Appointment) intent.getSerializableExtra("appointment");
        amount = intent.getStringExtra("amount");
        // The amount extra wins; without it the appointment's pending amount is charged and shown.
        if (amount == null) amount = appointment.pendingAmount;
        couponCode = intent.getStringExtra("couponCode");
        // An empty string stands for no coupon, so the coupon row can be hidden and the couponCode
        // parameter is never null.
        if (couponCode == null) couponCode = "";

        // The currency symbol comes from shared preferences, with "$" when none is stored.
        String currency = (String) SharedPreferanceUtils.getParam(this, "currency", "$");
        TextView tv_header = findViewById(R.id.tv_header);
        TextView tv_artistName = findViewById(R.id.tv_artistName);
        TextView tv_amount = findViewById(R.id.tv_amount);
        TextView tv_coupon = findViewById(R.id.tv_coupon);
        tv_payBtn = findViewById(R.id.tv_payBtn);
        SetFont.setfontSemiBold(tv_header, this);
        SetFont.setfontRagular(tv_artistName, this);
        SetFont.setfontSemiBold(tv_amount, this);
        SetFont.setfontRagular(tv_coupon, this);
        SetFont.setfontMedium(tv_payBtn, this);

        tv_artistName.setText(appointment.fullName);
        // For example currency "$" and amount "25" shows "$ 25".
        tv_amount.setText(String.format("%s %s", currency, amount));
        if (couponCode.isEmpty()) {
            tv_coupon.setVisibility(View.GONE);
        } else {
            tv_coupon.setText(getString(R.string.label_coupon_applied, couponCode));
        }
        tv_payBtn.setText(getString(R.string.btn_pay_amount, currency, amount));

        findViewById(R.id.iv_backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callStripeAPI();
            }
        });
    }

    /**
     * Posts the payment form with the session's authToken header, or shows the no-internet message
     * without sending anything.
     */
    private void callStripeAPI() {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            DisplayProgress.DisplayLoader(this);
            StringRequest request = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "package/stripePaymentUser", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    // The loader is hidden before parsing, so it also goes away when the response
                    // is not valid JSON.
                    DisplayProgress.HideLoader(StripePaymentActivity2.this);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The status is compared ignoring case. If the status or message key is
                        // missing, getString throws and the catch below only prints the trace.
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            Intent intent = new Intent(StripePaymentActivity2.this, PaymentActivity.class);
                            intent.putExtra("failUrl", "stripe/packagepayment/fail");
                            intent.putExtra("alreadyDone", HttpBasicUrl.BASE_URL + "stripe/packagepayment/alreadyDone");
                            intent.putExtra("paymentFor", "Service");
                            intent.putExtra("successUrl", HttpBasicUrl.BASE_URL + "stripe/packagepayment/success");
                            // optString yields an empty string when userData has no url.
                            intent.putExtra("paymentUrl", jsonObject.getJSONObject("userData").optString("url"));
                            // The request code is matched in onActivityResult, which forwards the
                            // payment result.
                            startActivityForResult(intent, Constant.REQUEST_CODE_PAYMENT);
                        } else {
                            MySnackBar.show(tv_payBtn, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(StripePaymentActivity2.this);
                    // A network or server failure is reported through the shared handler after the
                    // loader is hidden.
                    HttpBasicUrl.handleError(StripePaymentActivity2.this, error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authToken", session.getAuthToken());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The Firebase token can be null before the device has registered; it is then
                    // sent as an empty string.
                    String token = FirebaseInstanceId.getInstance().getToken();
                    params.put("deviceToken", token == null ? "" : token);
                    params.put("deviceType", "android");
                    params.put("userId", session.getUserId());
                    params.put("amount", amount);
                    params.put("appointmentId", appointment.id);
                    params.put("couponCode", couponCode);
                    params.put("userType", session.getUserType());
                    params.put("paymentType", "s");
                    return params;
                }
            };
            // Each try waits up to 60000 ms, with up to 4 retries. A backoff multiplier of 1 keeps
            // every retry at the same 60 second timeout.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 4, 1f));
            AppController.getInstance().addToRequestQueue(request, TAG);
        } else {
            MySnackBar.show(tv_payBtn, getString(R.string.error_no_internet));
        }
    }

    /**
     * PaymentActivity always answers RESULT_OK with paymentStatus, paymentStatesCode, paymentFor
     * and msg; that answer is handed on unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.REQUEST_CODE_PAYMENT) {
            // Without result data the caller gets RESULT_CANCELED instead of a result code it
            // could not read.
            setResult(data != null ? resultCode : RESULT_CANCELED, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling before destruction stops late responses from touching the loader or views of
        // this finished activity.
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }
}
