/*
 * Drives one rewarded video show for a host activity. It covers a container with a loading view,
 * takes a ready ad from the shared loader or requests one at once, and forwards every ad callback
 * to the caller's listener. Alongside forwarding, the internal listener sends analytics, bumps
 * AdCounter and AdStrategy counters, reports the reward to the server and schedules a preload for
 * the next show. One instance holds at most one ad and one pending request: release frees both,
 * and show replaces both when it has to load.
 */
package ad.strategy;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ads.core.RewardedAdAdapter;
import app.etl.params.AdError;
import ads.rewardedvideo.RewardedVideoLoader;
import ads.rewardedvideo.RewardedVideoRequest;

import app.analytics.event.Analytics;
import app.game.api.ApiManager;
import app.net.callable.Callback;
import app.pet.config.TaskStatusCache;
import app.roas.RoasRewardTracker;
import app.util.ThreadUtils;

import com.cyvovia.normetec.common.http.api.bean.ReportAdVideoBean;
import com.yqs.cn.jsb.R;

import app.etl.params.AppContext;

import java.util.List;

public class RewardAdManager {
    /**
     * Set by onRewarded and read by onClose to label the close event as reward or fail. show does
     * not reset it.
     */
    private boolean rewardGranted = false;
    private Activity activity;
    private View loadingView;
    private ViewGroup container;
    private String source;
    private RewardedAdAdapter.RewardedAdListener callback;
    private RewardedVideoRequest rewardAdLoader;
    private RewardedAdAdapter rewardAd;
    /**
     * Reset by each show, so a click is counted once per show however many click callbacks arrive.
     */
    private boolean clicked = false;
    /**
     * Captured in onComplete and reused in onRewarded for the server report, so they hold the
     * values from the most recent onComplete.
     */
    private float ecpm;
    private String adPlacementId;

    public RewardAdManager(Activity activity, ViewGroup container, String source, RewardedAdAdapter.RewardedAdListener callback) {
        this.activity = activity;
        this.container = container;
        this.source = source;
        this.callback = callback;
    }

    /**
     * Uses the activity window's decor view as the container, so the loading view covers the whole
     * window.
     */
    public RewardAdManager(Activity activity, String source, RewardedAdAdapter.RewardedAdListener callback) {
        this.activity = activity;
        this.container = (ViewGroup)activity.getWindow().getDecorView();
        this.source = source;
        this.callback = callback;
    }

    /**
     * Each callback first forwards to the caller's listener, when one was given, and then does its
     * own bookkeeping.
     */
    private RewardedAdAdapter.RewardedAdListener adListener = new RewardedAdAdapter.RewardedAdListener() {
        @Override
        public void onRewardedClick() {
            if (callback != null) {
                callback.onRewardedClick();
            }

            if (!clicked) {
                float cpm = rewardAd != null ? rewardAd.getCpmInfo() : -100;
                Analytics.trackEvent("reward_click", "source", source,
                        "", cpm, "biding", rewardAd != null ? rewardAd.getEcpm() : -100, "adid", rewardAd != null ? rewardAd.getVendorConfig().getAdId() : "null");
                
                // Recording the click can switch the reward strategy back to normal, which changes
                // the placement used by the next fetch.
                AdStrategy.getInstance().recordRewardClick();
                clicked = true;
            }
        }

        @Override
        public void onRewarded(int i) {
            if (callback != null) {
                callback.onRewarded(i);
            }

            rewardGranted = true;
            Analytics.trackEvent("RewardAd_Reward", "source", source);
            AdCounter.getInstance().incrementRewardFinishCount();

            // Reported with the ad id and eCPM captured in onComplete.
            ApiManager.getInstance().reportAdVideo(adPlacementId, ecpm, new Callback<ReportAdVideoBean>() {
                @Override
                public void onSuccess(ReportAdVideoBean result) {
                    Log.e("RewardAdVideo", "report ad video success :" + result.getMessage());
                }

                @Override
                public void onFailure(String message) {
                    Log.e("RewardAdVideo", "report ad video fail :" + message);
                }
            });
            // new Handler() binds to the calling thread's Looper, so this callback must run on a
            // thread that has one. After 7 seconds, one ad is preloaded under whatever reward
            // strategy is current at that time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 广告加载
                    RewardedVideoLoader.getInstance().preload(1, AdStrategy.getInstance().getRewardStrategy());
                }
            }, 7000);
        }

        @Override
        public void onFailed(AdError error) {
            if (callback != null) {
                callback.onFailed(error);
            }
            Analytics.trackEvent("reward_display_failed", "source", source);
        }

        @Override
        public void onClose() {
            if (callback != null) {
                callback.onClose();
            }

            Analytics.trackEvent("RewardAd_Close", "type", rewardGranted ? "reward" : "fail");
        }

        @Override
        public void onComplete() {
            if (callback != null) {
                callback.onComplete();
            }

            AdCounter.getInstance().incrementRewardDisplayCount();
            // A missing ad yields -100 and the text null, matching the other callbacks' analytics.
            ecpm = rewardAd != null ? rewardAd.getEcpm() : -100;
            adPlacementId = rewardAd != null ? rewardAd.getVendorConfig().getAdId() : "null";
            float cpm = rewardAd != null ? rewardAd.getCpmInfo() : -100;
            Analytics.trackEvent("reward_did_show", "source", source,
                    "", cpm, "biding", ecpm, "adid", adPlacementId);

            // Counts the show. With enough shows and a low click rate, this moves reward ads to
            // the low strategy.
            AdStrategy.getInstance().recordRewardShow();
            
            // RoasRewardTracker 接入
            RoasRewardTracker.recordEcpm(cpm);
        }
    };

    /**
     * Does nothing when the loading view was never inflated.
     */
    private void removeLoadingView() {
        if (loadingView == null) {
            return;
        }
        container.removeView(loadingView);
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Cancels any pending request and frees the held ad. Nulling both makes repeated calls
     * harmless.
     */
    public void release() {
        if (rewardAdLoader != null) {
            rewardAdLoader.cancel();
            rewardAdLoader = null;
        }
        if (rewardAd != null) {
            rewardAd.release();
            rewardAd = null;
        }
    }

    /**
     * 默认逻辑：直接尝试从已有的 SDK 已加载好的广告，如果有则展示，否则立即加载
     */
    public void show() {
        AppContext.getActivityTracker().track(activity);
        AppContext.getActivityTracker().untrack(activity);
        clicked = false;
        Analytics.trackEvent("reward_will_show", "source", source);
        AdCounter.getInstance().incrementRewardChanceCount();
        // Ad strategy related
        NoHpRewardTracker.recordNoHpReward(source);
        showLoadingView();
        
        // The fetch uses the current reward strategy as its placement, so a strategy switch reads
        // a different pool.
        List<?> rewardAds = RewardedVideoLoader.getInstance().fetch(AdStrategy.getInstance().getRewardStrategy(), 1);
        if (rewardAds == null || rewardAds.isEmpty()) {
            // 如果 SDK 没有已加载的广告，立即加载
            if (rewardAdLoader != null) {
                rewardAdLoader.cancel();
                rewardAdLoader = null;
            }
            if (rewardAd != null) {
                rewardAd.release();
                rewardAd = null;
            }

            Analytics.trackEvent("reward_load_rightnow", "source", source);
            Log.e("RewardAdVideo", "reward_load_rightnow source: " + source);
            rewardAdLoader = RewardedVideoLoader.getInstance().createRequest(AdStrategy.getInstance().getRewardStrategy());

            rewardAdLoader.loadAd(1, new RewardedVideoRequest.RequestCallback() {
                @Override
                public void onLoaded(RewardedVideoRequest iAcbRequest, List<RewardedAdAdapter> list) {
                    // An empty result is reported to the caller as AdError code 20, and nothing is
                    // shown.
                    if (list.isEmpty()) {
                        Log.e("RewardAdVideo", "onAdReceived() size is empty");
                        if (callback != null) {
                            callback.onFailed(AdError.create(20));
                        }
                        return;
                    }

                    // The loaded ad is kept in rewardAd so the listener callbacks and release can
                    // reach it.
                    rewardAd = list.get(0);
                    rewardAd.setRewardListener(adListener);
                    rewardAd.show(activity, "");
                    TaskStatusCache.getInstance().reportTaskProgress(14);
                    Analytics.trackEvent("reward_onAdReceived", "source", source);
                }

                @Override
                public void onError(RewardedVideoRequest iAcbRequest, AdError error) {
                    // With an error, the loading view goes at once and the caller is told. With a
                    // null error, no failure is forwarded and the view is removed after one
                    // second.
                    if (error != null) {
                        Log.e("RewardAdVideo", "onAdFinished() acbError: " + error.getMessage());
                        removeLoadingView();
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                        Analytics.trackEvent("reward_load_rightnow_error", "source", source, "error_code", error.getCode(), "error_msg", error.getMessage());
                    } else {
                        ThreadUtils.runDelayed(() -> {
                            removeLoadingView();
                        }, 1000);
                    }
                    Analytics.trackEvent("reward_onAdFinished", "source", source);
                }
            });
        } else {
            rewardAd = (RewardedAdAdapter) rewardAds.get(0);
            rewardAd.setRewardListener(adListener);
            rewardAd.show(activity, "");
            TaskStatusCache.getInstance().reportTaskProgress(14);
            // The loading view is removed one second after show is called on the ready ad.
            ThreadUtils.runDelayed(() -> {
                removeLoadingView();
            }, 1000);
        }
    }

    private void showLoadingView() {
        if (loadingView == null) {
            // Inflated once with the container as layout parent but not attached, then reused on
            // later shows.
            loadingView = LayoutInflater.from(activity).inflate(R.layout.ad_loading_layout, container, false);
        }
        // Detaching from any previous parent first avoids the IllegalStateException that addView
        // throws for a view that already has a parent.
        ViewGroup parent = (ViewGroup) loadingView.getParent();
        if (parent != null) {
            parent.removeView(loadingView);
        }
        container.addView(loadingView);
    }

}
