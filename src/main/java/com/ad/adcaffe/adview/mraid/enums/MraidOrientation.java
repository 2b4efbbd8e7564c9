package com.ad.adcaffe.adview.mraid.enums;

/**
 * setOrientationProperties 的 forceOrientation 取值
 */
public enum MraidOrientation {
    PORTRAIT,
    LANDSCAPE,
    NONE
}
