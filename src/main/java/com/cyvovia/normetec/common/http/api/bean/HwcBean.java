package com.cyvovia.normetec.common.http.api.bean;

/**
 * Answer of the store attribution report (POST hwc/).
 */
public class HwcBean {
    /**
     * Public fields named exactly as the JSON keys ret and msg.
     */
    public int ret;
    public String msg;
}
