/*
 * Handles a call by logging a debug line and calling EventReporter.activate with the handler's
 * context and true. The request bundle is never read, so even a null request activates, and no
 * result bundle is returned.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.config.EventReporter;
import app.call.handlers.CallHandler;
import app.call.handlers.LazyProvider;
import app.etl.params.Logger;

public class FrameworkActivationAction extends LazyProvider {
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
                Logger.debug("Autopilot-Active", "active by Framework 1");
                // There is no guard here, so each call repeats the activate call.
                EventReporter.getInstance().activate(getContext(), true);
                return null;
            }
        };
    }
}
