package com.ad.adcaffe.adview.mraid;

import android.content.Context;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ad.adcaffe.adview.mraid.enums.MraidOrientation;

import java.net.URI;
import java.util.Locale;

/**
 * Bridge between an MRAID creative and native code: page loads, user clicks and the creative's
 * mraid:// commands go to MraidBridgeListener.
 */
public class MraidBridge {

    public MraidBridgeListener mListener;
    public MraidWebView mWebView;

    public interface MraidBridgeListener {
        boolean onJsAlert(String url, JsResult result);

        boolean onConsoleMessage(ConsoleMessage cm);

        void onPageLoaded();

        void onPageFailedToLoad();

        void onVisibilityChanged(boolean isVisible);

        void onClose();

        void onExpand(URI url, boolean shouldUseCustomClose) throws MraidCommandException;

        void onUseCustomClose(boolean shouldUseCustomClose);

        void onOpen(URI url);

        void onResize(int width, int height, int offsetX, int offsetY, CloseableLayout.ClosePosition customClosePosition,
                      boolean allowOffscreen) throws MraidCommandException;

        void onUserClick();

        void onSetOrientationProperties(boolean allowOrientationChange, MraidOrientation forceOrientation) throws MraidCommandException;

        void onPlayVideo(URI url);
    }

    public static class MraidWebView extends WebView {

        public MraidBridgeListener listener;

        public MraidWebView(Context context) {
            super(context);
        }

        @Override
        protected void onVisibilityChanged(android.view.View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);
            if (listener != null) {
                listener.onVisibilityChanged(visibility == VISIBLE);
            }
        }
    }

    public MraidBridge(MraidBridgeListener listener, MraidWebView webView) {
        mListener = listener;
        mWebView = webView;
    }

    public void attachView(MraidWebView webView) {
        mWebView = webView;
        mWebView.listener = mListener;
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("mraid://")) {
                        handleCommand(Uri.parse(url));
                    } else {
                        mListener.onUserClick();
                        mListener.onOpen(new URI(url));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mListener.onPageLoaded();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mListener.onPageFailedToLoad();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return mListener.onJsAlert(message, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return mListener.onConsoleMessage(consoleMessage);
            }
        });
    }

    public void setContentHtml(String htmlData) {
        mWebView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
    }

    /**
     * Tells the creative that MRAID is ready.
     */
    public void notifyReady() {
        mWebView.loadUrl("javascript:window.mraidbridge && window.mraidbridge.notifyReadyEvent();");
    }

    public void handleCommand(Uri uri) throws Exception {
        String url = uri.getQueryParameter("url");
        switch (uri.getHost()) {
            case "close":
                mListener.onClose();
                break;
            case "open":
                mListener.onUserClick();
                mListener.onOpen(new URI(url));
                break;
            case "expand":
                mListener.onExpand(url == null ? null : new URI(url), "true".equals(uri.getQueryParameter("shouldUseCustomClose")));
                break;
            case "useCustomClose":
                mListener.onUseCustomClose("true".equals(uri.getQueryParameter("shouldUseCustomClose")));
                break;
            case "resize":
                mListener.onResize(intParam(uri, "width"), intParam(uri, "height"), intParam(uri, "offsetX"), intParam(uri, "offsetY"),
                        CloseableLayout.ClosePosition.valueOf(uri.getQueryParameter("customClosePosition").toUpperCase(Locale.ENGLISH).replace('-', '_')),
                        "true".equals(uri.getQueryParameter("allowOffscreen")));
                break;
            case "setOrientationProperties":
                mListener.onSetOrientationProperties("true".equals(uri.getQueryParameter("allowOrientationChange")),
                        MraidOrientation.valueOf(uri.getQueryParameter("forceOrientation").toUpperCase(Locale.ENGLISH)));
                break;
            case "playVideo":
                mListener.onPlayVideo(new URI(uri.getQueryParameter("uri")));
                break;
            default:
                throw new MraidCommandException("Unknown MRAID command: " + uri.getHost());
        }
    }

    public static int intParam(Uri uri, String name) throws MraidCommandException {
        try {
            return Integer.parseInt(uri.getQueryParameter(name));
        } catch (NumberFormatException e) {
            throw new MraidCommandException("Invalid " + name);
        }
    }
}
