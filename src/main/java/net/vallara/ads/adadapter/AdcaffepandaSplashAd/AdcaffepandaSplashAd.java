/*
 * Loads and shows one splash ad through the Adcaffe SDK inside the caller's container, and reports
 * each stage through the notify methods inherited from AbstractSplashAd. onLoad takes the
 * placement id, starts the SDK if it is not yet running, attaches a splash listener, and then asks
 * for a bid. A successful bid starts preload, onLoaded shows the ad in the container, and
 * onDismiss or onTimerFinish report the dismissal. An empty id, a failed bid, a failed load and a
 * no-fill callback each end in notifyFailed.
 */
package net.vallara.ads.adadapter.AdcaffepandaSplashAd;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;

import com.ad.adcaffe.network.AdcaffeSdk;
import ads.core.AbstractSplashAd;
import ads.core.AdConfig;
import app.etl.params.AdError;
import app.etl.params.Logger;

public class AdcaffepandaSplashAd extends AbstractSplashAd {
    public com.ad.adcaffe.adview.splash.SplashAd splashAd;
    public static String TAG = "AdcaffepandaSplashAd";

    public static String getTag() {
        return TAG;
    }

    public AdcaffepandaSplashAd(AdConfig adConfig) {
        super(adConfig);
    }

    @Override
    public void onLoad(Activity activity, final ViewGroup container) {
        // Only the first configured vendor id is used as the placement id.
        String placementId = getVendorConfig().getIds()[0];
        if (TextUtils.isEmpty(placementId)) {
            // A null or empty placement fails with error code 15 before the SDK is touched or any
            // request is made.
            notifyFailed(AdError.create(15));
            return;
        }
        // The SDK is started here if nothing has started it yet, so the splash request below does
        // not depend on the app having started it.
        if (!AdcaffeSdk.isInitialized()) {
            AdcaffeSdk.initialize(activity.getApplication(), null, null);
        }
        splashAd = new com.ad.adcaffe.adview.splash.SplashAd(activity);
        splashAd.setSplashAdListener(new com.ad.adcaffe.adview.splash.SplashAd.SplashAdListener() {
            // The notified flag lets onDismiss and onTimerFinish share one dismissal report, so
            // the second of the two to arrive does nothing. It lives on this listener instance, so
            // each onLoad call starts with it cleared.
            public boolean notified = false;

            @Override
            public void onClick(com.ad.adcaffe.adview.splash.SplashAd ad) {
                Logger.debug(getTag(), "onClick");
                notifyAdClicked(AdcaffepandaSplashAd.this);
            }

            @Override
            public void onDismiss(com.ad.adcaffe.adview.splash.SplashAd ad) {
                Logger.debug(getTag(), "onDismiss button click");
                if (!notified) {
                    notifyAdDissmissed(AdcaffepandaSplashAd.this);
                    notified = true;
                }
            }

            @Override
            public void onFail(Exception e) {
                Logger.debug(getTag(), "onFail");
                // A null exception gives a fixed text; otherwise the message carries both the
                // cause and the message of the exception.
                String error = e == null ? "Adcaffepanda Error null" : "Adcaffepanda Error code " + e.getCause() + " Error msg " + e.getMessage();
                notifyFailed(AdError.create("AdcaffepandaSplash", error));
            }

            @Override
            public void onLoaded(com.ad.adcaffe.adview.splash.SplashAd ad) {
                Logger.debug(getTag(), "onLoaded");
                // The fill is reported before showAd is called, so listeners learn of the match
                // first; the display itself is reported later from onShow.
                notifyAdMatched();
                ad.showAd(container);
            }

            @Override
            public void onNoAdAvailable(com.ad.adcaffe.adview.splash.SplashAd ad) {
                Logger.debug(getTag(), "onNoAdAvailable");
                notifyFailed(AdError.create("AdcaffepandaSplash", "no onNoAdAvailable"));
            }

            @Override
            public void onShow(com.ad.adcaffe.adview.splash.SplashAd ad) {
                Logger.debug(getTag(), "onShow");
                notifyAdDisplayed(AdcaffepandaSplashAd.this);
            }

            @Override
            public void onTimerFinish(com.ad.adcaffe.adview.splash.SplashAd ad) {
                Logger.debug(getTag(), "onTimerFinish");
                if (!notified) {
                    notifyAdDissmissed(AdcaffepandaSplashAd.this);
                    notified = true;
                }
            }
        });


        // The splash listener is already attached at this point, so the load callbacks that follow
        // preload in onResponse have somewhere to go.
        splashAd.requestBid(placementId, new BidRequestListener() {
            @Override
            public void onFail(Exception e) {

                Logger.info(getTag(), "Get bid fail");
                e.printStackTrace();
                // Any bid failure is reported with the same fixed text, and the exception detail
                // only reaches the stack trace output.
                notifyFailed(AdError.create("AdcaffepandaSplash", "Get bid fail"));

            }

            @Override
            public void onResponse(AdCaffeAd ad) {
                Logger.info(getTag(), "Get bid success");
                // Preload runs only after a successful bid, and its outcome comes back through
                // onLoaded, onNoAdAvailable or onFail on the splash listener.
                splashAd.preload();
            }
        });
    }
}
