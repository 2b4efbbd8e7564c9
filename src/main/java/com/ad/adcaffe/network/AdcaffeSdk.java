/*
 * Starts the AdCaffe SDK by passing a context and publisher id to AdCaffeManager.init;
 * isInitialized reads back AdCaffeManager.mInstance.
 */
package com.ad.adcaffe.network;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import app.adtrack.LogConfig;

/**
 * AdCaffe SDK 启动入口（各适配器通过它初始化 AdCaffeManager）
 */
public class AdcaffeSdk {

    /**
     * 初始化 SDK，完成后在 handler 上执行 done
     */
    public static void initialize(Application application, Runnable done, Handler handler) {
        // LogConfig.logPrefix is passed as the publisher id.
        init(application, LogConfig.logPrefix);
        // done is posted rather than run inline, so it runs later on the handler's thread; with a
        // null done the handler is never used.
        if (done != null) {
            handler.post(done);
        }
    }

    public static void init(Context context, String publisherId) {
        AdCaffeManager.init(context, publisherId);
    }

    public static boolean isInitialized() {
        return AdCaffeManager.mInstance != null;
    }
}
