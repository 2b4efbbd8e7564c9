package app;

import ads.core.Ad2;
import app.etl.params.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts loaded and shown ads per placement.
 */
public class AdPoolManager {
    public static final AdPoolManager instance = new AdPoolManager();

    public final Map<String, Integer> adCounts = new HashMap<>();

    public static AdPoolManager getInstance() {
        return instance;
    }

    public synchronized void addAds(String placementId, List<? extends Ad2> ads) {
        Integer count = adCounts.get(placementId);
        adCounts.put(placementId, (count == null ? 0 : count) + ads.size());
        Logger.debug("AdPoolManager", placementId + " ads: " + adCounts.get(placementId));
    }
}
