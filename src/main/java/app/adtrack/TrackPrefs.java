/*
 * Wraps a SharedPreferences file named track behind a singleton, used by TrackReporter to keep
 * URLs whose report failed. prefs and editor are static and set in the constructor, so every
 * caller shares the file opened by whichever instance init created first.
 */
package app.adtrack;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class TrackPrefs {

    public static TrackPrefs instance;

    public static SharedPreferences prefs;

    public static SharedPreferences.Editor editor;

    public TrackPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        prefs = context.getSharedPreferences("track", 0);
        editor = prefs.edit();
    }

    public static synchronized void init(Context context) {
        synchronized (TrackPrefs.class) {
            if (instance == null) {
                instance = new TrackPrefs(context);
            }
        }
    }

    /**
     * Both static methods are already synchronized on the class, so the inner blocks re-enter the
     * same lock. The instance is built from the application context.
     */
    public static synchronized TrackPrefs getInstance(Context context) {
        TrackPrefs trackPrefs;
        synchronized (TrackPrefs.class) {
            if (instance == null) {
                init(context.getApplicationContext());
            }
            trackPrefs = instance;
        }
        return trackPrefs;
    }

    public final void clearAll() {
        // commit writes synchronously and blocks the caller, unlike the apply used by putString
        // and remove.
        editor.clear().commit();
    }

    public final void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    public final void remove(String key) {
        editor.remove(key).apply();
    }

    public final Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public final int size() {
        return prefs.getAll().size();
    }
}
