package ads.core;

import app.etl.params.AdError;

/**
 * 出价结果回调
 */
public interface AdLoadListener {
    void onPriceReceived(double price);

    void onPriceFailed(AdError error);
}
