package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Alibaba Cloud push SDK's entry point (the SDK and its push cloud can't be had
 * here). The service it hands out registers the device locally: the device id is made once and
 * kept in the app's preferences, and bound tags are kept with it.
 */
public class PushServiceFactory {

    private static Context appContext;
    private static final LocalPushService service = new LocalPushService();

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }

    static class LocalPushService implements CloudPushService {

        private String deviceId;
        final Set<String> tags = new HashSet<>();

        @Override
        public void register(Context context, CommonCallback callback) {
            SharedPreferences prefs = context.getSharedPreferences("ali_push_standin", Context.MODE_PRIVATE);
            deviceId = prefs.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("device_id", deviceId).apply();
            }
            // the SDK answers later, from its registration round trip
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(deviceId));
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
            if (deviceId == null) {
                callback.onFailed("-1", "device not registered");
                return;
            }
            this.tags.addAll(Arrays.asList(tags));
            callback.onSuccess("bind tags " + Arrays.toString(tags));
        }
    }
}
