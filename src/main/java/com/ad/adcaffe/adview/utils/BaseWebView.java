package com.ad.adcaffe.adview.utils;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView for ads (one is created at startup to load the WebView engine).
 */
public class BaseWebView extends WebView {

    /**
     * Only the Context constructor exists, so this view cannot be inflated from an XML layout.
     */
    public BaseWebView(Context context) {
        super(context);
    }
}
