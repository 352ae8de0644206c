/*
 * Collects a first name, last name and email and posts them to a registration endpoint, along with
 * the session's user ID, the device type "android" and the Firebase instance token. A tap on the
 * add-account button runs isValidInputData, which copies the trimmed field values into firstName,
 * lastName and email, and then callSaveDetailAPI sends them. The Session created in onCreate must
 * exist before any tap, because both the parameters and the authToken header read it. On a success
 * reply the returned email value is stored in the session, and the activity returns RESULT_OK with
 * "success" set to true and finishes.
 */
package com.cyvirix.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.session.Session;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.HttpBasicUrl;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureBankAccountActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = ConfigureBankAccountActivity.class.getSimpleName();
    private EditText ed_firstName;
    private EditText ed_lastName;
    private EditText ed_email;
    private Session session;
    private String routingNumber;
    private String accountNo;
    private String dateOfBirth;
    private String country_code;
    private String currencyType;
    private String address;
    private String city;
    private String postalCode;
    private String state;
    private String ssnNumber;
    private AppCompatSpinner sp_countryCode;
    private AppCompatSpinner sp_currency;
    private EditText ed_postalCode;
    private EditText ed_address;
    private EditText ed_city;
    private EditText ed_ssnLast;
    private EditText ed_state;
    private EditText ed_routingNumber;
    private EditText ed_accountNumber;
    private boolean saveDetail;
    private String firstName;
    private String lastName;
    private String email;
    private String refreshedToken;

    private void initView() {
        ed_firstName = findViewById(R.id.ed_firstName);
        ed_lastName = findViewById(R.id.ed_lastName);
        ed_email = findViewById(R.id.ed_email);
        AppCompatButton btn_addAccount = findViewById(R.id.btn_addAccount);
        SetFont.setfontRagular(btn_addAccount, this);
        findViewById(R.id.iv_backBtn).setOnClickListener(this);
        btn_addAccount.setOnClickListener(this);
        btn_addAccount.setText(R.string.add_account);
        // Read once during view setup, so every request from this screen sends this value. It can
        // be null if Firebase has not produced a token yet.
        refreshedToken = FirebaseInstanceId.getInstance().getToken();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_with_bank_account);
        session = new Session(this);
        initView();
    }

    public void submitBankDetail() {

        // isValidInputData also refreshes firstName, lastName and email, so it must run before the
        // map is built.
        if (isValidInputData()) {
            Map<String, String> params = new HashMap<>();
            params.put("firstname", firstName);
            params.put("lastname", lastName);
            params.put("email", email);
            params.put("artistId", session.getUserId());
            params.put("deviceType", "android");
            params.put("deviceToken", refreshedToken);
            Log.e("ConfigureAccount:- ", params.toString());
            callSaveDetailAPI(params);
        }
    }

    /**
     * Checks the fields in order and stops at the first empty one with a toast; the two name
     * fields also take focus. Returns true only when all three hold text. For example, first "x",
     * last "" and email "a@b" fails on the last name.
     */
    private boolean isValidInputData() {
        firstName = ed_firstName.getText().toString().trim();
        lastName = ed_lastName.getText().toString().trim();
        email = ed_email.getText().toString().trim();

        if (TextUtils.isEmpty(firstName)) {
            showToast("input first name first");
            ed_firstName.requestFocus();
        } else if (TextUtils.isEmpty(lastName)) {
            showToast("input last name first");
            ed_lastName.requestFocus();
        } else if (TextUtils.isEmpty(ed_email.getText().toString())) {
            showToast("input email first");
        } else {
            return true;
        }
        return false;
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_backBtn:
                onBackPressed();
                break;
            case R.id.btn_addAccount:
                submitBankDetail();
                break;
            case R.id.tvPaypalSignup:
                // Opens the sign-up page in whichever app handles web links; this screen stays
                // underneath.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.paypal.com/us/webapps/mpp/account-selection"));
                startActivity(intent);
                break;
        }

    }


    private void callSaveDetailAPI(final Map<String, String> params) {

        // Without a connection only a toast appears and nothing is queued. With one, the loader
        // shown here must be hidden by whichever of the two callbacks runs.
        if (ConnectionDetector.isConnectingToInternet(this)) {
            DisplayProgress.DisplayLoader(this);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "registration/savePaypalArtist",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            System.out.println("#" + response);
                            // The loader is hidden before parsing, so a malformed reply does not
                            // leave it on screen.
                            DisplayProgress.HideLoader(ConfigureBankAccountActivity.this);
                            try {
                                JSONObject jsoneObj = new JSONObject(response);
                                // getString throws if status or message is missing. The catch
                                // below only prints the trace, so the user sees no message and
                                // stays on the form.
                                String status = jsoneObj.getString("status");
                                String message = jsoneObj.getString("message");
                                if (status.equalsIgnoreCase("success")) {
                                    session.setPaypalId(jsoneObj.optString("paypalEmail"));
                                    // The same response field is written both as the payment ID
                                    // and as the account number.
                                    session.setAccountNo(jsoneObj.optString("paypalEmail"));
                                    // The caller learns of success through the result code and the
                                    // "success" extra; finish then closes the form.
                                    ConfigureBankAccountActivity.this.setResult(RESULT_OK, new Intent().putExtra("success", true));
                                    ConfigureBankAccountActivity.this.finish();
                                } else {
                                    showToast(message);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Volley sends network failures, timeouts after the last retry and non-2xx
                    // responses here. Only the loader is hidden and no message is shown, so the
                    // user can tap again.
                    DisplayProgress.HideLoader(ConfigureBankAccountActivity.this);

                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Every attempt, retries included, carries the session's auth token in this
                    // header.
                    headers.put("authToken", session.getAuthToken());
                    return headers;
                }

                // Volley form-encodes this map as the POST body.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Log.e("Paypal:- ", params.toString());
                    return params;
                }
            };
            // The first timeout is 60 seconds, with up to 4 retries and a backoff multiplier of 1.
            // Volley adds timeout × multiplier after each failure, so the waits run 60, 120, 240,
            // 480 and 960 seconds, five attempts in all.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    4,
                    1f));

            AppController.getInstance().addToRequestQueue(stringRequest, TAG);

        } else {
            showToast(getString(R.string.error_no_internet));
        }
    }


}
