/*
 * Wraps one SharedPreferences file named with a fixed prefix plus the current process name, so
 * each process reads and writes its own file. A single instance is created lazily with
 * double-checked locking; getters delegate to the preferences, and every put goes through one
 * shared editor and applies at once, which updates memory immediately and writes to disk in the
 * background.
 */
package d.a.e.d.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.etl.params.AppContext;
import app.etl.params.SystemUtils;

public class PrefsStore {
    
	public static PrefsStore instance;
	public final SharedPreferences prefs;
	public final SharedPreferences.Editor editor;

	/**
	 * 加载参数
	 * @param context
	 */
    public PrefsStore(Context context) {
        // Mode 0 is MODE_PRIVATE.
        this.prefs = context.getSharedPreferences("gartatia_pre_" + SystemUtils.getProcessName(),0);
        this.editor = prefs.edit();
    }

    public static PrefsStore getInstance() {
        return getInstance(AppContext.getContext());
    }

    public static PrefsStore getInstance(Context context) {
    	// The context is used only by the first call that creates the instance; later calls return
    	// that instance and ignore their argument.
    	if (instance == null) {
    		synchronized (PrefsStore.class) {
    			if (instance == null) {
    				instance = new PrefsStore(context);
    			}
    		}
    	}
        return instance;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }
    
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * 将一个int保存在apply
     * @param key
     * @param value
     */
    public void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }
    
    /**
     * 将一个String保存在apply
     * @param key
     * @param value
     */
    public void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        editor.putFloat(key, value).apply();
    }
}
