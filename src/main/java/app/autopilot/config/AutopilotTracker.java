/*
 * Reports app events and flush requests through asynchronous content provider calls on the URI
 * from AutopilotProvider, instead of handling them here. Each method packs its arguments into a
 * Bundle, and the call method name tells the provider what to do.
 */
package app.autopilot.config;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.vallara.autopilot.core.AutopilotProvider;

import autopilot.EventTracker;
import app.info.ContentProviderUtils;

public final class AutopilotTracker implements EventTracker{
    private final Context context;

    public AutopilotTracker(Context context) {
        // Only the application context is kept, so a passed Activity is not held by the tracker.
        this.context = context.getApplicationContext();
    }

    @Override
    public void logEvent(@NonNull String name) {
        // Passing null means the event is logged with no number attached.
        logEventWithValue(name, null);
    }

    @Override
    public void logEventWithValue(@NonNull String name, @Nullable Double value) {
        Bundle args = new Bundle();
        args.putString("EXTRA_KEY_EVENT_NAME", name);
        // The value key is added only when a value is given, so the provider must treat a missing
        // key as no value.
        if(value != null){
            args.putDouble("EXTRA_KEY_EVENT_VALUE", value);
        }
        ContentProviderUtils.callAsync(context, AutopilotProvider.getProviderUri(context), "CALL_LOG_APP_EVENT", null, args);
    }

    @Override
    public void flush() {
        // A flush is sent as a call with no argument Bundle.
        ContentProviderUtils.callAsync(context, AutopilotProvider.getProviderUri(context), "CALL_REQUEST_ACTIVE_FRAMEWORK", null, null);
    }
}
