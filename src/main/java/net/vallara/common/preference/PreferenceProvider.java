/*
 * Answers preference reads and writes made through call(). Each request names a preference file
 * and a key in its extras, the method string picks the operation, and the reply comes back in a
 * Bundle. Reads return the stored value, or the caller's default, under EXTRA_VALUE. Writes,
 * removes and clears are queued with apply() and return an empty Bundle. The URI-based query,
 * insert, update, delete and getType methods do no work.
 */
package net.vallara.common.preference;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Serves the preference files of the main process to every process of the app, through call():
 * the method names and extras are those that app.preference's Default/MultiProcessPreferences
 * send. A "_STABLE" method does the same as the plain one.
 */
public class PreferenceProvider extends ContentProvider {

    public static Uri getProviderUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".net.vallara.autopilot.PreferenceProvider");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Without extras there is no file name or key, so null is returned before any file is
        // opened.
        if (extras == null) {
            return null;
        }
        // Within a process, getSharedPreferences hands back one cached instance per file name, so
        // every call for that name shares a single in-memory view.
        SharedPreferences prefs = getContext().getSharedPreferences(extras.getString("EXTRA_FILE_NAME"), Context.MODE_PRIVATE);
        String key = extras.getString("EXTRA_KEY");
        Bundle result = new Bundle();
        // Stripping the suffix maps a stable method onto its plain case, e.g.
        // METHOD_GET_INT_STABLE becomes METHOD_GET_INT.
        switch (method.replace("_STABLE", "")) {
            case "METHOD_CONTAINS":
                // The callers read the answer under the key itself.
                result.putBoolean(key, prefs.contains(key));
                break;
            case "METHOD_GET_STRING":
                result.putString("EXTRA_VALUE", prefs.getString(key, extras.getString("EXTRA_DEFAULT_VALUE")));
                break;
            case "METHOD_GET_INT":
                // A caller that sends no default gets Bundle's own fallback of 0 here, and
                // likewise 0 or false for the other numeric and boolean reads.
                result.putInt("EXTRA_VALUE", prefs.getInt(key, extras.getInt("EXTRA_DEFAULT_VALUE")));
                break;
            case "METHOD_GET_LONG":
                result.putLong("EXTRA_VALUE", prefs.getLong(key, extras.getLong("EXTRA_DEFAULT_VALUE")));
                break;
            case "METHOD_GET_FLOAT":
                result.putFloat("EXTRA_VALUE", prefs.getFloat(key, extras.getFloat("EXTRA_DEFAULT_VALUE")));
                break;
            case "METHOD_GET_BOOLEAN":
                result.putBoolean("EXTRA_VALUE", prefs.getBoolean(key, extras.getBoolean("EXTRA_DEFAULT_VALUE")));
                break;
            case "METHOD_PUT_STRING":
                // apply() updates memory at once and writes to disk in the background, so a read
                // in a later call sees the value, but this reply does not confirm the disk write.
                prefs.edit().putString(key, extras.getString("EXTRA_VALUE")).apply();
                break;
            case "METHOD_PUT_INT":
                prefs.edit().putInt(key, extras.getInt("EXTRA_VALUE")).apply();
                break;
            case "METHOD_PUT_LONG":
                prefs.edit().putLong(key, extras.getLong("EXTRA_VALUE")).apply();
                break;
            case "METHOD_PUT_FLOAT":
                prefs.edit().putFloat(key, extras.getFloat("EXTRA_VALUE")).apply();
                break;
            case "METHOD_PUT_BOOLEAN":
                prefs.edit().putBoolean(key, extras.getBoolean("EXTRA_VALUE")).apply();
                break;
            case "METHOD_REMOVE":
                prefs.edit().remove(key).apply();
                break;
            case "METHOD_CLEAR":
                prefs.edit().clear().apply();
                break;
            // Null for an unknown method lets callers tell it apart from a handled call, which
            // always gets a Bundle back, empty for writes.
            default:
                return null;
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Cursor access is not offered; callers must go through call().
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
