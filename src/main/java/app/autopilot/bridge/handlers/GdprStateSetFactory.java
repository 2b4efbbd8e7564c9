/*
 * Supplies an asynchronous, version 1 call handler that records the user's GDPR consent. The
 * boolean from the bundle is logged under a debug tag, then stored as state 1 for true or 2 for
 * false through a fresh user property editor, with no result returned.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.userdata.UserPropertyEditor;
import app.autopilot.userdata.UserPropertyManager;
import app.call.handlers.CallHandler;
import app.call.handlers.Provider;
import app.etl.params.Logger;

public class GdprStateSetFactory implements Provider {
    @Override
    public CallHandler provide(Context context) {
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
                // A missing key reads as false, which is then stored as state 2.
                boolean value = params.getBoolean("EXTRA_KEY_GDPR_STATE_VALUE");
                Logger.debug("Autopilot-GDPR", "GDPR new status is :" + value);
                UserPropertyEditor editor = UserPropertyManager.getInstance().newEditor();
                editor.setGdprState(value ? 1 : 2);
                editor.apply();
                return null;
            }
        };
    }
}
