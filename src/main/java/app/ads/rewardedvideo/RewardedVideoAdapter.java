/*
 * Adapts a RewardedVideoView to RewardedAdAdapter, logging each show, click, dismiss and reward
 * callback and forwarding it to the matching base notify method, while the load, no-ad and failure
 * callbacks do nothing. doShow plays the video only when the view reports it loaded, and doRelease
 * frees the view.
 */
package app.ads.rewardedvideo;

import android.app.Activity;

import com.ad.adcaffe.adview.rewardedvideo.RewardedVideoView;

import ads.core.AdConfig;
import app.etl.params.AdError;
import ads.core.RewardedAdAdapter;
import app.etl.params.Logger;

public class RewardedVideoAdapter extends RewardedAdAdapter {

    public RewardedVideoView rewardedVideoView;

    /**
     * Field initializers run after super returns and before this body, so rewardedListener is
     * already set when it is registered; a null view throws here.
     */
    public RewardedVideoAdapter(AdConfig mAdConfig, RewardedVideoView rewardedVideoView) {
        super(mAdConfig);
        this.rewardedVideoView = rewardedVideoView;
        this.rewardedVideoView.setRewardedvideoAdListener(rewardedListener);
    }

    public RewardedVideoView.RewardedvideoAdListener rewardedListener = new RewardedVideoView.RewardedvideoAdListener() {
        @Override
        public void onLoaded(RewardedVideoView rewardedVideoView) {
        }

        @Override
        public void onNoAdAvailable(RewardedVideoView rewardedVideoView) {

        }

        @Override
        public void onFail(Exception e) {

        }

        @Override
        public void onShow(RewardedVideoView rewardedVideoView) {
            Logger.debug("AcbAdcaffepandaNativeAd", "onShow");
            notifyAdDisplayed();
        }

        @Override
        public void onClick(RewardedVideoView rewardedVideoView) {
            Logger.debug("AcbAdcaffepandaNativeAd", "onClick");
            notifyAdClicked();
        }

        @Override
        public void onDismiss(RewardedVideoView rewardedVideoView) {
            Logger.debug("AcbAdcaffepandaNativeAd", "onDismiss");
            notifyAdClosed();
        }

        @Override
        public void onReward(RewardedVideoView rewardedVideoView) {
            Logger.debug("AcbAdcaffepandaNativeAd", "onReward");
            notifyRewarded();
        }
    };


    @Override
    public void doShow(Activity activity) {
        Logger.info("AcbAdcaffepandaNativeAd", "show(), rewardedVideoView = " + rewardedVideoView);
        if (rewardedVideoView == null) {
            return;
        }
        Logger.info("AcbAdcaffepandaNativeAd", "showAd(), rewardedVideoAd.isLoaded() = " + rewardedVideoView.isAdLoaded());
        // A view that is not loaded is skipped without notifying anyone; only a Throwable from the
        // view becomes a display failure.
        try {
            if (rewardedVideoView.isAdLoaded()) {
                rewardedVideoView.showAd();
            }
        } catch (Throwable error) {
            error.printStackTrace();
            notifyAdDisplayFailed(AdError.create(9));
        }
    }

    @Override
    public void doRelease() {
        super.doRelease();
        if (rewardedVideoView != null) {
            rewardedVideoView.release();
            rewardedVideoView = null;
        }
    }

}
