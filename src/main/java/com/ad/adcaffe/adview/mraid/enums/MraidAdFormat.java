package com.ad.adcaffe.adview.mraid.enums;

/**
 * Size type of an MRAID ad.
 */
public enum MraidAdFormat {
    /**
     * Declaration order fixes ordinal(), so add new formats at the end.
     */
    MRAID_BANNER,
    MRAID_LARGE_BANNER,
    MRAID_INTERSTITIAL
}
