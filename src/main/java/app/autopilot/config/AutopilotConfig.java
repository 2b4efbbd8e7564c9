/*
 * Holds the process-wide application context that other code reads through getContext, which
 * throws until initialize has run.
 */
package app.autopilot.config;

import android.annotation.SuppressLint;
import android.content.Context;

public final class AutopilotConfig {

    @SuppressLint("StaticFieldLeak")
    public static volatile Context context = null;

    public static Context getContext() {
        if (context == null) {
            throw new RuntimeException("Please call AutopilotConfig.initialize() before use any function.");
        }
        return context;
    }

    public static void initialize(Context context) {
        // Keeps the application context rather than the caller's, so an activity passed in here is
        // not retained by the static field.
        AutopilotConfig.context = context.getApplicationContext();
    }
}
