/*
 * Runs one request for a number of ads from a placement, on the main thread. load resets the
 * request state, then either hands over locally built test ads or takes what the placement
 * controller's pool already holds. It starts the controller loading more only when the pool left
 * some ads missing, and tryFill can be called again to top up from the pool. finish and cancel
 * both set finished, after which tryFill returns 0 and no further callback fires.
 */
package ads.config;

import android.content.Context;

import ads.core.Ad2;
import app.etl.params.AdError;
import app.etl.params.AppContext;
import app.etl.params.AppExecutors;

import java.util.ArrayList;
import java.util.List;

/**
 * One request for a placement: ads come from the pool first, and the controller loads more
 * when it is short. Callbacks run on the main thread: onReceived zero or more times, then
 * onFinished once.
 */
public abstract class AdLoader {
    public final String placementId;
    public final String name;
    public Context context;
    public PlacementController controller;
    public LoadListener listener;
    /**
     * Ads still missing for the current request. tryFill lowers it by each pool batch, and it can
     * go below zero if a batch is bigger than asked.
     */
    public int remaining;
    /**
     * Starts true so tryFill and finish do nothing before the first load; load sets it false.
     */
    public boolean finished = true;
    /**
     * Filled only through recordAd and read by containsAd.
     */
    public final List<Ad2> recordedAds = new ArrayList<>();

    public AdLoader(String placementId) {
        this.placementId = placementId;
        this.name = placementId;
        this.context = AppContext.getContext();
    }

    public abstract PlacementController getController();

    public abstract Ad2 createTestAd();

    public void load(final int count, final LoadListener loadListener) {
        AppExecutors.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The listener and count must be set and finished cleared before anything else,
                // because deliver needs the listener and finish returns early while finished is
                // true.
                listener = loadListener;
                remaining = count;
                finished = false;
                if (AdManager.testMode) {
                    List<Ad2> ads = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        ads.add(createTestAd());
                    }
                    // Test ads cover the whole count at once, so onReceived (skipped for a count
                    // of 0) is followed at once by onFinished with no error.
                    remaining = 0;
                    deliver(ads);
                    finish(null);
                    return;
                }
                PlacementController placementController = getController();
                if (placementController == null) {
                    // no config for this placement
                    finish(AdError.create(3, "no config for " + placementId));
                    return;
                }
                // The controller starts loading only when the pool leaves ads missing. For
                // example, count 3 with 1 pooled ad makes tryFill return 2 and start it, while 3
                // pooled ads finish the request and return 0.
                if (tryFill() > 0) {
                    placementController.startInitiative(context, AdLoader.this);
                }
            }
        });
    }

    /**
     * Tops up the missing ads from the pool and returns how many are still missing.
     */
    public int tryFill() {
        if (finished) {
            return 0;
        }
        List<Ad2> ads = getController().fetchAds(remaining, this, placementId);
        // A batch larger than remaining drives it negative, which the check below still treats as
        // done.
        remaining -= ads.size();
        deliver(ads);
        if (remaining <= 0) {
            finish(null);
        }
        return remaining;
    }

    public final void deliver(List<Ad2> ads) {
        // Empty batches produce no onReceived call, and nothing is sent once finish or cancel has
        // cleared the listener.
        if (!ads.isEmpty() && listener != null) {
            listener.onReceived(this, ads);
        }
    }

    public void notifyFailed(AdError error) {
        finish(error);
    }

    public final void finish(AdError error) {
        if (finished) {
            return;
        }
        // Setting finished and clearing the listener before the callback means a second finish, or
        // a deliver made from inside onFinished, does nothing.
        finished = true;
        LoadListener l = listener;
        listener = null;
        if (l != null) {
            l.onFinished(this, error);
        }
    }

    /**
     * Cancels the request; no callbacks follow.
     */
    public void cancel() {
        // Unlike finish, cancel clears the listener without ever calling onFinished.
        finished = true;
        listener = null;
        if (controller != null) {
            controller.cancelInitiative(this);
        }
    }

    public boolean isDeDuplicate() {
        return true;
    }

    public boolean containsAd(Ad2 ad) {
        // Uses List.contains, so matching goes through the ad's equals, which Ad2 itself does not
        // override.
        return recordedAds.contains(ad);
    }

    public void recordAd(Ad2 ad) {
        recordedAds.add(ad);
    }

    public interface LoadListener {
        void onReceived(AdLoader loader, List<Ad2> ads);

        void onFinished(AdLoader loader, AdError error);
    }
}
