package app.testad;

import android.app.Activity;

import ads.core.AdConfig;
import ads.core.RewardedAdAdapter;

/**
 * Test rewarded video: showing it completes it, grants the reward and closes it.
 */
public class TestFullscreenAd extends RewardedAdAdapter {
    public TestFullscreenAd(AdConfig cfg) {
        super(cfg);
    }

    @Override
    public void doShow(Activity activity) {
        // All three events fire at once and in this order, so listeners see the reward before the
        // close.
        notifyAdDisplayed();
        notifyRewarded();
        notifyAdClosed();
    }
}
