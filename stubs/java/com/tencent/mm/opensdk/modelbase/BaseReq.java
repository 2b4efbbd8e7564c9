package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which can't be had here: a request
 * from the app to WeChat.
 */
public abstract class BaseReq {
    public abstract int getType();
}
