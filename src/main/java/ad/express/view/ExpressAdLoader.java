/*
 * Loads ads for one placement and hands them to callers as express ads. loadAds queues a LoadTask,
 * which runs the inherited load. LoadCallback then passes the results through convertAds and
 * wrapAds before they reach the caller's LoadListener. The placement controller comes from the
 * ExpressAdManager singleton and is fetched once, then kept.
 */
package ad.express.view;

import ads.config.AdLoader;
import ads.config.AdPlacementConfig;
import ads.config.PlacementController;
import ads.core.Ad2;
import ads.core.ExpressAd;
import ads.core.NativeAdAdapter2;

import app.etl.params.AdError;
import app.etl.params.AppExecutors;
import app.nativead.NativeAdView;
import app.testad.TestAdConfig;
import app.testad.TestImageAd;

import java.util.ArrayList;
import java.util.List;

public class ExpressAdLoader extends AdLoader {

    public ExpressAdLoader(String placementId) {
        super(placementId);
    }

    @Override
    public Ad2 createTestAd() {
        return new TestImageAd(TestAdConfig.create(placementId));
    }

    @Override
    public synchronized PlacementController getController() {
        // The controller is built on the first call and reused after that; the method is
        // synchronized so concurrent first callers share one controller.
        if (controller == null) {
            controller = ExpressAdManager.getInstance().getController(context, placementId);
        }
        return controller;
    }

    public static ExpressAd createAd(Ad2 ad2, AdPlacementConfig placementConfig) {

        // An ExpressAd is returned unchanged, and a NativeAdAdapter2 is wrapped in a NativeAdView
        // with the placement config. Null or any other type yields null.
        if (ad2 != null) {
            if (ad2 instanceof ExpressAd) {
                return (ExpressAd) ad2;
            }
            if (ad2 instanceof NativeAdAdapter2) {
                return new NativeAdView((NativeAdAdapter2) ad2, placementConfig);
            }
        }
        return null;
    }

    public static List convertAds(ExpressAdLoader loader, List list) {
        return loader.wrapAds(list);
    }

    public void loadAds(int count, LoadListener listener) {
        AppExecutors.getInstance().execute(new LoadTask(this, listener, count));
    }

    public final List<ExpressAd> wrapAds(List<Ad2> ads) {
        List<ExpressAd> result = new ArrayList<>();
        for (Ad2 ad2 : ads) {
            // Null inputs are skipped, but an ad that createAd cannot convert still adds a null,
            // so the result is never longer than the input.
            if (ad2 != null) {
                result.add(createAd(ad2, getController().getPlacement()));
            }
        }
        return result;
    }

    public interface LoadListener {
        void onAdsLoaded(ExpressAdLoader loader, List<ExpressAd> ads);

        void onLoadFinished(ExpressAdLoader loader, AdError error);
    }
}
