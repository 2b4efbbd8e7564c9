package com.ad.adcaffe.adview;

/**
 * Methods the rewarded video creative HTML calls through "adcaffejava".
 */
public interface AdcaffeRewardedVideoWebViewBridge extends AdcaffeWebViewBridge {

    /**
     * Called from page script on a WebView background thread; RewardedVideoActivity.onReward posts
     * its work to the UI thread for that reason.
     */
    void onReward();
}
