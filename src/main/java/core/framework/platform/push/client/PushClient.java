package core.framework.platform.push.client;

import android.content.Context;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

/**
 * The app's push client over the Ali cloud push service.
 */
public class PushClient {

    private static final PushClient instance = new PushClient();

    private Context context;

    public static PushClient getInstance() {
        return instance;
    }

    public void init(Context context) {
        // register needs this context; before init it is null.
        this.context = context;
        // Call this before getDeviceToken or PushToken.getToken.
        PushServiceFactory.init(context);
    }

    /**
     * Registers this device with the push service; on success the token is PushToken.getToken().
     */
    public void getDeviceToken(CommonCallback callback) {
        // The result arrives only through the callback.
        PushServiceFactory.getCloudPushService().register(context, callback);
    }
}
