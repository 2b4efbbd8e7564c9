package app.testad;

import android.app.Activity;

import ads.core.AdConfig;
import ads.core.RewardedAdAdapter;

/**
 * 测试用的激励视频：展示即完成并发放奖励后关闭
 */
public class TestFullscreenAd extends RewardedAdAdapter {
    public TestFullscreenAd(AdConfig cfg) {
        super(cfg);
    }

    @Override
    public void doShow(Activity activity) {
        notifyAdDisplayed();
        notifyRewarded();
        notifyAdClosed();
    }
}
