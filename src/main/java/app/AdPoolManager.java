package app;

import ads.core.Ad2;
import app.etl.params.Logger;

import java.util.List;

/**
 * The ads each placement has loaded; they are logged, nothing keeps them.
 */
public class AdPoolManager {
    public static final AdPoolManager instance = new AdPoolManager();

    public static AdPoolManager getInstance() {
        return instance;
    }

    public void addAds(String placementId, List<? extends Ad2> ads) {
        // Only the count is logged. The ads are not kept, so nothing can be read back from here.
        Logger.debug("AdPoolManager", placementId + " ads loaded: " + ads.size());
    }
}
