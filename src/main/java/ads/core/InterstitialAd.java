/*
 * Base of full-screen ads. show runs the subclass's doShow on the main thread, and the subclass
 * reports each event through the notify methods. Those methods log the event to analytics and the
 * impression or click counters before telling the Listener.
 */
package ads.core;

import android.app.Activity;

import d.a.e.d.session.AdClickReporter;
import app.etl.params.AdError;
import app.etl.params.AppContext;
import app.etl.params.AppExecutors;
import app.etl.params.EtlParamsUtils;
import ads.analytics.AdReporter;

import java.util.HashMap;
import java.util.Map;

import net.vallara.AcbAdsProvider;

/**
 * Base class of interstitial ads: subclasses implement doShow and call notify* on show, click,
 * close and failure.
 */
public abstract class InterstitialAd extends Ad2 {
    public Listener listener;

    public InterstitialAd(AdConfig cfg) {
        super(cfg);
    }

    public abstract void doShow(Activity activity);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(final Activity activity, final String chance) {
        AppExecutors.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The chance is stored before doShow because the impression and click logs read
                // it.
                adChance = chance;
                try {
                    doShow(activity);
                } catch (Exception e) {
                    // An exception thrown from doShow is reported as a display failure with code 9
                    // instead of escaping the main-thread task.
                    notifyAdDisplayFailed(AdError.create(9, e.getMessage()));
                }
            }
        });
    }

    public void notifyAdDisplayed() {
        // showTime is passed to the click log later, and the session id is refreshed at display
        // time.
        showTime = System.currentTimeMillis();
        sessionId = AppContext.getSessionId();
        EtlParamsUtils.logAdImpression(requestId, sessionId, adChance, getVendorConfig(), requestExtras);
        AcbAdsProvider.countImpression();
        if (listener != null) {
            listener.onAdShown();
        }
    }

    public void notifyAdClicked() {
        HashMap<String, String> params = AdReporter.buildAdParams(getVendorConfig());
        // A click is logged to the event reporter, the per-ad click log, the provider click count
        // and the click reporter before the listener hears of it.
        params.put("ad_chance", adChance);
        clickTime = System.currentTimeMillis();
        AdReporter.sendRepeated("ad_click", params, 1);
        EtlParamsUtils.logAdClick(requestId, adChance, sessionId, showTime, getVendorConfig(), requestExtras);
        AcbAdsProvider.countClick();
        AdClickReporter.report(params, getAdMetaInfo(), clickTime);
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public void notifyAdClosed() {
        Map<String, String> params = AdReporter.buildAdParams(getVendorConfig());
        AdReporter.sendRepeated("ad_close", params, 1);
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    public void notifyAdDisplayFailed(AdError error) {
        AdReporter.reportShowFailed(getVendorConfig());
        if (listener != null) {
            listener.onAdFailed(error);
        }
    }

    @Override
    public void doRelease() {
        super.doRelease();
        // With the listener dropped, notify calls after release still log but tell no one.
        listener = null;
    }

    public interface Listener {
        void onAdShown();

        void onAdClicked();

        void onAdClosed();

        void onAdFailed(AdError error);
    }
}
