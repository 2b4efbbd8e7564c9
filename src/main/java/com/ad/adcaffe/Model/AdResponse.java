package com.ad.adcaffe.Model;

import java.util.List;

/**
 * 竞价响应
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
