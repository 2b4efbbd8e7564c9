package app.util;

import com.tormerio.app.framework.HSApplication;

import app.preference.BasePreferences;

/**
 * The app's preference files through app.preference: the default file, shared by all processes
 * through the preference provider, or a named file of this process. Reads and the 2-form writes
 * take the route that BasePreferences picks by file name; the plain writes go through the
 * provider (the Stable route).
 */
public class AppPreferences {
    /**
     * The underlying preferences, for calls this wrapper does not cover.
     */
    public final BasePreferences prefs;

    public AppPreferences(BasePreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Builds a new wrapper on every call. Nothing is cached here.
     */
    public static AppPreferences createDefault() {
        return new AppPreferences(BasePreferences.getDefault(HSApplication.getAppContext()));
    }

    public static AppPreferences getInstance(String fileName) {
        return new AppPreferences(BasePreferences.create(HSApplication.getAppContext(), fileName));
    }

    /**
     * Reads take the route BasePreferences picks for this file name.
     */
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // Plain writes always go through the provider's Stable path.
        prefs.putIntStable(key, value);
    }

    public void putLong(String key, long value) {
        prefs.putLongStable(key, value);
    }

    public void putBoolean(String key, boolean value) {
        prefs.putBooleanStable(key, value);
    }

    public void putString(String key, String value) {
        prefs.putStringStable(key, value);
    }

    /**
     * The 2-form writes take the file-name route. Floats have only this form.
     */
    public void putInt2(String key, int value) {
        prefs.putInt(key, value);
    }

    public void putLong2(String key, long value) {
        prefs.putLong(key, value);
    }

    public void putBoolean2(String key, boolean value) {
        prefs.putBoolean(key, value);
    }

    public void putString2(String key, String value) {
        prefs.putString(key, value);
    }

    public void putFloat2(String key, float value) {
        prefs.putFloat(key, value);
    }
}
