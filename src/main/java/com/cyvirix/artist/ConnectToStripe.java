/*
 * Runs the Stripe account-connection step inside an embedded browser. onCreate binds the views,
 * reads the session and Firebase token, sets up the WebView, then POSTs device and user details to
 * the server's stripeConnect endpoint. On a success status, the userData url from the reply is
 * loaded. From then on MyWebViewClient keeps every navigation inside the same WebView and shows a
 * loader from page start to page finish. When a loading URL contains "successStripeConnect", the
 * activity returns RESULT_OK, marks the session as connected with "1" and finishes; otherwise the
 * user can leave only through the back icon, since the hardware back key is ignored.
 */
package com.cyvirix.artist;

import android.annotation.TargetApi;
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

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.session.Session;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.webservice.HttpBasicUrl;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectToStripe extends AppCompatActivity {

    /**
     * Also passed as the tag when this screen's request is queued.
     */
    public static String TAG = ConnectToStripe.class.getName();
    private WebView webView;
    private Session session;
    /**
     * Firebase token read once in init and sent as the deviceToken form field.
     */
    private String refreshedToken;
    private ImageView iv_backBtn;

    /**
     * The three calls must stay in this order: init sets webView, session and refreshedToken,
     * which initWebView and stripeConnect then use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_to_stripe);
        init();
        initWebView();
        stripeConnect();
    }

    private void init() {
        webView = (WebView) findViewById(R.id.webView);
        session = AppController.getInstance().getSession();
        refreshedToken = FirebaseInstanceId.getInstance().getToken();
        iv_backBtn = findViewById(R.id.iv_backBtn);
        iv_backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The empty body means the hardware back key does nothing while the connection page is open;
     * the back icon's finish() is the only way out.
     */
    @Override
    public void onBackPressed() {

    }

    private void initWebView() {
        // The client is set before any load, so every navigation, including the first url from the
        // server, passes through MyWebViewClient.
        webView.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // With wide viewport and overview mode on, pages open zoomed out to fit the screen; pinch
        // zoom stays on while the on-screen zoom buttons are hidden.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setUseWideViewPort(true);
        // Presents a mobile Safari user agent to the loaded pages instead of the WebView default.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 9_3 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13E233 Safari/601.1");

    }

    /**
     * Without a connection, only a snackbar is shown and nothing loads. With one, a loader covers
     * the request until a reply arrives or, on success, until MyWebViewClient's page callbacks
     * take over.
     */
    private void stripeConnect() {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            DisplayProgress.DisplayLoader(this);
            // Built on HttpBasicUrl.URL, while the package screens build on HttpBasicUrl.BASE_URL.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "package/stripeConnect",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            DisplayProgress.HideLoader(ConnectToStripe.this);
                            System.out.println("#" + response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");
                                // Status is matched case-insensitively; any other value shows the
                                // server's message and leaves the WebView without a page.
                                if (status.equalsIgnoreCase("success")) {
                                    JSONObject userDataObj = jsonObject.optJSONObject("userData");
                                    // optString yields an empty string when userData has no url
                                    // key.
                                    String url = userDataObj.optString("url");
                                    webView.loadUrl(url);

                                } else {
                                    MySnackBar.show(webView, message);
                                }

                            } catch (JSONException e) {
                                Log.e(TAG, e.toString());
                                DisplayProgress.HideLoader(ConnectToStripe.this);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(ConnectToStripe.this);
                    MySnackBar.show(webView, error.getMessage());

                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<>();
                    header.put("authToken", session.getAuthToken());
                    return header;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("deviceToken", refreshedToken);
                    map.put("deviceType", "android");
                    map.put("userType", session.getUserType());
                    // userId is turned into a string by concatenation; deviceType is fixed to
                    // android.
                    map.put("userId", session.getUserId() + "");

                    return map;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest, TAG);
        } else {
            MySnackBar.show(webView, getString(R.string.error_no_internet));
        }
    }

    /**
     * Both overloads load the requested URL into this WebView and return true, so links and
     * redirects never hand off to an outside browser; the WebResourceRequest overload is the one
     * called from API 24 on.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            //Get the URL from the request
            String url = request.getUrl().toString();
            // Uses the activity's webView field rather than view; they are the same object because
            // this client is only set on that field.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DisplayProgress.HideLoader(ConnectToStripe.this);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The loader shown here is hidden in onPageFinished, so each page load gets its own
            // loader.
            DisplayProgress.DisplayLoader(ConnectToStripe.this);
            super.onPageStarted(view, url, favicon);
            Log.e("URL:- ", url);

            // Matched as a substring anywhere in the URL, query included, and checked as soon as
            // the page starts loading.
            if (url.contains("successStripeConnect")) {
                DisplayProgress.HideLoader(ConnectToStripe.this);
                // The caller gets RESULT_OK, and the session flag is set to "1" before finish()
                // closes the screen.
                ConnectToStripe.this.setResult(RESULT_OK);
                session.setIsStripeConnected("1");
                finish();

            }

        }
    }
}
