/*
 * Displays the ad currently held by a RewardedVideoView. An ad with markup is rendered in the
 * view's WebView, impressions are reported and the listener is told the ad is shown; a missing ad
 * hides the view and reports that none is available. showAdOn applies showAd to the view given at
 * construction.
 */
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

    public void showAd(final RewardedVideoView videoView,
                       String impressionTrackerKey,
                       String url) {
        displayedAd = videoView.getAdDisplayed();

        if (displayedAd != null) {
            // Only isadm 1 is handled, by loading adm as HTML. Any other value leaves the view
            // untouched and calls no listener.
            if (displayedAd.isadm == 1) {
                videoView.setVisibility(View.VISIBLE);
                videoView.getImageView().setVisibility(View.GONE);
                videoView.getImageWebView().setVisibility(View.VISIBLE);
                NetworkUtil.loadBase64Html(videoView.getImageWebView(), displayedAd.adm);

                videoView.getTracker().reportImpressions(displayedAd, impressionTrackerKey, url);
                videoView.getRewardedvideoAdListener().onShow(videoView);
            }
        } else {
            videoView.setVisibility(View.GONE);
            videoView.getRewardedvideoAdListener().onNoAdAvailable(videoView);
        }
    }

    public void showAdOn(String impressionTrackerKey,
            String url){
        showAd(rewardedVideoView, impressionTrackerKey, url);
    }

}
