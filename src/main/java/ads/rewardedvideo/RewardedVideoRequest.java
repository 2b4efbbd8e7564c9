/*
 * Loads rewarded-video ads for one placement on a background executor, adds the results to the
 * shared AdPoolManager pool under that placement, then reports to a RequestCallback with the list
 * narrowed to RewardedAdAdapter by RewardedVideoLoader.filterAds. Its controller comes lazily from
 * the RewardedVideoLoader singleton, keyed by context and placementId.
 */
package ads.rewardedvideo;

import ads.config.AdLoader;
import ads.config.PlacementController;
import ads.core.Ad2;
import ads.core.RewardedAdAdapter;
import app.etl.params.AdError;
import app.etl.params.AppExecutors;
import app.testad.TestAdConfig;
import app.testad.TestFullscreenAd;
import app.AdPoolManager;

import java.util.List;

public class RewardedVideoRequest extends AdLoader {

    public RewardedVideoRequest(String key) {
        super(key);
    }

    /**
     * Runs on the shared executor, so the callback fires off the caller's thread. A null cb passes
     * a null LoadListener to load, and the loaded ads are then not cached here.
     */
    public void loadAd(final int count, final RequestCallback cb) {
        AppExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LoadListener c = null;
                if (cb != null) {
                    c = new LoadListener() {
                        @Override
                        public void onReceived(AdLoader adLoader, List<Ad2> ads) {
                            // The pool receives the whole list before the callback sees only the
                            // rewarded subset.
                            AdPoolManager.getInstance().addAds(placementId, ads);
                            cb.onLoaded((RewardedVideoRequest) adLoader, RewardedVideoLoader.getInstance().<RewardedAdAdapter>filterAds(ads));
                        }

                        @Override
                        public void onFinished(AdLoader adLoader, AdError e) {
                            // Every onFinished call reaches the callback as onError, carrying the
                            // AdError that load supplies.
                            cb.onError((RewardedVideoRequest) adLoader, e);
                        }
                    };
                }

                load(count, c);
            }
        });
    }

    @Override
    public Ad2 createTestAd() {
        return new TestFullscreenAd(TestAdConfig.create(placementId));
    }

    @Override
    public synchronized PlacementController getController() {
        // Being synchronized with this null check makes the controller lookup run once per
        // request, even with concurrent callers.
        if (controller == null) {
            controller = RewardedVideoLoader.getInstance().getController(context, placementId);
        }
        return controller;
    }

    public interface RequestCallback {
        void onLoaded(RewardedVideoRequest request, List<RewardedAdAdapter> ads);

        void onError(RewardedVideoRequest request, AdError e);
    }
}
