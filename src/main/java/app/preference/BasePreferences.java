/*
 * Defines a preference store with two method families, plain and Stable, plus static switches
 * shared by every instance. create and getDefault read useDefaultImpl on each call to pick one of
 * two implementations. interProcess tells implementations whether to send work to a content
 * provider, whose URI getProviderUri looks up once and then caches.
 */
package app.preference;

import android.content.Context;
import android.net.Uri;

import net.vallara.common.preference.PreferenceProvider;

public abstract class BasePreferences {
    /**
     * Read on each create or getDefault call, so changing it only affects instances obtained after
     * the change.
     */
    public static boolean useDefaultImpl = true;
    /**
     * DefaultPreferences reads this on every operation, so flipping it reroutes instances that
     * already exist, not just new ones.
     */
    public static boolean interProcess = true;
    /**
     * Null until the first getProviderUri call; assigning it beforehand makes getProviderUri skip
     * the lookup.
     */
    public static Uri providerUri;

    /**
     * The Stable methods go through the shared provider, and the plain methods pick a route by
     * file name.
     */
    abstract public boolean containsStable(String key);

    /**
     * The first lookup's result is kept, so later calls ignore their context and return the cached
     * URI.
     */
    public static Uri getProviderUri(Context context) {
        if (providerUri == null) {
            providerUri = PreferenceProvider.getProviderUri(context);
        }
        return providerUri;
    }

    /**
     * With the default implementation chosen, each call returns a new DefaultPreferences rather
     * than a shared one.
     */
    public static BasePreferences create(Context context, String fileName) {
        if (useDefaultImpl) {
            return DefaultPreferences.create(context, fileName);
        } else {
            return MultiProcessPreferences.create(context, fileName);
        }
    }

    public static BasePreferences getDefault(Context context) {
        if (useDefaultImpl) {
            return DefaultPreferences.getDefault(context);
        } else {
            return MultiProcessPreferences.getDefault(context);
        }
    }

    abstract public String getStringStable(String key, String defaultValue);

    abstract public int getIntStable(String key, int defaultValue);

    abstract public long getLongStable(String key, long defaultValue);

    abstract public float getFloatStable(String key, float defaultValue);

    abstract public void putStringStable(String key, String value);

    abstract public void putIntStable(String key, int value);

    abstract public void putLongStable(String key, long value);

    abstract public void putFloatStable(String key, float value);

    abstract public void putBooleanStable(String key, boolean value);

    abstract public String getString(String key, String defaultValue);

    abstract public int getInt(String key, int defaultValue);

    abstract public long getLong(String key, long defaultValue);

    abstract public float getFloat(String key, float defaultValue);

    abstract public boolean getBoolean(String key, boolean defaultValue);

    abstract public boolean contains(String key);

    abstract public void putString(String key, String value);

    abstract public void putInt(String key, int value);

    abstract public void putLong(String key, long value);

    abstract public void putFloat(String key, float value);

    abstract public void putBoolean(String key, boolean value);

    abstract public void remove(String key);

    abstract public void clear();
}
