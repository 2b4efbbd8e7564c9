/*
 * Supplies an asynchronous, version 1 call handler that ignores its parameters. It asks the test
 * alert manager to show its alert for the handler's context when needed and returns no result
 * bundle.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.config.TestAlertManager;
import app.call.handlers.CallHandler;
import app.call.handlers.Provider;

public class PrimaryActionFactory implements Provider {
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
                // The decision whether anything appears is made inside showAlertIfNeeded, not
                // here.
                TestAlertManager.showAlertIfNeeded(getContext());
                return null;
            }
        };
    }
}
