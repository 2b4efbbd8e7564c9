/*
 * Base for splash ads: a vendor class is built by reflection, then loaded behind network checks
 * and a timeout, and it reports its lifecycle to analytics and an AdListener. After loadAd calls
 * the subclass's onLoad, the subclass reports through notifyAdLoadFinished, notifyAdDisplayed or
 * notifyFailed. The finished flag lets the first of these win, so a later timeout is dropped. The
 * failed flag silences later clicks and dismissals, and the stored load times and adStatus feed
 * getETLVendor.
 */
package ads.core;

import android.app.Activity;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;

import app.etl.params.AdError;
import app.etl.params.AppContext;
import app.etl.params.EtlParamsUtils;
import app.etl.params.Logger;
import app.etl.params.Metric;

import app.task2.DelayedRunnable;

import ads.analytics.AdReporter;
import ads.config.NetworkUtils;
import app.sdk.core.config.values.AppFacade;
import ads.listener.AdListener;
import d.a.e.d.session.AdClickReporter;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import net.vallara.AcbAdsProvider;

public abstract class AbstractSplashAd extends Ad2 {

    /**
     * Calls the vendor class's public constructor that takes an AdConfig. A null config gives
     * null, and any Throwable on the way, such as a null class or a missing constructor, is
     * printed and also gives null.
     */
    public static AbstractSplashAd createAcbSplashAd(AdConfig the_config) {
        if (null == the_config) {
            return null;
        }

        String vendorName = the_config.getVendorName();
        Class<?> cls = AdClassResolver.getAdClass(vendorName);

        Throwable error = null;
        try {
            Constructor<?> constructor = cls.getConstructor(AdConfig.class);
            return (AbstractSplashAd) constructor.newInstance(the_config);
        } catch (Throwable t) {
            error = t;
        }
        try {
            error.printStackTrace();
        } catch (Throwable t) {
        }

        return null;
    }

    /**
     * Builds the key stored in adStatus on failure and cuts it to 50 characters; for example, code
     * 3 with message abc gives 3#abc.
     */
    public final String toErrorKey(AdError error) {
        String key = "" + error.getCode() + "#" + error.getMessage();
        // 保证不超过规定长度
        if (key.length() > 50) {
            key = key.substring(0, 50);
        }
        return key;
    }

    @Override
    public void doRelease() {
        super.doRelease();
        listener = null;
    }

    @Override
    public boolean equalsAd(Object other) {
        return this == other;
    }

    public String getAdDesc() {
        return adDesc;
    }

    public String getAdTitle() {
        return adTitle;
    }

    /**
     * Timing and adStatus are added only when loadStartTime, set in loadAd, and loadEndTime, set
     * on display or failure, are both nonzero.
     */
    public Metric getETLVendor() {
        Metric.Builder builder = Metric.newBuilder();
        Pair<String, String> categoryPair = AdClassResolver.resolve(getVendorConfig().getVendorName());
        builder.setKey(categoryPair.first);
        builder.setLabel(categoryPair.second);
        builder.setUnit(getVendorConfig().joinIds());
        builder.setWeight(getVendorConfig().getMaxPrice());
        if (loadStartTime != 0 && loadEndTime != 0) {
            builder.setSampleCount(loadStartTime);
            builder.setSampleSum(loadEndTime);
            builder.setDisplayUnit(adStatus);
        }
        return builder.build();
    }

    /**
     * 6000 ms is the default passed to AppFacade, and the result sets the delay of the timeout
     * failure armed in loadAd.
     */
    public int getLoadTimeout() {
        int timeout = AppFacade.resolveInt(6000, new String[]{});
        return timeout;
    }

    /**
     * The listener is set first so that the early failures reach it. No connection, or a missing
     * or forbidden network type, ends in notifyFailed without onLoad being called.
     */
    public void loadAd(final Activity activity, final ViewGroup viewGroup, AdListener adListener) {
        final AbstractSplashAd ad = AbstractSplashAd.this;
        Logger.debug(ad.config.describe() + "   loadad");
        ad.listener = adListener;

        int error = 0;
        if (!NetworkUtils.isNetworkConnected()) {
            // no network connection
            error = 12;
        } else {
            NetworkInfo info = NetworkUtils.getActiveNetwork();
            if (info == null || !ad.config.canLoadOnNetwork(info.getType())) {
                // current network type is not allowed for this vendor
                error = 13;
            } else {
                // Armed before onLoad so that a vendor that never answers still fails after
                // getLoadTimeout ms; any terminal notify cancels it.
                timeoutTimer = new DelayedRunnable();
                timeoutTimer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // load timed out
                        notifyFailed(AdError.create(19));
                    }
                }, getLoadTimeout());
                try {
                    HashMap<String, String> params = AdReporter.buildAdParams(ad.config);
                    params.put("ad_type", ad.config.getSettingsKey());
                    ad.loadStartTime = System.currentTimeMillis();
                    ad.onLoad(activity, viewGroup);
                } catch (Exception e) {
                    // A synchronous exception from onLoad fails the load with code 9 and the stack
                    // trace as the message.
                    ad.notifyFailed(AdError.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                }
                // Skips the shared failure call below, which only the 12 and 13 branches reach.
                return;
            }

        }

        ad.notifyFailed(AdError.create(error));
    }

    public abstract void onLoad(final Activity context, final ViewGroup viewGroup);

    /**
     * Ignored after a failure; the click is logged with the displayTime and sessionId saved by
     * notifyAdDisplayed.
     */
    public void notifyAdClicked(AbstractSplashAd imageInterstitialAd) {
        if (failed)
            return;
        Logger.debug(config.describe() + "   AdClicked  ");
        HashMap<String, String> bundle = AdReporter.buildAdParams(config);
        clickTime = System.currentTimeMillis();
        bundle.put("ad_type", getVendorConfig().getSettingsKey());
        EtlParamsUtils.logAdClick(placementId, adChance, sessionId,
                displayTime, getVendorConfig(), adPosition);
        AcbAdsProvider.countClick();
        AdClickReporter.report(bundle, getAdMetaInfo(), clickTime);
        if (listener != null) {
            listener.onAdClick(imageInterstitialAd);
        }
    }

    /**
     * Not skipped for a failed ad, and the logging, counting and listener call repeat on every
     * call. Only the finishing step after them runs once; it cancels the timer so a pending
     * timeout cannot fail an ad that was shown.
     */
    public void notifyAdDisplayed(final AbstractSplashAd imageInterstitialAd) {
        Logger.debug(config.describe() + "   AdDisplayed  ");
        displayTime = System.currentTimeMillis();
        HashMap<String, String> bundle = AdReporter.buildAdParams(config);
        bundle.put("ad_type", config.getSettingsKey());
        sessionId = AppContext.getSessionId();
        EtlParamsUtils.logAdImpression(placementId, sessionId, adChance, getVendorConfig(), adPosition);
        loadEndTime = System.currentTimeMillis();
        displayTime = System.currentTimeMillis();
        EtlParamsUtils.logAdImpressionCallback(placementId, sessionId, adChance, getVendorConfig(), adPosition);
        AcbAdsProvider.countImpression();
        if (listener != null) {
            listener.onAdDisplayed(imageInterstitialAd);
        }

        if (finished)
            return;
        finished = true;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

    }

    public void notifyAdDissmissed(AbstractSplashAd imageInterstitialAd) {
        if (failed)
            return;
        Logger.debug(config.describe() + "   AdDissmissed  ");
        if (listener != null) {
            listener.onAdDismissed(imageInterstitialAd);
        }
    }

    /**
     * After this, notifyFailed returns at once, so the timeout and any later vendor error are
     * ignored.
     */
    public void notifyAdLoadFinished() {
        if (finished) return;
        finished = true;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * getETLVendor reports this status as the display unit unless a failure later overwrites
     * adStatus.
     */
    public void notifyAdMatched() {
        adStatus = "match";
    }

    /**
     * Runs at most once, and not after another terminal notify. It sets failed, stops the timer
     * and records the end time and error key before telling the listener.
     */
    public void notifyFailed(AdError adError) {
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.failed = true;
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }

        Logger.debug(config.describe() + ", failed:  " + adError);
        HashMap<String, String> bundle = AdReporter.buildAdParams(config);
        bundle.put("ad_type", config.getSettingsKey());
        loadEndTime = System.currentTimeMillis();
        adStatus = toErrorKey(adError);
        if (listener != null) {
            listener.onAdFailed(adError);
        }
    }

    public void setAdChance(String adChance) {
        this.adChance = adChance;
    }

    public void setAdDesc(String adDesc) {
        this.adDesc = adDesc;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public boolean failed;
    public boolean finished;

    public String adStatus = "default";

    public long loadStartTime;
    public long loadEndTime;
    public AdListener listener;
    public DelayedRunnable timeoutTimer;

    public String adTitle;
    public String adDesc;

    public AbstractSplashAd(AdConfig config) {
        super(config);

    }

}
