/*
 * Shows one web page, taken from the "WEB_LOAD_URL" extra, switching between a progress bar, the
 * page and an error view. onCreate finds the three views, wires the back button, configures the
 * WebView and then loads the URL. That order matters because configuring and loading both use the
 * view fields. The WebViewClient records failures in loadFailed and shows the error view; when a
 * page finishes, the flag decides between the content and the error view. Both back paths log a
 * "back_pneumonia" event, with a source of button or back key.
 */
package com.cyvovia.normetec.login;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.analytics.event.Analytics;

import com.tormerio.app.framework.activity.HSAppCompatActivity;
import com.yqs.cn.jsb.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class WebLoadExActivity extends HSAppCompatActivity {

    public WebView webView;
    public ProgressBar progressBar;
    public TextView errorView;
    public String url;
    /**
     * Set by the two error callbacks and read when a page finishes, to pick the error view or the
     * content view.
     */
    public AtomicBoolean loadFailed = new AtomicBoolean(false);

    public final void configureWebView() {
        // Enables JavaScript and DOM storage, turns off file access and password saving, and fits
        // wide pages to the screen with the wide viewport and overview mode. Zoom works by
        // gesture, with the built-in zoom controls off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setSavePassword(false);

        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // onPageFinished is also reached after a failed load, so the flag stops the page
                // from replacing the error view.
                if(loadFailed.get()){
                    showError();
                }else{
                    showContent();
                }
            }

           @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadFailed.compareAndSet(false, false);

                // Hides both the page and the error view until onPageFinished picks one of them.
                showLoading();

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Marks the load as failed, so the later onPageFinished keeps the error view
                // instead of showing the page.
                loadFailed.compareAndSet(false, true);

                showError();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A certificate error cancels the request instead of proceeding, and the flag
                // makes onPageFinished show the error view. Exceptions from cancel are only
                // printed.
                loadFailed.compareAndSet(false, true);

                if (null != handler) {
                    try {
                        handler.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default result keeps link navigation inside this WebView instead of handing
                // it to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    public final void showContent() {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    public final void showError() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    public final void showLoading() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Shows the progress bar before loading starts. Any exception while reading the extra or
     * starting the load is caught and printed, so onCreate still completes.
     */
    public final void loadUrlFromIntent() {
        showLoading();
        try {
            url = getIntent().getStringExtra("WEB_LOAD_URL");
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logged after super.onBackPressed. The "back_key" source tells this path apart from the
        // on-screen back button.
        Analytics.trackEvent("back_pneumonia","source","back_key");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_load_ex);

        webView = (WebView) findViewById(R.id.web_content_view);
        progressBar = (ProgressBar) findViewById(R.id.web_loading_view);
        errorView = (TextView) findViewById(R.id.web_error_view);

        View back = findViewById(R.id.button_back_from_webview);
        back.setOnClickListener(v -> {
            Analytics.trackEvent("back_pneumonia","source","button");
            finish();
        });


        configureWebView();
        loadUrlFromIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
