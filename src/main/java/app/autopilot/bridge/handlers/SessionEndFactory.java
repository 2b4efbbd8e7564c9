/*
 * Supplies an asynchronous, version 1 call handler that ends the current app session through the
 * no-argument endSession. It ignores any parameters, returns no result, and, unlike the
 * duration-end handler, passes no duration value.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.config.AppEvents;
import app.call.handlers.CallHandler;
import app.call.handlers.LazyProvider;

public class SessionEndFactory extends LazyProvider {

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
                AppEvents.getInstance().endSession();
                return null;
            }
        };
    }
}
