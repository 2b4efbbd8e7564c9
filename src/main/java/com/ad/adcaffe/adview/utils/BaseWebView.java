package com.ad.adcaffe.adview.utils;

import android.content.Context;
import android.webkit.WebView;

/**
 * 广告用 WebView（启动时预先创建一次以加载 WebView 内核）
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
    }
}
