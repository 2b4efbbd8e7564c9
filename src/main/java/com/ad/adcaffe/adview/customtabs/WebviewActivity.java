/*
 * Full-screen in-app browser that loads the URL passed in the extra.url intent extra, using a
 * WebView with JavaScript and DOM storage enabled. Back steps through the page history before
 * leaving the activity.
 */
package com.ad.adcaffe.adview.customtabs;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-app browser: opens the landing page at extra.url.
 */
public class WebviewActivity extends Activity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("extra.url");
        // Without a URL there is nothing to show, so the activity closes at once.
        if (url == null) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView before the activity's own teardown so its page resources are
        // released.
        webView.destroy();
        super.onDestroy();
    }
}
