/*
 * Runs a payment flow inside a WebView and reports the outcome to the activity that launched it.
 * onCreate reads the payment, success and fail URLs from the launching Intent, binds the views and
 * loads the payment page. The nested WebViewClient keeps every navigation inside the WebView and
 * checks each started and finished URL for substrings that decide the outcome. It records the
 * outcome in the shared fields paymentStates, paymentStatesCode and msg, which setIntentResult
 * packs into the result before finishing. A failing URL instead opens a Retry/Cancel dialog, and
 * Retry reloads the starting page.
 */
package com.cyvirix.payment;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cv.TextViewRalewayRegular;
import com.cyvirix.R;

public class PaymentActivity extends AppCompatActivity {
    private LinearLayout ll_message;
    private TextView tv_message, tv_msgTitle;
    private WebView webView;
    private ProgressBar progress;
    private boolean paymentStates;
    private String msg = "";
    /**
     * Values set in onPageFinished are 0 for not paid, 1 for paid, 2 for trial activated and 3 for
     * already paid.
     */
    private int paymentStatesCode = 0;
    private String paymentUrl;
    private String successUrl;
    private String failUrl;
    private String alreadyDone;
    private String paymentFor;
    ImageView iv_backBtn;
    TextViewRalewayRegular actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        Intent intent = getIntent();
        // The extras are read once: paymentUrl drives the first load and the back-arrow
        // visibility, successUrl and failUrl are matched against finished URLs, and paymentFor is
        // only echoed back in the result.
        if (intent != null) {
            paymentUrl = intent.getStringExtra("paymentUrl");
            successUrl = intent.getStringExtra("successUrl");
            failUrl = intent.getStringExtra("failUrl");
            alreadyDone = intent.getStringExtra("alreadyDone");
            paymentFor = intent.getStringExtra("paymentFor");
        }

        // This is what gets reported, with status false and code 0, if the user leaves before any
        // URL sets an outcome.
        msg = "Payment not done.";

        // Must run before initWebView, which uses the webView field bound here.
        initVariables();

        initWebView();
        iv_backBtn = findViewById(R.id.iv_backBtn);
        iv_backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIntentResult();
            }
        });
        // The back arrow is shown only for URLs containing "stripe"; onPageFinished hides it again
        // on the checkout/done and pageState=done pages.
        if (paymentUrl.contains("stripe")) {
            iv_backBtn.setVisibility(View.VISIBLE);
        }
        actionBarTitle = findViewById(R.id.actionBarTitle);
    }

    @Override
    public void onBackPressed() {
        setIntentResult();
    }

    private void initVariables() {
        webView = (WebView) findViewById(R.id.webView);
        progress = (ProgressBar) findViewById(R.id.progress_bar);
        tv_msgTitle = (TextView) findViewById(R.id.tv_msgTitle);
        tv_message = (TextView) findViewById(R.id.tv_message);
        ll_message = (LinearLayout) findViewById(R.id.ll_message);

    }

    /**
     * Retry in showDialog also calls this, which installs a fresh client and reloads paymentUrl
     * from the start.
     */
    public void initWebView() {
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(paymentUrl);

        // Pages whose URL contains "appointPayment" open at 200% scale.
        if (paymentUrl.contains("appointPayment"))
            webView.setInitialScale(200);

        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // Identifies the WebView to servers as mobile Safari on an iPhone instead of the default
        // Android WebView agent.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 9_3 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13E233 Safari/601.1");
    }

    /**
     * Keeps every navigation in this WebView, shows ll_message while a page loads, and turns URLs
     * into an outcome.
     */
    private class MyWebViewClient extends WebViewClient {
        private boolean isFirstTime = true;

        private MyWebViewClient() {
            isFirstTime = true;
        }

        /**
         * Used on older API levels; loading the URL here and returning true keeps links from
         * opening outside the app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        /**
         * Does the same on API 24 and later, using the URL taken from the request.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            webView.loadUrl(request.getUrl().toString());
            return true;
        }

        /**
         * Branches are tested in order and the first match wins, so a URL containing both
         * successUrl and "failApp" is reported as paid with code 1.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the loading panel that onPageStarted showed.
            if (ll_message.getVisibility() == View.VISIBLE) {
                ll_message.setVisibility(View.GONE);
            }
            // Checked before successUrl, so a free-trial return is reported as code 2 even if it
            // also contains successUrl.
            if (url.contains("paypal/packagepayment/success/free")) {
                paymentStates = true;
                paymentStatesCode = 2;
                msg = "Your trial package is activated successfully for 4 month";
                setIntentResult();
            } else if (url.contains(successUrl)) {
                paymentStates = true;
                msg = "Payment has been done.";
                paymentStatesCode = 1;
                setIntentResult();
            } else if (url.contains(failUrl)) {
                paymentStates = false;
                paymentStatesCode = 0;
                msg = "Payment has been not done. due to network issue";
                showDialog("Warning", "Payment has been not done. due to network issue", "Retry", "Cancel");
            } else if (url.contains(url + "alreadyDone")) {
                paymentStates = true;
                paymentStatesCode = 3;
                msg = "Payment has been already done.";
                setIntentResult();
            } else if (url.contains("paymentSuccessApp")) {
                paymentStates = true;
                msg = "Payment has been done.";
                paymentStatesCode = 1;
                setIntentResult();
            } else if (url.contains("failApp")) {
                paymentStates = false;
                paymentStatesCode = 0;
                msg = "Payment has been not done. due to network issue";
                showDialog("Warning", "Payment has not been done. due to network issue", "Retry", "Cancel");
            } else if (url.contains("alreadyDone")) {
                paymentStates = true;
                paymentStatesCode = 3;
                msg = "Payment has been already done.";
                setIntentResult();
            } else if (url.contains("suceessAppFree")) {
                paymentStates = true;
                paymentStatesCode = 2;
                msg = "Your trial package is activated successfully for 4 month";
                setIntentResult();
            } else if (url.contains("checkout/done")) {
                iv_backBtn.setVisibility(View.GONE);
                actionBarTitle.setText(getString(R.string.return_to_merchant));
            } else if (url.contains("pageState=done")) {
                iv_backBtn.setVisibility(View.GONE);
                actionBarTitle.setText(getString(R.string.return_to_merchant_user));
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (ll_message.getVisibility() == View.GONE) {
                ll_message.setVisibility(View.VISIBLE);
            }
            // Logs every started URL at error level.
            Log.e("URL:- ", url);
            if (url.contains("Success") || url.contains("success")) {
                paymentStates = true;
                msg = "Payment has done.";
                paymentStatesCode = 1;
                webView.setVisibility(View.INVISIBLE);
                ll_message.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The msg parameter shadows the field, so the dialog text does not change the message returned
     * to the caller.
     */
    public void showDialog(String title, String msg, String positiveText, String negativeText) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        initWebView();
                    }
                }
        );
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setIntentResult();
            }
        });
        AlertDialog alert = builder.create();
        // The dialog is shown only if the activity is not already finishing.
        if (!alert.isShowing() && !isFinishing())
            alert.show();
    }

    /**
     * Always returns RESULT_OK, so the caller must read the "paymentStatus" and
     * "paymentStatesCode" extras to learn the outcome. The activity then closes.
     */
    private void setIntentResult() {
        Intent intent = new Intent();
        intent.putExtra("paymentStatus", paymentStates);
        intent.putExtra("paymentStatesCode", paymentStatesCode);
        intent.putExtra("msg", msg);
        intent.putExtra("paymentFor", paymentFor);
        setResult(RESULT_OK, intent);
        finish();
    }
}
