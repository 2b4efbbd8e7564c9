package app.ads.rewarded;

import android.content.Context;
import android.view.View;

import app.ads.util.NetworkUtil;
import app.adtrack.AdPresenter;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.rewardedvideo.RewardedVideoView;

/**
 * 显示广告
 */
public class AdShowHelper {
    public Context context;
    public Ad displayedAd;
    public RewardedVideoView rewardedVideoView;

    public AdShowHelper(Context contextIn, RewardedVideoView view){
        this.context = contextIn;
        this.rewardedVideoView = view;
        this.rewardedVideoView.getRewardedvideoAdListener();

        new AdPresenter(context);
    }

    public void showAd(final RewardedVideoView rewardedVideoView11,
                       String impressionTrackerKey,
                       String url) {
        displayedAd = rewardedVideoView11.getAdDisplayed();

        if (displayedAd != null) {
            if (displayedAd.isadm == 1) {
                rewardedVideoView11.setVisibility(View.VISIBLE);
                rewardedVideoView11.getImageView().setVisibility(View.GONE);
                rewardedVideoView11.getImageWebView().setVisibility(View.VISIBLE);
                NetworkUtil.loadBase64Html(rewardedVideoView11.getImageWebView(), displayedAd.adm);

                rewardedVideoView11.getTracker().reportImpressions(displayedAd, impressionTrackerKey, url);
                rewardedVideoView11.getRewardedvideoAdListener().onShow(rewardedVideoView11);
            }
        } else {
            rewardedVideoView11.setVisibility(View.GONE);
            rewardedVideoView11.getRewardedvideoAdListener().onNoAdAvailable(rewardedVideoView11);
        }
    }

    public void showAdOn(String impressionTrackerKey,
            String url){
        showAd(rewardedVideoView, impressionTrackerKey, url);
    }

}
