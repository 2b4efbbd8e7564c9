/*
 * Holds the requested width and height for a native ad's icon and for its main image, all set once
 * through the constructor. Only the image size has getters.
 */
package com.ad.adcaffe.adview.native_ad;

/**
 * Sizes of the native ad icon and image.
 */
public class NativeAdAdapter {

    public int iconWidth;
    public int iconHeight;
    public int materialWidth;
    public int materialHeight;

    public NativeAdAdapter(int iconWidth, int iconHeight, int materialWidth, int materialHeight) {
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.materialWidth = materialWidth;
        this.materialHeight = materialHeight;
    }

    public int getMaterialWidth() {
        return materialWidth;
    }

    public int getMaterialHeight() {
        return materialHeight;
    }
}
