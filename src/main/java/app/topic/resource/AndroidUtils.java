/*
 * Static helpers for build flags, permission-guarded broadcasts, connectivity and locale, each
 * reading from the given Context or the JVM defaults.
 */
package app.topic.resource;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;

import ads.config.NetworkUtils;

import app.security.PermissionNames;

import java.util.Locale;

public class AndroidUtils {

    public static boolean isDebuggable(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the app's ApplicationInfo flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Only receivers holding the framework permission, that is this app's own, get the broadcast.
     */
    public static void sendBroadcastSafely(Context context, Intent intent) {
        context.sendBroadcast(intent, getBroadcastPermission(context));
    }

    public static String getBroadcastPermission(Context context) {
        // This is also the permission that sendBroadcastSafely passes, so both use one name.
        return PermissionNames.getFrameworkPermission(context);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline; otherwise the active network info,
        // which may be null, is handed to NetworkUtils as is.
        return connectivityManager != null && NetworkUtils.isConnected(connectivityManager.getActiveNetworkInfo());
    }

    /**
     * ISO 639 language of the device locale, e.g. "zh".
     */
    public static String getLocaleLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static <T> T firstNonNull(T first, T second) {
        // Returns second when first is null, even if second is null too.
        return first != null ? first : second;
    }
}
