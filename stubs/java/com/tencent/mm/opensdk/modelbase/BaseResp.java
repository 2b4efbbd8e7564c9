package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat OpenSDK: WeChat's answer to a request; errCode 0 (ErrCode.ERR_OK) means
 * success.
 */
public class BaseResp {
    public int errCode;
    public String errStr;

    public interface ErrCode {
        /**
         * Only ERR_OK here; the real SDK also names failure codes.
         */
        int ERR_OK = 0;
    }
}
