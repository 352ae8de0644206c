/*
 * Collects an email, checks it locally and posts it to the forgotPassword endpoint through the
 * app-wide Volley queue. isValidData must succeed before the request is built, because it stores
 * the trimmed email that getParams sends later. The submit button is disabled while a request is
 * in flight and re-enabled on success, on error and in the offline branch. A success status shows
 * the server's message and leaves the screen after 2.5 seconds, through a runnable kept in a field
 * that onBackPressed cancels.
 */
package com.cyvirix.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.utilities.Validation;
import com.cyvirix.webservice.HttpBasicUrl;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    private EditText ed_email;
    private TextView tv_submit;
    /**
     * Trimmed email, set only by a successful isValidData and read when the request builds its
     * form parameters.
     */
    private String email;

    private RelativeLayout activity_forgot_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        activity_forgot_password = (RelativeLayout) findViewById(R.id.activity_forgot_password);
        ed_email = (EditText) findViewById(R.id.ed_email);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValidData()){
                    // Disabled before sending so repeated taps cannot queue duplicate requests;
                    // each callback path and the offline branch turn it back on.
                    tv_submit.setEnabled(false);
                    doForgotPasswordProcess(ForgotPasswordActivity.this,activity_forgot_password);
                }
            }
        });

        ImageView iv_backBtn = (ImageView) findViewById(R.id.iv_backBtn);
        iv_backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView text1 = (TextView) findViewById(R.id.text1);
        SetFont.setfontMedium(ed_email, this);
        SetFont.setfontMedium(tv_submit, this);
        SetFont.setfontMedium(text1,this);
    }

    public boolean isValidData(){

        // Emptiness is checked first, so blank input gets its own message before the format check
        // runs.
        if (!Validation.isStringValue(ed_email.getText().toString())){
            ed_email.requestFocus();
            Toast.makeText(this,  "Please input email first.",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isEmailValid(ed_email)){
            Toast.makeText(ForgotPasswordActivity.this,"Input currect email id.",Toast.LENGTH_SHORT).show();
            ed_email.requestFocus();
            return false;
        }

        email = ed_email.getText().toString().trim();
        return true;
    }

    private boolean isEmailValid(EditText editText) {
        // Trims before matching, so leading or trailing spaces do not fail an otherwise valid
        // address.
        String email = editText.getText().toString().trim();
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        // Cancels the delayed automatic return, so it cannot run again after the user has already
        // left by hand.
        handler.removeCallbacks(runnable);
    }

    /**
     * Created during field initialization on the main thread, so the runnables it posts run on the
     * UI thread.
     */
    Handler handler = new Handler();
    Runnable runnable;

    private void doForgotPasswordProcess(final AppCompatActivity mActivity,final View view){
        if (ConnectionDetector.isConnectingToInternet(mActivity)){

            // display progress
            DisplayProgress.DisplayLoader(this);
            StringRequest stringRequest=new StringRequest(Request.Method.POST, HttpBasicUrl.URL+"registration/forgotPassword" , new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    System.out.println("#" +response);

                    // hide progress
                    DisplayProgress.HideLoader(ForgotPasswordActivity.this);
                    // The loader and button are restored before parsing, so a malformed body still
                    // leaves the screen usable; parse errors are only printed.
                    tv_submit.setEnabled(true);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        // Both statuses show the server's message, but only "success", compared
                        // case-insensitively, also schedules the automatic return after 2500 ms.
                        if (status.equalsIgnoreCase("success")){
                            Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction("ok", null).show();

                            // leave the screen after the message has been shown
                            handler.postDelayed(runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Takes the same back path as a manual tap, and that path also
                                    // removes this runnable from the handler.
                                    onBackPressed();
                                }
                            }, 2500);

                        }else {
                            Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction("ok", null).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {

                    // hide progress
                    DisplayProgress.HideLoader(ForgotPasswordActivity.this);
                    // A failure only restores the loader and the button; no message is shown to
                    // the user.
                    tv_submit.setEnabled(true);
                }
            })
            {
                @Override
                protected Map<String,String> getParams(){
                    Map<String,String> params = new HashMap<String,String>();
                    // Sent as a form field, so the POST body carries the single email parameter
                    // holding the trimmed address.
                    params.put("email", email);

                    return params;
                }
            };
            // Gives the first attempt a 60000 ms timeout and allows 4 retries, so one tap can make
            // up to 5 attempts before the error listener runs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    4,
                    1.0f));

            // Add the request to the queue
            AppController.getInstance().addToRequestQueue(stringRequest, ForgotPasswordActivity.class.getName());
        }else{
            // When offline, nothing is sent and the button is re-enabled at once.
            Snackbar.make(view, "Please Check internet connection.!", Snackbar.LENGTH_LONG).setAction("ok", null).show();
            tv_submit.setEnabled(true);
        }

    }
}
