package com.alibaba.sdk.android.push;

import android.content.Context;

/**
 * Stand-in for the Alibaba Cloud push SDK's push service: registration of this device and its
 * tags. The real service talks to the push cloud; here the device id and tags stay local.
 */
public interface CloudPushService {

    void register(Context context, CommonCallback callback);

    String getDeviceId();

    void bindTag(int target, String[] tags, String alias, CommonCallback callback);
}
