/*
 * Fetches the Google advertising ID through the Play services client, refusing to run on the main
 * thread. It also offers an asynchronous request that reports only a non-empty result.
 */
package app.autopilot.userdata;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.autopilot.config.TaskExecutor;
import app.topic.resource.AutopilotPrefs;
import app.topic.resource.DebugHelper;

/**
 * Google Ad Id
 */
public class AdIdUtils {

    public interface AdIdCallback {
        void onAdIdReceived(String adId);
    }

    public static String getAdId(Context context) {
        String adId = getGoogleAdId(context);
        return adId;
    }

    /**
     * Posts the lookup to TaskExecutor's concurrent queue. The callback fires only for a non-empty
     * ID, so after a failure or an empty result it is never called.
     */
    public static void requestGoogleAdId(final Context context, final AdIdCallback callback) {
        TaskExecutor.postConcurrent(new Runnable() {
            @Override
            public void run() {
                String adId = getAdId(context);

                if (!TextUtils.isEmpty(adId) && callback != null) {
                    callback.onAdIdReceived(adId);
                }
            }
        });
    }

    /**
     * 在工作线程中获取 Google Ad id，主线程中返回空串
     */
    @WorkerThread
    public static String getGoogleAdId(Context context) {
        // On the main thread this reports through DebugHelper and returns an empty string without
        // touching the client.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            DebugHelper.fail(context, "err : getGoogleAdId in the mainThread");
            return "";
        }
        String adId = "";
        // Any Throwable from the client is swallowed, leaving the empty string as the result.
        try {
            AdvertisingIdClient.Info adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
            adId = adIdInfo != null ? adIdInfo.getId() : "";
            if (TextUtils.isEmpty(adId)) {
                adId = "";
            }
        } catch (Throwable ignored) {

        }
        return adId;
    }

    /**
     * Reads the ID kept in AutopilotPrefs instead of querying the client.
     */
    public static String getDeviceIdentifier(Context context) {
        return AutopilotPrefs.getGoogleAdId(context);
    }

}
