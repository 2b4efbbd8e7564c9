/*
 * Logs analytics for a splash ad shown over a UnitySupportPlayerActivity and hands control back to
 * that activity when the splash ends. Display sets the activity's isShowingSplashAD; dismissal and
 * failure clear it after asking the activity to reveal the Unity view.
 */
package com.cyvovia.normetec.unity.support;

import android.util.Log;

import app.analytics.event.Analytics;

import ads.core.AbstractSplashAd;
import app.etl.params.AdError;
import ads.listener.AdListener;

public class SplashAdListener implements AdListener {
    public final UnitySupportPlayerActivity activity;
    public final String source;
    /**
     * Wall-clock milliseconds from the caller; splash_ad_duration is the current time minus this
     * value, so it must come from System.currentTimeMillis().
     */
    public final long startTime;

    public SplashAdListener(UnitySupportPlayerActivity activity, String from, long startTime) {
        this.activity = activity;
        this.source = from;
        this.startTime = startTime;
    }
    @Override
    public void onAdClick(AbstractSplashAd ad) {
        // A null ad still fires the event, with -100 in both price fields and the text "null" as
        // the ad id.
        Analytics.trackEvent("splash_click", "source", source, "", ad == null ? -100 : ad.getCpmInfo(), "biding", ad == null ? -100 : ad.getEcpm(), "adid", ad == null ? "null" : ad.getVendorConfig().getAdId());
    }

    @Override
    public void onAdDismissed(AbstractSplashAd ad) {
        // Reveals Unity only if it is already ready and the native flow reached VIEW_STATE_UNITY;
        // removeGdtSplashPluginView then detaches any leftover splash view.
        activity.checkShowUnityView();
        activity.isShowingSplashAD = false;
        activity.removeGdtSplashPluginView();
    }

    @Override
    public void onAdDisplayed(AbstractSplashAd ad) {
        // log splash impression
        Analytics.trackEvent("splash_did_show", "source", source, "", ad == null ? -100 : ad.getCpmInfo(), "biding", ad == null ? -100 : ad.getEcpm(), "splash_ad_duration", System.currentTimeMillis() - startTime, "adid", ad == null ? "null" : ad.getVendorConfig().getAdId());
        activity.isShowingSplashAD = true;
    }

    @Override
    public void onAdFailed(AdError adError) {
        int errorCode = adError != null ? adError.getCode() : 1234;
        String errorMsg = adError != null ? adError.getMessage() : "";
        Analytics.trackEvent("splash_ad_fail", "error_code", errorCode, "error_msg", errorMsg, "splash_ad_duration", System.currentTimeMillis() - startTime);
        Log.e("USPActivity", "Splash ad [code]:" + errorCode + ", [msg]:" + errorMsg);
        activity.checkShowUnityView();
        activity.isShowingSplashAD = false;
    }
}
