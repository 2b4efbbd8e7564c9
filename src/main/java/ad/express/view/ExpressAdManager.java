/*
 * Singleton manager for express ads. getInstance creates the single instance on its first call,
 * createLoader returns a new ExpressAdLoader for each placement, and test ads are TestImageAd
 * objects built from the placement's test config.
 */
package ad.express.view;

import ads.config.AdManager;
import ads.config.AdType;
import ads.core.Ad2;

import app.testad.TestAdConfig;
import app.testad.TestImageAd;

import java.util.ArrayList;
import java.util.List;

public class ExpressAdManager extends AdManager {
    
    public static ExpressAdManager instance;
    public boolean enabled;


    public ExpressAdManager() {
        super(AdType.EXPRESS);
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized ExpressAdManager getInstance() {
        if (instance == null) {
            instance = new ExpressAdManager();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ExpressAdLoader createLoader(String placementId) {
        return new ExpressAdLoader(placementId);
    }

    @Override
    public Ad2 createTestAd(String placementId) {
        return new TestImageAd(TestAdConfig.create(placementId));
    }

    @Override
    public <T extends Ad2> List<T> filterAds(List<Ad2> list) {
        List<T> ads = new ArrayList<>();
        return ads;
    }
}
