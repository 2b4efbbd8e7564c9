package com.ad.adcaffe.adview;

/**
 * 素材 HTML 通过 "adcaffejava" 调用的方法
 */
public interface AdcaffeWebViewBridge {

    void onPlayEnd();

    void showClose();
}
