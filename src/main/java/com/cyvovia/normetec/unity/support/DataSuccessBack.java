package com.cyvovia.normetec.unity.support;

/**
 * Callback for a successful data request.
 */
public interface DataSuccessBack {
    /**
     * Called once the request has succeeded; no data is passed.
     */
    void omSuccessBack();
}
