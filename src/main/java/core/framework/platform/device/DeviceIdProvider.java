package core.framework.platform.device;

import android.text.TextUtils;

import app.pet.config.DeviceUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the device id (the customer user id of the SDKs) to listeners once it is known.
 */
public class DeviceIdProvider {

    public interface Listener {
        void onIdChanged(String id, int reason);
    }

    /**
     * The id was already known when the listener was added.
     */
    public static final int REASON_KNOWN = 0;
    /**
     * The id has just been generated.
     */
    public static final int REASON_NEW = 1;

    /**
     * Copy-on-write lets threads add and notify concurrently. A listener added during notification
     * is not reached by the loop already running.
     */
    public static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * A known id is passed to the new listener at once; later ids reach every listener.
     */
    public static void addListener(Listener listener) {
        // The listener is added before the known-id check so no id is missed. It may therefore
        // receive the same id twice, as NEW and as KNOWN.
        listeners.add(listener);
        String id = DeviceUtil.getDeviceId();
        if (!TextUtils.isEmpty(id)) {
            listener.onIdChanged(id, REASON_KNOWN);
        }
    }

    /**
     * No empty or duplicate check is made; every call reaches every listener.
     */
    public static void notifyIdChanged(String id) {
        for (Listener listener : listeners) {
            listener.onIdChanged(id, REASON_NEW);
        }
    }

    /**
     * Source of the id: DeviceUtil.TYPE_PHONE_DEVICE_ID or TYPE_ANDROID_ID, -1 while unknown.
     */
    public static int getDeviceIdType() {
        return DeviceUtil.getDeviceIdType();
    }
}
