/*
 * Takes payment for an appointment by bank account. It reads the Appointment from the
 * "appointment" extra and labels the pay button with its total. It then collects the holder's
 * name, birth date, account and routing numbers, address, last SSN digits, country and currency,
 * and posts them to the server's payment endpoint. The birth date arrives through onDateSet, which
 * writes it into tv_dob as yyyy-mm-dd, and isValidInputData reads it back from there. Success and
 * back both leave through setIntentResult, which always returns RESULT_OK and carries the outcome
 * in extras. The Session built in onCreate supplies the auth header for the request.
 */
package com.cyvirix.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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
import com.cyvirix.model.Appointment;
import com.cyvirix.payment.util.DatePickerFragment;
import com.cyvirix.session.Session;
import com.cyvirix.utilities.AppUtility;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.HttpBasicUrl;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayByBankActivity extends AppCompatActivity implements View.OnClickListener, DatePickerFragment.DatePickerEvent {
    private static final String TAG = ConfigureBankAccountActivity.class.getSimpleName();
    private Appointment appointment;
    private TextView tv_dob;
    private EditText ed_firstName;
    private EditText ed_lastName;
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
    private String firstName;
    private String lastName;
    private boolean saveDetail;

    private void initView() {
        ed_firstName = findViewById(R.id.ed_firstName);
        ed_lastName = findViewById(R.id.ed_lastName);
        AppCompatButton btn_addAccount = findViewById(R.id.btn_addAccount);
        SetFont.setfontRagular(btn_addAccount, this);
        tv_dob.setOnClickListener(this);
        findViewById(R.id.iv_backBtn).setOnClickListener(this);
        btn_addAccount.setOnClickListener(this);

        TextView tv_header = findViewById(R.id.tv_header);
        tv_header.setText(R.string.pay_by_banck_ac);
        // Needs an appointment whose totalAmount parses as a number, since Double.parseDouble
        // throws otherwise. The label is "Pay $ " followed by AppUtility's formatting of that
        // total.
        btn_addAccount.setText(String.format("Pay $ %s", AppUtility.DecimalFormat(Double.parseDouble(appointment.totalAmount))));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_with_bank_account);
        session = new Session(this);
        Intent intent = getIntent();
        if (intent != null) {
            // appointment stays null when there is no intent, yet initView and submitBankDetail
            // both read it.
            appointment = (Appointment) intent.getSerializableExtra("appointment");
        }
        initView();
    }

    /**
     * Replaces the default back behaviour so the caller always gets a result. Here that result is
     * a failed payment with code 0 and an empty message; the back button in the layout routes here
     * too.
     */
    @Override
    public void onBackPressed() {
        setIntentResult(false, 0, "");
    }

    public void submitBankDetail() {

        // Validation also copies every input into the member strings that the map below reads, so
        // it must run first.
        if (isValidInputData()) {
            Map<String, String> params = new HashMap<>();
            params.put("email", "payer@mail.example");
            params.put("holderName", firstName + " " + lastName);
            params.put("amount", appointment.totalAmount);
            params.put("appointId", appointment.id);
            params.put("dob", dateOfBirth);
            params.put("country", country_code);
            params.put("currency", currencyType);
            params.put("routingNumber", routingNumber);
            params.put("accountNo", accountNo);
            params.put("address", address);
            params.put("postalCode", postalCode);
            params.put("city", city);
            params.put("state", state);
            params.put("ssnLast", ssnNumber);
            // payType is always "2" from this screen. saveDetail is sent as "1" when the flag is
            // set and "2" otherwise.
            params.put("payType", "2");
            params.put("saveDetail", saveDetail ? "1" : "2");
            callSaveDetailAPI(params);
        }
    }

    /**
     * Reads every input before checking any of them. It then checks in a fixed order and stops at
     * the first missing value, with a toast and focus on that field. Returns true only when every
     * check passes.
     */
    private boolean isValidInputData() {
        firstName = ed_firstName.getText().toString().trim();
        lastName = ed_lastName.getText().toString().trim();
        dateOfBirth = tv_dob.getText().toString().trim();
        accountNo = ed_accountNumber.getText().toString().trim();
        country_code = sp_countryCode.getSelectedItem().toString();
        currencyType = sp_currency.getSelectedItem().toString();
        address = ed_address.getText().toString().trim();
        city = ed_city.getText().toString().trim();
        state = ed_state.getText().toString().trim();
        postalCode = ed_postalCode.getText().toString().trim();
        ssnNumber = ed_ssnLast.getText().toString().trim();
        routingNumber = ed_routingNumber.getText().toString().trim();

        if (TextUtils.isEmpty(firstName)) {
            showToast("input first name first");
            ed_firstName.requestFocus();
        } else if (TextUtils.isEmpty(lastName)) {
            showToast("input last name first");
            ed_lastName.requestFocus();
        } else if (dateOfBirth.equals("yyyy-mm-dd")) {
            // The date counts as missing while the field still shows the "yyyy-mm-dd" text, since
            // onDateSet is the only code here that replaces it.
            showToast("input dob first");
            tv_dob.requestFocus();
        } else if (TextUtils.isEmpty(accountNo)) {
            showToast("input account number first");
            ed_accountNumber.requestFocus();
        } else if (TextUtils.isEmpty(address)) {
            showToast("input address first");
            ed_address.requestFocus();
        } else if (TextUtils.isEmpty(city)) {
            showToast("input city name first");
            ed_city.requestFocus();
        } else if (TextUtils.isEmpty(state)) {
            showToast("input city name first");
            ed_state.requestFocus();
        } else if (TextUtils.isEmpty(postalCode)) {
            showToast("input city name first");
            ed_postalCode.requestFocus();
        } else if (TextUtils.isEmpty(ssnNumber)) {
            showToast("input city name first");
            ed_ssnLast.requestFocus();
        } else if (TextUtils.isEmpty(routingNumber)) {
            showToast("input first name first");
            ed_routingNumber.requestFocus();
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
        }

    }


    @Override
    public void onDateSet(int year, int month, int dayOfMonth) {
        String day, mon;

        // The picked date sits at midnight while the cutoff keeps the current time of day. So a
        // birthday exactly 14 years ago today is not after the cutoff and is accepted, while one a
        // day later is rejected.
        GregorianCalendar userSelectd = new GregorianCalendar(year, month, dayOfMonth);
        GregorianCalendar minimumYearOld = new GregorianCalendar();
        minimumYearOld.add(GregorianCalendar.YEAR, -14);
        if (minimumYearOld.before(userSelectd)) {
            // A rejected date leaves tv_dob unchanged, so validation still sees whatever it held
            // before.
            Toast.makeText(this, "You must be 14 years or older", Toast.LENGTH_SHORT).show();
        } else {
            day = String.valueOf(dayOfMonth);
            mon = String.valueOf(month + 1);
            // Pads to two digits, so day 7 becomes "07". Month index 2 with day 7 therefore gives
            // year-03-07.
            if (dayOfMonth < 10) {
                day = "0" + dayOfMonth;
            }

            // The picker's month counts from 0, so January (0) is written "01".
            if (month + 1 < 10) {
                mon = "0" + (month + 1);
            }
            tv_dob.setText(year + "-" + mon + "-" + day);
        }
    }


    /**
     * Always reports RESULT_OK, so callers must tell outcomes apart by paymentStatus and
     * paymentStatesCode; paymentFor is fixed to "Service". It also finishes the activity, so
     * nothing after a call here should expect the screen to stay open.
     */
    private void setIntentResult(boolean payStatus, int payCode, String message) {
        Intent intent = new Intent();
        intent.putExtra("paymentStatus", payStatus);
        intent.putExtra("paymentStatesCode", payCode);
        intent.putExtra("msg", message);
        intent.putExtra("paymentFor", "Service");
        setResult(RESULT_OK, intent);
        finish();
    }

    private void callSaveDetailAPI(final Map<String, String> params) {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            DisplayProgress.DisplayLoader(this);
            // Shows the loader here, and each of the two callbacks hides it. The params map
            // becomes the form-encoded POST body, and the session's auth token goes in the
            // authToken header.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "stripes/pay",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("#" + response);
                            DisplayProgress.HideLoader(PayByBankActivity.this);
                            try {
                                JSONObject jsoneObj = new JSONObject(response);
                                String status = jsoneObj.getString("status");
                                String message = jsoneObj.getString("message");
                                // Only a "success" status, in any letter case, completes the
                                // payment and closes the screen with code 1. Any other status
                                // shows the server's message and leaves the form open for another
                                // try.
                                if (status.equalsIgnoreCase("success")) {
                                    setIntentResult(true, 1, "Payment has beeen done successfully.");
                                } else {
                                    showToast(message);

                                }
                            } catch (JSONException e) {
                                // A reply that lacks status or message, or is not JSON, only
                                // prints a trace. The user gets no feedback and stays on the form.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Timeouts after the last retry and non-2xx responses arrive here too. Nothing
                    // is shown, so the pay button can simply be tapped again.
                    DisplayProgress.HideLoader(PayByBankActivity.this);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("authToken", session.getAuthToken());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };
            // The timeout starts at 60 seconds, and multiplier 1 adds the current timeout again on
            // each of up to 4 retries. The waits are therefore 60, 120, 240, 480 and 960 seconds.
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
