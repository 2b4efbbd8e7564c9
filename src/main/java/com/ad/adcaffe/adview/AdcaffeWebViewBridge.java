package com.ad.adcaffe.adview;

/**
 * Methods the creative HTML calls through "adcaffejava".
 */
public interface AdcaffeWebViewBridge {

    /**
     * Page script calls these on a WebView background thread, so view changes must be posted to
     * the UI thread.
     */
    void onPlayEnd();

    void showClose();
}
