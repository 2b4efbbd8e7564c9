/*
 * Supplies a synchronous, version 0 call handler that returns the app events sequence id as an int
 * in a fresh bundle, ignoring its parameters.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.config.AppEvents;
import app.call.handlers.CallHandler;
import app.call.handlers.LazyProvider;

public class SessionIdGetFactory extends LazyProvider {

    @Override
    public CallHandler createInstance(Context context) {
        return new CallHandler(context) {
            @Override
            public boolean isAsync() {
                return false;
            }

            @Override
            public int getVersion() {
                return 0;
            }

            @Override
            public Bundle handle(Bundle params) {
                // The value placed under the session id key is whatever getSequenceId reports at
                // the moment of the call.
                int sessionId = AppEvents.getInstance().getSequenceId();
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_KEY_SESSION_ID", sessionId);
                return bundle;
            }
        };
    }
}
