/*
 * Interstitial-type AdManager, kept as one lazily created process-wide instance.
 */
package ads.interstitial;

import ads.config.AdManager;
import ads.config.AdType;
import ads.core.Ad2;
import ads.core.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Interstitial placements.
 */
public class InterstitialManager extends AdManager {
    public static InterstitialManager instance;

    public InterstitialManager() {
        super(AdType.INTERSTITIAL);
    }

    public static synchronized InterstitialManager getInstance() {
        if (instance == null) {
            instance = new InterstitialManager();
        }
        return instance;
    }

    @Override
    public <T extends Ad2> List<T> filterAds(List<Ad2> ads) {
        List<T> result = new ArrayList<>();
        for (Ad2 ad : ads) {
            if (ad instanceof InterstitialAd) {
                // Unchecked cast; any ad that is not an InterstitialAd is dropped, so a list of
                // one express and one interstitial ad yields just the interstitial.
                result.add((T) ad);
            }
        }
        return result;
    }
}
