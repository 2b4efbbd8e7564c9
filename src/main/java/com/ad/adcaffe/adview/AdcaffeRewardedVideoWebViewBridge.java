package com.ad.adcaffe.adview;

/**
 * 激励视频素材 HTML 通过 "adcaffejava" 调用的方法
 */
public interface AdcaffeRewardedVideoWebViewBridge extends AdcaffeWebViewBridge {

    void onReward();
}
