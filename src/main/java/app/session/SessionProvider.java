package app.session;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * The framework's session provider (authority "<package>.framework_session", the uri of
 * SessionProviderClient): activities report their start and stop here, and the session is kept by
 * the SessionManager of the provider's process. Every handled call answers a Bundle, so the
 * client's retry does not repeat it.
 */
public class SessionProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing to set up here.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // method must not be null: a switch on a null String throws NullPointerException.
        switch (method) {
            case "METHOD_ON_ACTIVITY_START":
                // No activity crosses the process boundary; null stands in its place.
                SessionManager.getInstance().onActivityStart(null);
                break;
            case "METHOD_ON_ACTIVITY_STOP":
                // extras must be non-null for the stop call. A missing key reads as false.
                SessionManager.getInstance().onActivityStop(null, extras.getBoolean("EXTRA_IS_BACK_PRESSED"));
                break;
            case "METHOD_FORCE_END_SESSION":
                SessionManager.getInstance().forceEndSession();
                break;
            default:
                // Unknown methods answer null, unlike the handled ones.
                return null;
        }
        return new Bundle();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Data access is not supported; the provider works only through call.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
