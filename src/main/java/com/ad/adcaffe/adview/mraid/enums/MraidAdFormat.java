package com.ad.adcaffe.adview.mraid.enums;

/**
 * MRAID 广告的尺寸类型
 */
public enum MraidAdFormat {
    MRAID_BANNER,
    MRAID_LARGE_BANNER,
    MRAID_INTERSTITIAL
}
