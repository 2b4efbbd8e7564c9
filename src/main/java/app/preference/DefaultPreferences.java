/*
 * Stores preferences for one named SharedPreferences file, either directly in this process or by
 * forwarding each operation as a ContentProvider call. Each plain method checks the static
 * interProcess flag. If it is on, the default file (package name plus "_preferences") goes to the
 * matching Stable method, while any other file is checked by checkMode and then served locally.
 * Each Stable method packs the file name, the key, and a value or default into a Bundle and calls
 * the provider at getProviderUri with a method string. It falls back to the Local method when
 * interProcess is off. One shared default instance is built lazily by getDefault or getInstance.
 */
package app.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.info.ContentProviderUtils;
import com.tormerio.app.framework.HSApplication;

/**
 * Extends PreferenceGuard to inherit checkMode, which in debuggable builds throws if one file name
 * is used both through the provider and locally.
 */
public class DefaultPreferences extends PreferenceGuard {
    /**
     * Opened in MODE_PRIVATE; every Local method reads or writes it, and the Stable methods touch
     * it only when interProcess is false.
     */
    public SharedPreferences prefs;
    /**
     * Kept so the plain methods can recognise the default file by comparing prefsName with
     * packageName plus "_preferences".
     */
    public String packageName;
    /**
     * Sent as EXTRA_FILE_NAME in every provider call and used as the checkMode key, so instances
     * opened with the same name share one recorded mode.
     */
    public String prefsName;
    /**
     * Application context used for every provider call and for the lazy provider URI lookup.
     */
    public Context appContext;
    /**
     * Shared by getDefault and getInstance: whichever runs first builds it, and later calls return
     * it without using their argument.
     */
    public static DefaultPreferences instance;

    /**
     * Opens the default file: for package com.example.app, prefsName becomes
     * com.example.app_preferences, which the plain methods send to the provider when interProcess
     * is on.
     */
    public DefaultPreferences(Context context) {
        prefsName = context.getPackageName() + "_preferences";
        packageName = context.getPackageName();
        appContext = context.getApplicationContext();
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Routing compares only the name, so passing packageName + "_preferences" here gives the same
     * provider routing as the default constructor.
     */
    public DefaultPreferences(Context context, String prefsName) {
        this.prefsName = prefsName;
        packageName = context.getPackageName();
        appContext = context.getApplicationContext();
        prefs = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
    }

    public static DefaultPreferences create(Context context, String prefsName) {
        return new DefaultPreferences(context, prefsName);
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from building two instances. The context
     * matters only on the first call.
     */
    public static BasePreferences getDefault(Context context) {
        if (instance == null) {
            synchronized (DefaultPreferences.class) {
                if (instance == null) {
                    instance = new DefaultPreferences(context);
                }
            }
        }
        return instance;
    }

    /**
     * Lets code without a Context get the default instance, using the context from
     * HSApplication.getAppContext().
     */
    public static BasePreferences getInstance() {
        // Same lazy setup as getDefault and on the same field, so an instance built here is the
        // one getDefault returns later, and the other way round.
        if (instance == null) {
            synchronized (DefaultPreferences.class) {
                if (instance == null) {
                    instance = new DefaultPreferences(HSApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    // The default preference file is always routed through the provider; other files stay local.
    @Override
    public String getString(String key, String defaultValue) {
        // The route depends on interProcess as well as the name: with the flag off, even the
        // default file is read locally and checkMode is not called.
        if (interProcess) {
            if (prefsName.equals(packageName + "_preferences")) {
                return getStringStable(key, defaultValue);
            } else {
                // Records or verifies the in-process mode for this file; the read below still
                // happens locally. In a debuggable build this throws with the hint if the file was
                // used through a Stable method earlier.
                checkMode(prefsName, false, "should use getStringInterProcess() instead");
            }
        }
        return getStringLocal(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        if (interProcess) {
            if (prefsName.equals(packageName + "_preferences")) {
                return getIntStable(key, defaultValue);
            } else {
                checkMode(prefsName, false, "should use getIntInterProcess() instead");
            }
        }
        return getIntLocal(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        if (interProcess) {
            if (prefsName.equals(packageName + "_preferences")) {
                return getLongStable(key, defaultValue);
            } else {
                checkMode(prefsName, false, "should use getLongInterProcess() instead");
            }
        }
        return getLongLocal(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        if (interProcess) {
            if (prefsName.equals(packageName + "_preferences")) {
                return getFloatStable(key, defaultValue);
            } else {
                checkMode(prefsName, false, "should use getFloatInterProcess() instead");
            }
        }
        return getFloatLocal(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        if (interProcess) {
            if (prefsName.equals(packageName + "_preferences")) {
                return getBooleanStable(key, defaultValue);
            } else {
                checkMode(prefsName, false, "should use getBooleanInterProcess() instead");
            }
        }
        return getBooleanLocal(key, defaultValue);
    }

    /**
     * Same routing as the getters; for the default file the answer comes from containsStable,
     * which reports false when the provider call returns null.
     */
    @Override
    public boolean contains(String key) {
        if (interProcess) {
            if (prefsName.equals(packageName + "_preferences")) {
                return containsStable(key);
            } else {
                checkMode(prefsName, false, "should use containsInterProcess() instead");
            }
        }
        return containsLocal(key);
    }

    @Override
    public void putString(String key, String s) {
        if (interProcess) {
            if (prefsName.equals(packageName + "_preferences")) {
                putStringStable(key, s);
                // The return keeps the value from also being written to the local file after the
                // provider call.
                return;
            } else {
                checkMode(prefsName, false, "should use putStringInterProcess() instead");
            }
        }
        putStringLocal(key, s);
    }

    @Override
    public void putInt(String key, int i) {
        if (interProcess) {
            if (prefsName.equals(packageName + "_preferences")) {
                putIntStable(key, i);
                return;
            } else {
                checkMode(prefsName, false, "should use putIntInterProcess() instead");
            }
        }
        putIntLocal(key, i);
    }

    @Override
    public void putLong(String key, long i) {
        if (interProcess) {
            if (prefsName.equals(packageName + "_preferences")) {
                putLongStable(key, i);
                return;
            } else {
                checkMode(prefsName, false, "should use putLongInterProcess() instead");
            }
        }
        putLongLocal(key, i);
    }

    @Override
    public void putFloat(String key, float f) {
        if (interProcess) {
            if (prefsName.equals(packageName + "_preferences")) {
                putFloatStable(key, f);
                return;
            } else {
                checkMode(prefsName, false, "should use putFloatInterProcess() instead");
            }
        }
        putFloatLocal(key, f);
    }

    @Override
    public void putBoolean(String key, boolean b) {
        if (interProcess) {
            if (prefsName.equals(packageName + "_preferences")) {
                putBooleanStable(key, b);
                return;
            } else {
                checkMode(prefsName, false, "should use putBooleanInterProcess() instead");
            }
        }
        putBooleanLocal(key, b);
    }

    @Override
    public void remove(String key) {
        if (interProcess) {
            if (prefsName.equals(packageName + "_preferences")) {
                // removeStable and clearStable are declared only in this class, not in
                // BasePreferences, so the plain remove and clear are the way to reach them through
                // a BasePreferences reference.
                removeStable(key);
                return;
            } else {
                checkMode(prefsName, false, "should use removeInterProcess() instead");
            }
        }
        removeLocal(key);
    }

    @Override
    public void clear() {
        if (interProcess) {
            if (prefsName.equals(packageName + "_preferences")) {
                clearStable();
                return;
            } else {
                // For a non-default file, clearLocal then empties the whole file through this
                // instance's SharedPreferences.
                checkMode(prefsName, false, "should use clearInterProcess() instead");
            }
        }
        clearLocal();
    }

    /**
     * The Local methods are final and skip both interProcess and checkMode, so calls here never
     * throw from the mode check and never reach the provider.
     */
    public final String getStringLocal(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public final int getIntLocal(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public final long getLongLocal(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public final float getFloatLocal(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public final boolean getBooleanLocal(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public final boolean containsLocal(String key) {
        return prefs.contains(key);
    }

    public final void putStringLocal(String key, String s) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // following getStringLocal sees the new value without waiting for the write.
        prefs.edit().putString(key, s).apply();
    }

    public final void putIntLocal(String key, int i) {
        prefs.edit().putInt(key, i).apply();
    }

    public final void putLongLocal(String key, long i) {
        prefs.edit().putLong(key, i).apply();
    }

    public final void putFloatLocal(String key, float f) {
        prefs.edit().putFloat(key, f).apply();
    }

    public final void putBooleanLocal(String key, boolean b) {
        prefs.edit().putBoolean(key, b).apply();
    }

    public final void removeLocal(String key) {
        prefs.edit().remove(key).apply();
    }

    public final void clearLocal() {
        prefs.edit().clear().apply();
    }

    @Override
    public boolean containsStable(String key) {
        if (interProcess) {
            // With interProcess on, this marks the file as inter-process for checkMode before the
            // provider call; a later plain call on a non-default file with this name then throws
            // in debug.
            checkMode(prefsName, true, "should use contains() instead");
            Bundle extras = new Bundle();
            extras.putString("EXTRA_FILE_NAME", prefsName);
            extras.putString("EXTRA_KEY", key);
            // Calls the provider with no arg string; all inputs travel in extras under
            // EXTRA_FILE_NAME and EXTRA_KEY.
            Bundle result = ContentProviderUtils.callWithRetry(appContext, getProviderUri(appContext), "METHOD_CONTAINS_STABLE", null, extras);
            if (result == null) {
                return false;
            } else {
                // The answer is read under the key itself, not under EXTRA_VALUE as the getters
                // do; if that entry is absent it reads as false.
                return result.getBoolean(key);
            }
        }
        return containsLocal(key);
    }

    @Override
    public String getStringStable(String key, String defValue) {
        if (interProcess) {
            checkMode(prefsName, true, "should use getString() instead");
            Bundle extras = new Bundle();
            extras.putString("EXTRA_FILE_NAME", prefsName);
            extras.putString("EXTRA_KEY", key);
            extras.putString("EXTRA_DEFAULT_VALUE", defValue);
            // The default is sent to the provider in EXTRA_DEFAULT_VALUE and is also applied here
            // when the reply lacks a value.
            Bundle result = ContentProviderUtils.callWithRetry(appContext, getProviderUri(appContext), "METHOD_GET_STRING_STABLE", null, extras);
            // Two cases give defValue: a null result from callWithRetry, or a result without
            // EXTRA_VALUE; getStringStable("k", "x") returns "x" in both.
            if (result == null) {
                return defValue;
            } else {
                return result.getString("EXTRA_VALUE", defValue);
            }
        } else {
            return getStringLocal(key, defValue);
        }
    }

    @Override
    public int getIntStable(String key, int defValue) {
        if (interProcess) {
            checkMode(prefsName, true, "should use getInt() instead");
            Bundle extras = new Bundle();
            extras.putString("EXTRA_FILE_NAME", prefsName);
            extras.putString("EXTRA_KEY", key);
            extras.putInt("EXTRA_DEFAULT_VALUE", defValue);
            Bundle result = ContentProviderUtils.callWithRetry(appContext, getProviderUri(appContext), "METHOD_GET_INT_STABLE", null, extras);
            if (result == null) {
                return defValue;
            } else {
                // Bundle's typed getters return the default when the key is absent or holds
                // another type, so a non-int EXTRA_VALUE also yields defValue.
                return result.getInt("EXTRA_VALUE", defValue);
            }
        } else {
            return getIntLocal(key, defValue);
        }
    }

    @Override
    public long getLongStable(String key, long defValue) {
        if (interProcess) {
            checkMode(prefsName, true, "should use getLong() instead");
            Bundle extras = new Bundle();
            extras.putString("EXTRA_FILE_NAME", prefsName);
            extras.putString("EXTRA_KEY", key);
            extras.putLong("EXTRA_DEFAULT_VALUE", defValue);
            Bundle result = ContentProviderUtils.callWithRetry(appContext, getProviderUri(appContext), "METHOD_GET_LONG_STABLE", null, extras);
            if (result == null) {
                return defValue;
            } else {
                return result.getLong("EXTRA_VALUE", defValue);
            }
        } else {
            return getLongLocal(key, defValue);
        }
    }

    @Override
    public float getFloatStable(String key, float defValue) {
        if (interProcess) {
            checkMode(prefsName, true, "should use getFloat() instead");
            Bundle extras = new Bundle();
            extras.putString("EXTRA_FILE_NAME", prefsName);
            extras.putString("EXTRA_KEY", key);
            extras.putFloat("EXTRA_DEFAULT_VALUE", defValue);
            Bundle result = ContentProviderUtils.callWithRetry(appContext, getProviderUri(appContext), "METHOD_GET_FLOAT_STABLE", null, extras);
            if (result == null) {
                return defValue;
            } else {
                return result.getFloat("EXTRA_VALUE", defValue);
            }
        } else {
            return getFloatLocal(key, defValue);
        }
    }

    /**
     * Declared only here with no abstract counterpart in BasePreferences, so it is reached through
     * getBoolean for the default file or through a DefaultPreferences reference.
     */
    public boolean getBooleanStable(String key, boolean defValue) {
        if (interProcess) {
            checkMode(prefsName, true, "should use getBoolean() instead");
            Bundle extras = new Bundle();
            extras.putString("EXTRA_FILE_NAME", prefsName);
            extras.putString("EXTRA_KEY", key);
            extras.putBoolean("EXTRA_DEFAULT_VALUE", defValue);
            Bundle result = ContentProviderUtils.callWithRetry(appContext, getProviderUri(appContext), "METHOD_GET_BOOLEAN_STABLE", null, extras);
            if (result == null) {
                return defValue;
            } else {
                return result.getBoolean("EXTRA_VALUE", defValue);
            }
        } else {
            return getBooleanLocal(key, defValue);
        }
    }

    @Override
    public void putStringStable(String key, String s) {
        if (interProcess) {
            checkMode(prefsName, true, "should use putString() instead");
            Bundle extras = new Bundle();
            extras.putString("EXTRA_FILE_NAME", prefsName);
            extras.putString("EXTRA_KEY", key);
            extras.putString("EXTRA_VALUE", s);
            // The returned Bundle is ignored, so the caller gets no sign of whether the write
            // reached the provider.
            ContentProviderUtils.callWithRetry(appContext, getProviderUri(appContext), "METHOD_PUT_STRING_STABLE", null, extras);
        } else {
            putStringLocal(key, s);
        }
    }

    @Override
    public void putIntStable(String key, int i) {
        if (interProcess) {
            checkMode(prefsName, true, "should use putInt() instead");
            Bundle extras = new Bundle();
            extras.putString("EXTRA_FILE_NAME", prefsName);
            extras.putString("EXTRA_KEY", key);
            extras.putInt("EXTRA_VALUE", i);
            // Same shape as putStringStable: file name, key and typed EXTRA_VALUE, with the
            // provider's reply discarded.
            ContentProviderUtils.callWithRetry(appContext, getProviderUri(appContext), "METHOD_PUT_INT_STABLE", null, extras);
        } else {
            putIntLocal(key, i);
        }
    }

    @Override
    public void putLongStable(String key, long i) {
        if (interProcess) {
            checkMode(prefsName, true, "should use putLong() instead");
            Bundle extras = new Bundle();
            extras.putString("EXTRA_FILE_NAME", prefsName);
            extras.putString("EXTRA_KEY", key);
            extras.putLong("EXTRA_VALUE", i);
            ContentProviderUtils.callWithRetry(appContext, getProviderUri(appContext), "METHOD_PUT_LONG_STABLE", null, extras);
        } else {
            putLongLocal(key, i);
        }
    }

    @Override
    public void putFloatStable(String key, float f) {
        if (interProcess) {
            checkMode(prefsName, true, "should use putFloat() instead");
            Bundle extras = new Bundle();
            extras.putString("EXTRA_FILE_NAME", prefsName);
            extras.putString("EXTRA_KEY", key);
            extras.putFloat("EXTRA_VALUE", f);
            ContentProviderUtils.callWithRetry(appContext, getProviderUri(appContext), "METHOD_PUT_FLOAT_STABLE", null, extras);
        } else {
            putFloatLocal(key, f);
        }
    }

    @Override
    public void putBooleanStable(String key, boolean b) {
        if (interProcess) {
            checkMode(prefsName, true, "should use putBoolean() instead");
            Bundle extras = new Bundle();
            extras.putString("EXTRA_FILE_NAME", prefsName);
            extras.putString("EXTRA_KEY", key);
            extras.putBoolean("EXTRA_VALUE", b);
            ContentProviderUtils.callWithRetry(appContext, getProviderUri(appContext), "METHOD_PUT_BOOLEAN_STABLE", null, extras);
        } else {
            putBooleanLocal(key, b);
        }
    }

    public void removeStable(String key) {
        if (interProcess) {
            checkMode(prefsName, true, "should use remove() instead");
            Bundle extras = new Bundle();
            extras.putString("EXTRA_FILE_NAME", prefsName);
            extras.putString("EXTRA_KEY", key);
            // Sends only the file name and key and, like the puts, ignores the result.
            ContentProviderUtils.callWithRetry(appContext, getProviderUri(appContext), "METHOD_REMOVE_STABLE", null, extras);
        } else {
            removeLocal(key);
        }
    }

    public void clearStable() {
        if (interProcess) {
            checkMode(prefsName, true, "should use clear() instead");
            Bundle extras = new Bundle();
            extras.putString("EXTRA_FILE_NAME", prefsName);
            // Sends only the file name, with no key, under METHOD_CLEAR_STABLE; the result is
            // ignored.
            ContentProviderUtils.callWithRetry(appContext, getProviderUri(appContext), "METHOD_CLEAR_STABLE", null, extras);
        } else {
            clearLocal();
        }
    }
}
