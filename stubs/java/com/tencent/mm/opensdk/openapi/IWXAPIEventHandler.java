package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat OpenSDK: receives what WeChat sends back to the app's entry activity.
 */
public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
