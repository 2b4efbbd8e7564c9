package com.ad.adcaffe.adview;

/**
 * Marker interface of AdCaffe ads (splash, rewarded video, native, banner, interstitial).
 */
public interface AdCaffeAd {
}
