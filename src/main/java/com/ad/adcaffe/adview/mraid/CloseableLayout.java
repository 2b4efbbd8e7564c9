package com.ad.adcaffe.adview.mraid;

/**
 * Ad container that can be closed.
 */
public class CloseableLayout {

    /**
     * Position of the close button in a resize command (customClosePosition).
     */
    public enum ClosePosition {
        /**
         * Each name gives where the close button sits within the ad.
         */
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        CENTER,
        BOTTOM_LEFT,
        BOTTOM_CENTER,
        BOTTOM_RIGHT
    }
}
