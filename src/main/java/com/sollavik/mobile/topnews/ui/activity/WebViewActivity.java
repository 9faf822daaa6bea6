/*
 * Loads an address from the launching intent into a JavaScript-enabled WebView and puts a title in
 * the header above it. getPageUrl and getPageTitle are the two hooks a subclass can override to
 * supply another address or a non-empty title. The header's back button closes the screen at once,
 * while the back key first walks back through the page history. The WebView is built in onCreate
 * and released in onDestroy.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.ui.BaseActivity;

/**
 * A web page in the app: the "Url" extra, shown in a WebView that keeps its links inside. The back
 * key steps back through the page history before it leaves the screen.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate. onBackPressed and onDestroy use it without a null check, so they rely on
     * onCreate having run.
     */
    protected WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getPageTitle());

        mWebView = (WebView) findViewById(R.id.web_page);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load every clicked link itself instead of
                // handing it to another app.
                return false;
            }
        });
        String url = getPageUrl();
        // A missing or empty extra leaves the page blank.
        if (url != null && url.length() > 0) {
            // Addresses without a scheme (e.g. "m.host.example/a") load as http.
            mWebView.loadUrl(url.contains("://") ? url : "http://" + url);
        }
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra("Url");
    }

    protected String getPageTitle() {
        // Empty here, so the header shows no title unless a subclass overrides this.
        return "";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // Unlike the back key, this skips the page history and closes the screen directly.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources before the activity finishes tearing down.
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return "WebViewActivity";
    }
}
