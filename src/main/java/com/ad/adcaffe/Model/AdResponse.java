/*
 * Holds a bid response id and its list of per-placement results, exposed through plain getters.
 */
package com.ad.adcaffe.Model;

import java.util.List;

/**
 * Bid response.
 */
public class AdResponse {

    public String id;
    public List<ResponseImp> imp;

    public String getId() {
        return id;
    }

    public List<ResponseImp> getImp() {
        return imp;
    }
}
