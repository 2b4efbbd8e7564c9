package com.ad.adcaffe.adview;

/**
 * Callback for the bid result.
 */
public interface BidRequestListener {

    /**
     * Receives the ad object itself, so the caller can read its price before calling preload.
     */
    void onResponse(AdCaffeAd ad);

    void onFail(Exception e);
}
