/*
 * Supplies a synchronous, version 2 call handler that sets the test alert manager's auto-show flag
 * to the boolean carried in the call bundle and returns no result.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.config.TestAlertManager;
import app.call.handlers.CallHandler;
import app.call.handlers.Provider;

public class RtotAutoShowFactory implements Provider {

    @Override
    public CallHandler provide(Context context) {
        return new CallHandler(context) {
            @Override
            public boolean isAsync() {
                return false;
            }

            @Override
            public int getVersion() {
                return 2;
            }

            @Override
            public Bundle handle(Bundle params) {
                // A missing key reads as false, which disables auto-show.
                boolean isAutoShow = params.getBoolean("EXTRA_KEY_RTOT_IS_AUTO_SHOW");
                TestAlertManager.setEnabled(isAutoShow);
                return null;
            }
        };
    }
}
