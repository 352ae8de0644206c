/*
 * Loads one page into a WebView and keeps following links inside it, while a progress bar shows
 * from each page start to its finish. The header's back icon closes the screen at once, while the
 * system back key first walks the WebView's history.
 */
package com.cyvirix.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvirix.R;
import com.cyvirix.utilities.SetFont;

/**
 * Shows one web page (extra "url") under a header with a back button and the title given in the
 * extra "actionBarTitle". Links stay inside this screen.
 */
public class WebviewActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        TextView actionBarTitle = findViewById(R.id.actionBarTitle);
        SetFont.setfontSemiBold(actionBarTitle, this);
        actionBarTitle.setText(getIntent().getStringExtra("actionBarTitle"));

        ImageView iv_backBtn = findViewById(R.id.iv_backBtn);
        iv_backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl, so the very first page already reports its start and
        // finish to the progress bar.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself rather than handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page, including one reached by a link or by going back, shows the bar
                // again until onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        String url = getIntent().getStringExtra("url");
        // Without a url extra nothing is loaded and the screen shows only the header over an empty
        // WebView.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Back steps through the pages opened here before it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
