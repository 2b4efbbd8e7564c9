package com.ad.adcaffe.adview.mraid;

/**
 * 可关闭的广告容器
 */
public class CloseableLayout {

    /**
     * resize 命令中关闭按钮的位置（customClosePosition）
     */
    public enum ClosePosition {
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        CENTER,
        BOTTOM_LEFT,
        BOTTOM_CENTER,
        BOTTOM_RIGHT
    }
}
