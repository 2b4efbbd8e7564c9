/*
 * Bridges the base loader's callback to the express LoadListener held by a LoadTask. Received ads
 * are converted with the task's loader before delivery, and the finish error is passed on
 * unchanged.
 */
package ad.express.view;

import ads.config.AdLoader;
import ads.core.Ad2;

import app.etl.params.AdError;

import java.util.List;

public class LoadCallback implements AdLoader.LoadListener {

    public final LoadTask task;

    public LoadCallback(LoadTask task) {
        this.task = task;
    }

    @Override
    public void onFinished(final AdLoader loader, final AdError error) {
        task.listener.onLoadFinished((ExpressAdLoader) loader, error);
    }

    @Override
    public void onReceived(final AdLoader loader, final List<Ad2> ads) {
        task.listener.onAdsLoaded((ExpressAdLoader) loader, ExpressAdLoader.convertAds(task.loader, ads));
    }
}
