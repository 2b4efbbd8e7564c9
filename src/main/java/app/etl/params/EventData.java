package app.etl.params;

import java.util.HashMap;

/**
 * The values sent with an event on the notification bus (NotificationCenter), by key.
 */
public class EventData {

    private final HashMap<String, Object> values = new HashMap<>();

    public void putDouble(String key, double value) {
        // Stored as a Double, so getString gives null for it; a repeated key keeps only the last
        // value.
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /**
     * Null when the key is missing or the value is not a string.
     */
    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
