package app.etl.params;

import java.util.List;
import java.util.Map;

/**
 * Reads a value from a nested config map by its key path, e.g. getInt(config, 1, "rewardedCoins", "max").
 * A missing key, a null map or a value of another type gives the default (null for lists and maps).
 */
public class AdConfigReader {

    /**
     * Walks the key path level by level; null where the path breaks off.
     */
    private static Object getValue(Map<String, ?> map, String... path) {
        // An empty path gives the map itself.
        Object value = map;
        for (String key : path) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    public static String getString(Map<String, ?> map, String defValue, String... path) {
        Object value = getValue(map, path);
        return value instanceof String ? (String) value : defValue;
    }

    public static int getInt(Map<String, ?> map, int defValue, String... path) {
        Object value = getValue(map, path);
        // A Number is truncated toward zero, e.g. 2.9 gives 2.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // A string must be a whole number; "2.9" or "1e3" gives the default.
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public static float getFloat(Map<String, ?> map, float defValue, String... path) {
        Object value = getValue(map, path);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public static boolean getBoolean(Map<String, ?> map, boolean defValue, String... path) {
        Object value = getValue(map, path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Any string other than "true" in any letter case gives false, not the default.
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defValue;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(Map<String, ?> map, String... path) {
        Object value = getValue(map, path);
        // The element type is not checked; a wrong one fails only when an element is used.
        return value instanceof List ? (List<T>) value : null;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, ?> getMap(Map<String, ?> map, String... path) {
        Object value = getValue(map, path);
        return value instanceof Map ? (Map<String, ?>) value : null;
    }

    /**
     * The string value of the key, or null.
     */
    public static String findString(Map<String, ?> map, String key) {
        return getString(map, null, key);
    }
}
