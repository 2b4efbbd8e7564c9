package com.ad.adcaffe.adview.mraid.enums;

/**
 * Values of forceOrientation in setOrientationProperties.
 */
public enum MraidOrientation {
    PORTRAIT,
    LANDSCAPE,
    /**
     * NONE forces no orientation, following MRAID forceOrientation "none".
     */
    NONE
}
