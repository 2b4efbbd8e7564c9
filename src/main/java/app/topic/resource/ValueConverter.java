package app.topic.resource;

/**
 * Converts a variation value, which crosses the provider as a string or a boxed value.
 */
public class ValueConverter {

    public static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // Whitespace is trimmed. null becomes "null" and, like any non-number, throws
        // NumberFormatException.
        return Double.parseDouble(String.valueOf(value).trim());
    }

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Anything but "true" in any case gives false, including null.
        return Boolean.parseBoolean(String.valueOf(value).trim());
    }

    public static String asString(Object value) {
        // null gives the string "null".
        return String.valueOf(value);
    }
}
