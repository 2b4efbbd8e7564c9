/*
 * Builds, on demand, an asynchronous version-1 call handler whose handling calls
 * EventReporter.activate with its context and true, the same call FrameworkActivationAction makes.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.config.EventReporter;
import app.call.handlers.CallHandler;
import app.call.handlers.LazyProvider;

public class OccasionStopAction extends LazyProvider {
    @Override
    public CallHandler createInstance(final Context context) {
        return new CallHandler(context) {
            @Override
            public int getVersion() {
                return 1;
            }

            @Override
            public boolean isAsync() {
                return true;
            }

            @Override
            public Bundle handle(Bundle requestData) {
                // Ignores the request bundle; each call activates from the framework and returns
                // nothing.
                EventReporter.getInstance().activate(getContext(), true);
                return null;
            }
        };
    }
}
