package com.alibaba.sdk.android.push;

/**
 * Stand-in for the Alibaba Cloud push SDK's result callback (the SDK can't be had here).
 */
public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
