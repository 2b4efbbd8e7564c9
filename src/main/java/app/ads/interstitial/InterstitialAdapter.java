/*
 * Adapts an InterstitialView to the InterstitialAd base class, forwarding the view's show, click
 * and dismiss callbacks to the base notify methods and leaving the load, no-ad and failure
 * callbacks empty. doShow displays the ad only when the view reports it loaded.
 */
package app.ads.interstitial;

import android.app.Activity;

import com.ad.adcaffe.adview.interstitial.InterstitialView;

import ads.core.AdConfig;
import ads.core.InterstitialAd;
import app.etl.params.AdError;
import app.etl.params.Logger;

public class InterstitialAdapter extends InterstitialAd {

    public InterstitialView interstitialView;

    /**
     * The view must be non-null. The listener field initializer runs right after super returns and
     * before this body, so a non-null listener is registered.
     */
    public InterstitialAdapter(AdConfig adConfig, InterstitialView interstitialView) {
        super(adConfig);
        this.interstitialView = interstitialView;
        this.interstitialView.setInterstitialAdListener(listener);
    }

    public InterstitialView.InterstitialAdListener listener = new InterstitialView.InterstitialAdListener() {
        @Override
        public void onLoaded(InterstitialView interstitialView) {

        }

        @Override
        public void onNoAdAvailable(InterstitialView interstitialView) {

        }

        @Override
        public void onShow(InterstitialView interstitialView) {
            notifyAdDisplayed();
        }

        @Override
        public void onClick(InterstitialView interstitialView) {
            notifyAdClicked();
        }

        @Override
        public void onDismiss(InterstitialView interstitialView) {
            notifyAdClosed();
        }

        @Override
        public void onFail(Exception e) {

        }
    };

    @Override
    public void doShow(Activity activity) {
        Logger.info("AcbAdcaffepandaNativeAd", "show(), interstitialView = " + interstitialView);
        if (interstitialView == null) {
            return;
        }
        Logger.info("AcbAdcaffepandaNativeAd", "showAd(), interstitialAd.isLoaded() = " + interstitialView.isAdLoaded());
        // A view that is not yet loaded is skipped silently; only a thrown error reports a display
        // failure.
        try {
            if (interstitialView.isAdLoaded()) {
                interstitialView.showAd();
            }
        } catch (Throwable error) {
            error.printStackTrace();
            notifyAdDisplayFailed(AdError.create(9));
        }
    }
}
