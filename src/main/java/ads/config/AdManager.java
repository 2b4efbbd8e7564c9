/*
 * Keeps one PlacementController per placement of a single ad type, built on first use from the
 * placement's remote config values. preload and synchronous fetch requests go through that
 * controller. The static testMode flag, also read by the request loader, switches fetch to test
 * ads from createTestAd. Every fetch result is narrowed to the manager's own ad class by
 * filterAds.
 */
package ads.config;

import android.content.Context;

import ads.analytics.AdReporter;
import ads.core.Ad2;
import app.etl.params.AppContext;
import app.sdk.core.config.values.AppFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Placements of one ad type (native, express, interstitial, rewarded video), one controller each.
 */
public abstract class AdManager {
    // test mode: requests get local test ads directly
    public static boolean testMode;

    public final AdType adType;
    /**
     * Guarded by getController's lock. Placements whose config is missing are not stored, so their
     * lookup is retried on every call.
     */
    public final Map<String, PlacementController> controllers = new HashMap<>();

    public AdManager(AdType adType) {
        this.adType = adType;
    }

    public Ad2 createTestAd(String placementId) {
        return null;
    }

    public abstract <T extends Ad2> List<T> filterAds(List<Ad2> ads);

    /**
     * Returns null when the placement has no config.
     */
    public synchronized PlacementController getController(Context context, String placementId) {
        PlacementController controller = controllers.get(placementId);
        if (controller == null) {
            AdPlacementConfig config = AdPlacementConfig.fromMap(adType.getTypeTag(), placementId,
                    AppFacade.getValues(adType.getConfigKey(), placementId));
            if (config == null) {
                return null;
            }
            controller = new PlacementController(context, config);
            controllers.put(placementId, controller);
        }
        return controller;
    }

    public void preload(int count, String placementId) {
        PlacementController controller = getController(AppContext.getContext(), placementId);
        if (controller != null) {
            controller.preload(AppContext.getContext(), count);
        }
    }

    public <T extends Ad2> List<T> fetch(String placementId, int count) {
        List<Ad2> ads = new ArrayList<>();
        if (testMode) {
            Ad2 testAd;
            // Stops at count or at the first null test ad. The base createTestAd always returns
            // null, so test mode gives an empty list unless a subclass overrides it.
            for (int i = 0; i < count && (testAd = createTestAd(placementId)) != null; i++) {
                ads.add(testAd);
            }
        } else {
            PlacementController controller = getController(AppContext.getContext(), placementId);
            // A placement with no config leaves the list empty.
            if (controller != null) {
                ads = controller.fetchAds(count, null, placementId);
            }
        }
        // Filtering runs on both paths, so ads of another class are dropped even in test mode.
        return filterAds(ads);
    }

    /**
     * Logs an ad chance for the placement.
     */
    public void report(int count, String placementId) {
        Map<String, String> params = new HashMap<>();
        params.put("placement_name", placementId);
        AdReporter.sendRepeated("ad_chance", params, count);
    }
}
