/*
 * Holds one process-wide map from string keys to long timestamps.
 */
package app.throttle;

import java.util.HashMap;
import java.util.Map;

public class TimestampCache {
    public static final Map<String, Long> timestamps = new HashMap<>();

}
