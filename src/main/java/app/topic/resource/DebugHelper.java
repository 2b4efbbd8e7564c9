package app.topic.resource;

import android.content.Context;
import android.util.Log;

/**
 * Reports autopilot config and usage errors to the log, and traces its steps while tracing is on.
 */
public class DebugHelper {

    public static final String TAG = "Autopilot";

    /**
     * Process-wide switches, read on every trace call.
     */
    public static boolean traceEnabled = false;
    public static boolean verboseEnabled = false;

    /**
     * One shared start. A later startTiming overwrites it, so logElapsed measures from the latest
     * one.
     */
    public static long timingStart;

    /**
     * Logs at error level and never throws, so the caller carries on after it.
     */
    public static void fail(Context context, String message) {
        Log.e(TAG, message);
    }

    /**
     * A failure caused by the SDK itself rather than by the config.
     */
    public static void failBug(Context context, String message) {
        fail(context, "BUG: " + message);
    }

    public static void failBugWithCause(Context context, String message, Throwable cause) {
        // The cause's stack trace goes into the log entry.
        Log.e(TAG, "BUG: " + message, cause);
    }

    public static void assertTrue(Context context, boolean condition, String message) {
        // A false condition is only logged. The caller is not stopped.
        if (!condition) {
            fail(context, message);
        }
    }

    public static void traceLine(String message) {
        if (traceEnabled) {
            Log.d(TAG, message);
        }
    }

    public static void startTiming(String message) {
        timingStart = System.currentTimeMillis();
        traceLine(message);
    }

    /**
     * Traces the message with the milliseconds since startTiming.
     */
    public static void logElapsed(String message) {
        // Started at 1 000 and called at 1 250, this traces "[250 ms] message". The string is
        // built even while tracing is off.
        traceLine("[" + (System.currentTimeMillis() - timingStart) + " ms] " + message);
    }

    public static void logMarker(String message) {
        traceLine("----- " + message + " -----");
    }
}
