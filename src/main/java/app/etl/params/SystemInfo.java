package app.etl.params;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The app's version and the device, as reported with ad requests and ETL events.
 */
public class SystemInfo {

    private static PackageInfo getPackageInfo() {
        Context context = AppContext.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Turned into an unchecked exception, so callers need no catch when looking up the
            // app's own package.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Version code as a string.
     */
    public static String getVersionCode() {
        return String.valueOf(getPackageInfo().versionCode);
    }

    public static String getVersionName() {
        // Null when the manifest sets no version name.
        return getPackageInfo().versionName;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
