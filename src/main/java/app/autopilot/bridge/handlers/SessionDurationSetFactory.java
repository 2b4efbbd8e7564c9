/*
 * Supplies an asynchronous, version 1 call handler that reports a session duration taken from the
 * call bundle to the app events singleton through onDuration, returning no result.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.config.AppEvents;
import app.call.handlers.CallHandler;
import app.call.handlers.LazyProvider;

public class SessionDurationSetFactory extends LazyProvider {

    @Override
    public CallHandler createInstance(Context context) {
        return new CallHandler(context) {
            @Override
            public boolean isAsync() {
                return true;
            }

            @Override
            public int getVersion() {
                return 1;
            }

            @Override
            public Bundle handle(Bundle params) {
                // The duration stays zero when params is null or lacks the key. Example: a bundle
                // carrying 15000 under the duration key makes onDuration receive 15000, while a
                // null bundle makes it receive 0.
                long sessionDurationInMillis = 0;
                if (params != null && params.containsKey("EXTRA_KEY_SESSION_DURATION_IN_MILLIS")) {
                    sessionDurationInMillis = params.getLong("EXTRA_KEY_SESSION_DURATION_IN_MILLIS");
                }
                AppEvents.getInstance().onDuration(sessionDurationInMillis);
                return null;
            }
        };
    }
}
