/*
 * Supplies an asynchronous, version 0 call handler that reads the session end delay in
 * milliseconds from the remote config and returns it as a long in a fresh bundle, without reading
 * the incoming parameters.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.config.RemoteConfig;
import app.call.handlers.CallHandler;
import app.call.handlers.Provider;

public class SessionEndDelayGetFactory implements Provider {

    @Override
    public CallHandler provide(Context context) {
        return new CallHandler(context) {
            @Override
            public boolean isAsync() {
                return true;
            }

            @Override
            public int getVersion() {
                return 0;
            }

            @Override
            public Bundle handle(Bundle params) {
                // Because params is unused, a null bundle still gets the delay back.
                long sessionEndDelay = RemoteConfig.getInstance().getSessionEndDelayMillis();
                Bundle bundle = new Bundle();
                bundle.putLong("EXTRA_GET_SESSION_END_DELAY", sessionEndDelay);
                return bundle;
            }
        };
    }
}
