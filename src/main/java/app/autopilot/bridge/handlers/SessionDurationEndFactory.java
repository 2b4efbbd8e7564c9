/*
 * Supplies an asynchronous, version 1 call handler that ends the current app session with a
 * duration taken from the call bundle, returning no result.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.config.AppEvents;
import app.call.handlers.CallHandler;
import app.call.handlers.LazyProvider;

public class SessionDurationEndFactory extends LazyProvider {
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
                // carrying 42000 under the duration key makes endSession receive 42000, while an
                // empty bundle makes it receive 0.
                long sessionDurationEndInMillis = 0;
                if (params != null && params.containsKey("EXTRA_KEY_SESSION_DURATION_IN_MILLIS")) {
                    sessionDurationEndInMillis = params.getLong("EXTRA_KEY_SESSION_DURATION_IN_MILLIS");
                }
                AppEvents.getInstance().endSession(sessionDurationEndInMillis);
                return null;
            }
        };
    }
}
