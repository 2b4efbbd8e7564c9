package app.sdk.device.info;

import android.content.Context;
import android.os.Build;

import app.pet.config.DeviceUtil;

import java.util.Locale;

/**
 * Device facts sent with ad requests.
 */
public class DeviceInfo {

    /**
     * The phone's device id, or the Android id where that cannot be read.
     */
    public static String getDeviceId(Context context) {
        // The context is not used. The id comes from DeviceUtil, which reads through the
        // application context.
        return DeviceUtil.getDeviceIdOrAndroidId();
    }

    public static String getCountry() {
        // Taken from the default locale, not from the SIM or network, and may be empty.
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
