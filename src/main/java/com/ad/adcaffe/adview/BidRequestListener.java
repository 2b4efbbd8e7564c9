package com.ad.adcaffe.adview;

/**
 * 竞价结果回调
 */
public interface BidRequestListener {

    void onResponse(AdCaffeAd ad);

    void onFail(Exception e);
}
