/*
 * Base for rewarded ads. show and showAdWithMute log the impression on the main thread and then
 * call the subclass's doShow. The subclass reports later lifecycle events through the notify
 * methods, which call the RewardedAdListener when one is set and send analytics. The listener is
 * cleared on release, so any later notification only sends analytics.
 */
package ads.core;

import android.app.Activity;
import android.text.TextUtils;

import d.a.e.d.session.AdClickReporter;
import app.etl.params.AdError;
import app.etl.params.AppContext;
import app.etl.params.AppExecutors;
import app.etl.params.EtlParamsUtils;
import app.etl.params.Logger;
import app.etl.params.SystemUtils;
import ads.analytics.AdReporter;
import autopilot.LegacyAutopilot;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.vallara.AcbAdsProvider;
import net.vallara.autopilot.AutopilotEvent;

public abstract class RewardedAdAdapter extends Ad2 {
    /**
     * Optional and cleared by doRelease; every notify method checks it for null before calling it.
     */
    public RewardedAdListener rewardListener;

    // Ad chance recorded before showing; compared with the chance passed to show
    public String canShowChance;

    public RewardedAdAdapter(AdConfig cfg) {
        super(cfg);
    }

    public abstract void doShow(Activity activity);

    @Override
    public void doRelease() {
        super.doRelease();
        rewardListener = null;
    }

    public void setRewardListener(RewardedAdListener listener) {
        rewardListener = listener;
    }

    /**
     * Shows the ad muted.
     */
    public void show(Activity activity, String chance) {
        showAdWithMute(activity, chance, true);
    }

    /**
     * Runs on the main thread; the impression is logged before doShow, and a fresh session id is
     * created after logging, so the logged impression carries the previous session id. Any
     * exception, including from doShow, is reported as a display failure.
     */
    public void showAdWithMute(final Activity activity, final String chance, final boolean mute) {
        AppExecutors.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setMuted(mute);

                    Map<String, String> params = AdReporter.buildAdParams(getVendorConfig());
                    adChance = chance;
                    showTime = System.currentTimeMillis();
                    params.put("ad_chance", chance);
                    EtlParamsUtils.logAdImpression(requestId, sessionId, chance, getVendorConfig(), requestExtras);

                    showTime = System.currentTimeMillis();
                    sessionId = AppContext.createSessionId();
                    AcbAdsProvider.countImpression();

                    // The chance is compared after the impression is logged, so a mismatch only
                    // raises a debug notice and the ad is still shown.
                    if (!TextUtils.equals(chance, getChance(RewardedAdAdapter.this))) {
                        AdReporter.debugNotify("对激励视频广告，请确保显示之前调用了 logAdCanShow(ad, \"AdChanceName\")！Ad chance ==> " + chance);
                    }

                    doShow(activity);
                } catch (Exception e) {
                    notifyAdDisplayFailed(AdError.create(9, e.getMessage()));
                }
            }
        });
    }

    public static String getChance(RewardedAdAdapter adapter) {
        return adapter.canShowChance;
    }

    @Override
    public boolean equalsAd(Object otherAd) {
        // Rewarded ads count as equal only to themselves, unlike native ads, which compare
        // content.
        return this == otherAd;
    }

    /**
     * Called from showAdWithMute's catch block when any step of showing throws.
     */
    public void notifyAdDisplayFailed(AdError err) {
        if (rewardListener != null) {
            rewardListener.onFailed(err);
        }
        AdReporter.reportShowFailed(getVendorConfig());
    }

    /**
     * Despite its name, it logs the impression callback with the chance stored during show;
     * exceptions are caught and printed.
     */
    public final void reportRequest() {
        try {
            Map<String, String> params = AdReporter.buildAdParams(getVendorConfig());
            params.put("ad_chance", adChance);
            EtlParamsUtils.logAdImpressionCallback(requestId, sessionId, adChance, getVendorConfig(), requestExtras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The vendor check only adds a debug log, and the autopilot click is sent for every vendor.
     * clickTime is set before the click reports that use it.
     */
    public void notifyAdClicked() {
        String vendor = getVendor().getName().toLowerCase(Locale.ENGLISH);
        if (!TextUtils.isEmpty(vendor) && vendor.contains("reward")) {
            Logger.debug("AutopilotAdClick - " + vendor);
        }
        if (rewardListener != null) {
            rewardListener.onRewardedClick();
        }
        SystemUtils.runSafely(new Runnable() {
            @Override
            public void run() {
                LegacyAutopilot.onAdClick(AutopilotEvent.AdType.RewardedVideoAds, getVendor().getName());
            }
        }, "Autopilot");
        HashMap<String, String> params = AdReporter.buildAdParams(getVendorConfig());
        params.put("ad_chance", adChance);
        clickTime = System.currentTimeMillis();
        AdReporter.sendRepeated("ad_click", params, 1);
        EtlParamsUtils.logAdClick(requestId, adChance, sessionId, showTime, getVendorConfig(), requestExtras);
        AcbAdsProvider.countClick();
        AdClickReporter.report(params, getAdMetaInfo(), clickTime);
    }

    public void notifyAdClosed() {
        if (rewardListener != null) {
            rewardListener.onClose();
        }
        Map<String, String> params = AdReporter.buildAdParams(getVendorConfig());
        AdReporter.sendRepeated("ad_close", params, 1);
    }

    /**
     * Logs the impression callback before telling the listener that playback is complete.
     */
    public void notifyAdDisplayed() {
        reportRequest();
        if (rewardListener != null) {
            rewardListener.onComplete();
        }
    }

    /**
     * The amount is drawn once for the listener; the reward logs do not include it.
     */
    public void notifyRewarded() {
        if (rewardListener != null) {
            rewardListener.onRewarded(getRewardAmount());
        }
        Map<String, String> params = AdReporter.buildAdParams(getVendorConfig());
        AdReporter.sendRepeated("ad_reward", params, 1);
        EtlParamsUtils.logAdReward(requestId, adChance, sessionId, showTime, getVendorConfig(), requestExtras);
    }

    /**
     * Equal bounds return that value. Otherwise nextInt gives an offset below max minus min, so
     * with min 10 and max 20 the result is 10 to 19.
     */
    public final int getRewardAmount() {
        int max = getVendorConfig().getRewardedCoinsMax();
        int min = getVendorConfig().getRewardedCoinsMin();
        if (max == min) {
            return max;
        }
        return new Random().nextInt(max - min) + min;
    }

    public interface RewardedAdListener {
        void onFailed(AdError error);

        void onComplete();

        void onRewarded(int i);

        void onRewardedClick();

        void onClose();
    }
}
