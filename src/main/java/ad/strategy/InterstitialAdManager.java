/*
 * Shows interstitial ads fetched from a shared interstitial pool under one placement name. It
 * reports their life cycle to analytics and, on show or failure, to a Unity player. A stage
 * counter gates some shows: the gate opens once stageCount reaches a remote threshold, and the
 * counter goes back to 0 only after an ad is actually shown. stageCount is public and is not
 * raised in this class. Remote flags decide whether interstitials are enabled, whether the low
 * click-rate strategy may request them and whether preloading runs.
 */
package ad.strategy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ads.core.InterstitialAd;
import app.etl.params.AdError;
import ads.interstitial.InterstitialManager;

import app.analytics.event.Analytics;
import app.pet.config.RemoteConfig;
import app.remoteconfig.RemoteConfigAccess;

import com.tormerio.app.framework.HSApplication;
import com.cyvovia.normetec.unity.support.UnityHttpSupport;

import java.util.List;

public class InterstitialAdManager {
    public int stageCount = 0;

    private InterstitialAdManager() {
    }

    /**
     * Holder idiom: the instance, and with it every field initializer below, is created when the
     * JVM first loads this nested class on getInstance. Class loading also makes that construction
     * thread-safe.
     */
    private static class InstanceHolder {
        private static final InterstitialAdManager INSTANCE = new InterstitialAdManager();

        public static InterstitialAdManager getInstance() {
            return INSTANCE;
        }
    }

    public static InterstitialAdManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * These initializers run once at construction, so later remote-config or strategy changes are
     * not seen by this singleton.
     */
    private String adPlacement = AdStrategy.getInstance().getInterstitialStrategy();
    public boolean interstitialEnabled = RemoteConfigAccess.optBoolean(false, new String[0]);
    private boolean stageCheckEnabled = RemoteConfigAccess.optBoolean(true, new String[0]);
    private int interstitialThreshold = RemoteConfigAccess.optInt(2, new String[0]);
    private boolean preloadEnabled = RemoteConfigAccess.optBoolean(false, new String[0]);

    public void showInterstitial(Activity activity, String source, boolean checkStage) {
        // With checkStage set, sources matched here are shown only once the stage threshold is
        // reached. Other sources, or checkStage false, go straight on to the fetch.
        if (checkStage && (source.equals("") || source.equals("")) && !isThresholdReached()) {
            return;
        }
        Analytics.trackEvent("inters_will_show", "source", source);

        // Takes at most one ready ad from the pool. Nothing is loaded here, so an empty pool just
        // logs and returns.
        List<?> fetchedAds = InterstitialManager.getInstance().fetch(adPlacement, 1);
        if (fetchedAds == null || fetchedAds.isEmpty()) {
            Log.e("InterstitialAdManager", "fetchedAds is null or empty!!!");
            return;
        }

        InterstitialAd ad = (InterstitialAd) fetchedAds.get(0); // 获取第一个 ad
        if (ad == null) {
            Log.e("InterstitialAdManager", "InterstitialAd is null!!!");
            return;
        }

        ad.setListener(new InterstitialAd.Listener() { // 为 ad 设置监听
            @Override
            public void onAdShown() {
                float cpmInfo = ad != null ? ad.getCpmInfo() : -100;
                float ecpm = ad != null ? ad.getEcpm() : -100;
                Analytics.trackEvent("inters_did_show", "source", source,
                        "", cpmInfo, "biding", ecpm, "adid", ad != null ? ad.getVendorConfig().getAdId() : "null");

                // The reset happens only on a real show, so a failed fetch or failed display keeps
                // the count and the gate stays open.
                stageCount = 0; // 广告展示成功才将阶段使用次数设置为 0

                if (UnityHttpSupport.instance.getUnityPlayer() != null) {
                    UnityHttpSupport.instance.getUnityPlayer().UnitySendMessage("NativeCallback", "InterstitialAdShowSuccess", "");
                }
            }

            @Override
            public void onAdClicked() {
                float cpmInfo = ad != null ? ad.getCpmInfo() : -100;
                float ecpm = ad != null ? ad.getEcpm() : -100;
                Analytics.trackEvent("inters_click", "source", source,
                        "", cpmInfo, "biding", ecpm, "adid", ad != null ? ad.getVendorConfig().getAdId() : "null");
            }

            @Override
            public void onAdClosed() {
                // Only this source stores its close time, committed synchronously under
                // last_double_time in the private preferences file named shared.
                if ("refuse_double".equals(source)) {
                    SharedPreferences sp = HSApplication.getContext().getSharedPreferences("shared", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("last_double_time", System.currentTimeMillis());
                    editor.commit();
                }
                releaseAd(ad);
            }

            @Override
            public void onAdFailed(AdError acbError) {
                if (UnityHttpSupport.instance.getUnityPlayer() != null) {
                    UnityHttpSupport.instance.getUnityPlayer().UnitySendMessage("NativeCallback", "InterstitialAdShowFailed", "");
                }

                // The ad is released before the error details are read; those come from the
                // callback argument, not the ad. When no error object is given, code 1234 and an
                // empty message are tracked and logged.
                releaseAd(ad);
                int code = 1234;
                String msg = "";
                if (acbError != null) {
                    code = acbError.getCode();
                    msg = acbError.getMessage();
                }

                Analytics.trackEvent("inters_ad_fail", "error_code", code, "error_msg", msg);
                Log.e("InterstitialAdManager", "Inters ad [code]:" + code + ", [msg]:" + msg);
            }
        });
        ad.show(activity, "");
    }

    /**
     * Clears the listener before release, so no further callbacks from the released ad reach this
     * manager.
     */
    private void releaseAd(InterstitialAd ad) {
        ad.setListener(null);
        ad.release();
    }

    public boolean isInterstitialAllowed() {
        int rewardNohpCount = RemoteConfig.getRewardNohpCount();
        // Requires both the remote enable flag and a rewardNohpCount below 1000.
        return interstitialEnabled && rewardNohpCount < 1000;
    }

    public boolean shouldShowFromStrategy() {
        return stageCheckEnabled && AdStrategy.getInstance().isLowStrategy();
    }

    private boolean isThresholdReached() {
        // With a threshold of 2, stageCount 0 or 1 keeps the gate shut, and 2 or more opens it.
        if (stageCount < interstitialThreshold) {
            return false;
        } else {
            Log.e("InterstitialAdManager", "Could Show interstitial AD for LVU");
            return true;
        }
    }

    /**
     * Preloads one ad only when the remote preload flag is on.
     */
    public void preloadAd() {
        if (preloadEnabled) {
            InterstitialManager.getInstance().preload(1, adPlacement);
        }
    }

    public void requestAdIfEligible() {
        // Unlike preloadAd, this ignores the preload flag: either condition alone is enough to
        // preload one ad.
        if (isInterstitialAllowed() || shouldShowFromStrategy()) {
            InterstitialManager.getInstance().preload(1, adPlacement);
        }
    }
}
