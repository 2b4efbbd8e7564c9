/*
 * Runnable queued by ExpressAdLoader.loadAds that starts the inherited load for count ads off the
 * caller's thread. Without a listener it passes a null callback, so results go unreported.
 */
package ad.express.view;

import ads.config.AdLoader;

public class LoadTask implements Runnable {

    public final ExpressAdLoader loader;
    public final ExpressAdLoader.LoadListener listener;
    public final int count;

    public LoadTask(ExpressAdLoader loader, ExpressAdLoader.LoadListener listener, int count) {
        this.loader = loader;
        this.listener = listener;
        this.count = count;
    }

    @Override
    public void run() {
        AdLoader.LoadListener callback = null;
        if (listener != null) {
            callback = new LoadCallback(this);
        }
        loader.load(count, callback);
    }
}
