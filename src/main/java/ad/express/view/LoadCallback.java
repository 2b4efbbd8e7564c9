package ad.express.view;

import ads.config.AdLoader;
import ads.core.Ad2;

import app.etl.params.AdError;

import java.util.List;

/**
 * Casts the base loader back to ExpressAdLoader and wraps the raw ads with the task's loader
 * before passing them on.
 */
public class LoadCallback implements AdLoader.AdLoadListener {

    public final LoadTask task;

    public LoadCallback(LoadTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(final AdLoader loader, final AdError error) {
        task.listener.onFailure((ExpressAdLoader) loader, error);
    }

    @Override
    public void onSuccess(final AdLoader loader, final List<Ad2> ads) {
        task.listener.onSuccess((ExpressAdLoader) loader, ExpressAdLoader.convertAds(task.loader, ads));
    }
}
