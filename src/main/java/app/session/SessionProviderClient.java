/*
 * Forwards session queries and lifecycle events as named method calls to a content provider whose
 * authority is the package name plus a session suffix. Each query reads its value from the reply
 * bundle, or returns false, zero or 0.0 when the call gives back no bundle. The start and end URIs
 * built here are the ones SessionManager notifies on, with the session id appended.
 */
package app.session;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tormerio.app.framework.HSApplication;

import app.info.ContentProviderUtils;

public class SessionProviderClient {

    public static Uri getSessionUri(Context context) {
        String uriString = "content://".concat(context.getPackageName()).concat(".framework_session");
        return Uri.parse(uriString);
    }

    public static boolean isFirstSessionSinceInstallation() {
        Uri uri = getSessionUri(HSApplication.getAppContext());
        // Both first-session queries read the same extra key. Only the method name sent differs.
        Bundle bundle = ContentProviderUtils.callProvider(uri, "METHOD_IS_FIRST_SESSION_SINCE_INSTALLATION", null, null);
        if (bundle == null) {
            return false;
        }

        return bundle.getBoolean("EXTRA_IS_FIRST_SESSION");
    }

    public static boolean isFirstSessionSinceUpgrade() {
        Uri uri = getSessionUri(HSApplication.getAppContext());
        Bundle bundle = ContentProviderUtils.callProvider(uri, "METHOD_IS_FIRST_SESSION_SINCE_UPGRADE", null, null);
        if (bundle == null) {
            return false;
        }

        return bundle.getBoolean("EXTRA_IS_FIRST_SESSION");
    }

    public static boolean isSessionStart() {
        Uri uri = getSessionUri(HSApplication.getAppContext());
        Bundle bundle = ContentProviderUtils.callProvider(uri, "METHOD_IS_SESSION_START", null, null);
        if (bundle == null) {
            return false;
        }

        return bundle.getBoolean("EXTRA_IS_SESSION_START");
    }

    public static void forceEndSession() {
        Uri uri = getSessionUri(HSApplication.getAppContext());
        // The reply is ignored, and the end itself happens on the provider side.
        ContentProviderUtils.callProvider(uri, "METHOD_FORCE_END_SESSION", null, null);
    }

    public static int getCurrentSessionId() {
        Uri uri = getSessionUri(HSApplication.getAppContext());
        Bundle bundle = ContentProviderUtils.callProvider(uri, "METHOD_GET_CURRENT_SESSION_ID", null, null);
        // Zero doubles as the no-reply value. It cannot be mistaken for a real id, because
        // SessionManager numbers sessions from 1.
        return bundle == null ? 0 : bundle.getInt("EXTRA_SESSION_ID");
    }

    public static long getFirstSessionStartTime() {
        Uri uri = getSessionUri(HSApplication.getAppContext());
        Bundle bundle = ContentProviderUtils.callProvider(uri, "METHOD_GET_FIRST_SESSION_START_TIME", null, null);
        return bundle == null ? 0 : bundle.getLong("EXTRA_TIME");
    }

    public static float getTotalUsageSeconds() {
        Uri uri = getSessionUri(HSApplication.getAppContext());
        Bundle bundle = ContentProviderUtils.callProvider(uri, "METHOD_GET_TOTAL_USAGE_SECONDS", null, null);
        return bundle == null ? 0 : bundle.getFloat("EXTRA_TOTAL_USAGE_SECONDS");
    }

    public static Uri getSessionEndUri(Context context) {
        String uriString = "content://".concat(context.getPackageName()).concat(".framework_session/end");
        return Uri.parse(uriString);
    }

    public static Uri getSessionStartUri(Context context) {
        // Observers registered on this URI with descendants enabled also see the per-session child
        // URIs SessionManager notifies, such as start followed by /5.
        String uriString = "content://".concat(context.getPackageName()).concat(".framework_session/start");
        return Uri.parse(uriString);
    }

    public static void onActivityStart(Activity activity) {
        Uri uri = getSessionUri(HSApplication.getAppContext());
        // Only the event name is forwarded. The activity argument is not sent.
        ContentProviderUtils.callProvider(uri, "METHOD_ON_ACTIVITY_START", null, null);
    }

    public static void onActivityStop(Activity activity, boolean isBackPressed) {
        Bundle extras = new Bundle();
        // The back-press flag travels to the provider as a boolean extra, and the activity itself
        // is not sent.
        extras.putBoolean("EXTRA_IS_BACK_PRESSED", isBackPressed);

        Uri uri = getSessionUri(HSApplication.getAppContext());
        ContentProviderUtils.callProvider(uri, "METHOD_ON_ACTIVITY_STOP", null, extras);
    }
}
