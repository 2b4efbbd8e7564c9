package com.ad.adcaffe.Model;

import java.util.List;

/**
 * 竞价响应中一个广告位的广告
 */
public class ResponseImp {

    public String placementid;
    public List<Ad> ads;

    public String getPlacementid() {
        return placementid;
    }

    public List<Ad> getAds() {
        return ads;
    }
}
