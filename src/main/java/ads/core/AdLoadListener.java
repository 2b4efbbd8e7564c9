package ads.core;

import app.etl.params.AdError;

/**
 * Callback for the bid result.
 */
public interface AdLoadListener {
    /**
     * The adapter calls one of these at most once per bid, on the main thread.
     */
    void onPriceReceived(double price);

    void onPriceFailed(AdError error);
}
