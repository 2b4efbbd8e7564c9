/*
 * Callbacks an ad reports through: click, display and dismissal carry the ad, failure an AdError.
 */
package ads.listener;

import ads.core.AbstractSplashAd;
import app.etl.params.AdError;

public interface AdListener {
    void onAdClick(AbstractSplashAd ad);
    void onAdDisplayed(AbstractSplashAd ad);
    void onAdDismissed(AbstractSplashAd ad);
    void onAdFailed(AdError error);

}
