package com.ad.adcaffe.adview;

/**
 * AdCaffe 广告（开屏、激励视频、原生、横幅、插屏）的标记接口
 */
public interface AdCaffeAd {
}
