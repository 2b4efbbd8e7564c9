/*
 * Lists the ad formats the code distinguishes: banner, interstitial, splash and rewarded video.
 */
package app.ads.util;

/**
 * 广告类型
 */
public enum
        AdType {
    BANNER,
    INTERSTITIAL,
    SPLASH,
    REWARDEDVIDEO;
}
