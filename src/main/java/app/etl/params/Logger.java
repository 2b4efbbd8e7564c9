package app.etl.params;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log. Debug, info, verbose and track lines are written
 * only while enabled (Autopilot turns it on in debuggable builds); warnings and errors always.
 * The same flag is the debug mode that checks the ad code only makes in debug (isDebug, isVerbose).
 */
public class Logger {

    private static final String TAG = "Logger";

    /**
     * Volatile, so a change made on one thread is seen by logging on any other.
     */
    private static volatile boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebug() {
        return enabled;
    }

    public static boolean isVerbose() {
        return enabled;
    }

    public static void verbose(String msg) {
        verbose(TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            // String.valueOf writes a null message as "null" instead of passing null to Log.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /**
     * Same as debug: written only while enabled.
     */
    public static void log(String msg) {
        debug(TAG, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    /**
     * Tracked events (e.g. strategy service timeout, connection failure).
     */
    public static void track(String msg) {
        info("track", msg);
    }

    public static void warn(String msg) {
        warn(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
