package com.ad.adcaffe.Model;

import java.util.List;

/**
 * The ad for one placement in a bid response.
 */
public class ResponseImp {

    public String placementid;
    /**
     * Gson leaves this null when the key is absent, so check it before indexing.
     */
    public List<Ad> ads;

    public String getPlacementid() {
        return placementid;
    }

    public List<Ad> getAds() {
        return ads;
    }
}
