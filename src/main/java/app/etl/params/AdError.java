package app.etl.params;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * An error code with its message, passed to every ad, download and request failure callback.
 * Ad codes are small positive numbers (see messageOf), request codes are -101..-107 or an HTTP status.
 */
public class AdError {

    private final int code;

    private final String message;

    @Nullable
    private final Map<String, Object> extras;

    public AdError(int code, String message) {
        this(code, message, null);
    }

    public AdError(int code, String message, @Nullable Map<String, Object> extras) {
        this.code = code;
        this.message = message;
        this.extras = extras;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Nullable
    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * An error for the code, with the code's default description as its message.
     */
    public static AdError create(int code) {
        return new AdError(code, messageOf(code));
    }

    public static AdError create(int code, String message) {
        return new AdError(code, message);
    }

    /**
     * An error the ad vendor reported itself, e.g. an exception thrown while loading.
     */
    public static AdError create(String vendor, String message) {
        // Code 2 has a known description, so reasonOf reports "Vendor error" and not the vendor's
        // text.
        return new AdError(2, vendor + ": " + message);
    }

    /**
     * The reason reported with a failed load: the short description of a known code, otherwise the
     * message cut to 50 characters (messages of code 9 carry a stack trace).
     */
    public static String reasonOf(AdError error) {
        // A known code wins over the message, even a custom one passed to create(int, String).
        String reason = messageOf(error.code);
        if (reason != null) {
            return reason;
        }
        // A null message is reported as "null"; a 120-character message is reported as its first
        // 50 characters.
        String message = String.valueOf(error.message);
        return message.length() > 50 ? message.substring(0, 50) : message;
    }

    /**
     * Default description of the code; null for unknown codes.
     */
    private static String messageOf(int code) {
        switch (code) {
            case 0: return "Load stopped";
            case 1: return "Bid before loading";
            case 2: return "Vendor error";
            case 3: return "No load task started";
            case 9: return "Unexpected exception";
            case 11: return "Create adapter failed";
            case 12: return "No network connection";
            case 13: return "Network type not allowed";
            case 14: return "Frequency cap reached";
            case 15: return "No placement id";
            case 19: return "Load timeout";
            case 20: return "No fill";
            case 21: return "Ad resource load failed";
            case 90: return "Bid failed";
            case 91: return "Bid required";
            default: return null;
        }
    }

    @Override
    public String toString() {
        // Each extra follows on its own line, in the map's iteration order.
        StringBuilder sb = new StringBuilder(String.format("ErrorCode:[%s] ErrorMessage:[%s]", code, message));
        if (extras != null) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                sb.append("\nKey:[").append(entry.getKey()).append("]--->[").append(entry.getValue()).append("]");
            }
        }
        return sb.toString();
    }
}
