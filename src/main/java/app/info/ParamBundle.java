/*
 * Collects typed key-value parameters in a Bundle through simple put and get methods.
 */
package app.info;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;

/**
 * Wrapper around a Bundle holding typed parameter values.
 */

public class ParamBundle {
    /**
     * The Bundle is public, so callers can read all values, including those of types without a
     * getter here.
     */
    public final Bundle bundle = new Bundle();

    public ParamBundle() {
        new ArrayMap<>();
    }

    public String getString(String key) {
        // Gives null for a missing key or a value stored under a different type.
        return bundle.getString(key);
    }

    public void putDouble(String k, double v) {
        bundle.putDouble(k, v);
    }

    public void putInt(String k, int v) {
        bundle.putInt(k, v);
    }

    public void putString(String k, String v) {
        // Each put replaces any earlier value under the same key, whatever its type.
        bundle.putString(k, v);
    }
    public void putBoolean(String k, boolean b){
        bundle.putBoolean(k,b);
    }
}
