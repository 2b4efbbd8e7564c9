package core.framework.platform.push;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

/**
 * The push token of this device: the push service's device id, null before registration.
 */
public class PushToken {

    public static String getToken() {
        // The token is read on each call; nothing is cached here.
        return PushServiceFactory.getCloudPushService().getDeviceId();
    }
}
