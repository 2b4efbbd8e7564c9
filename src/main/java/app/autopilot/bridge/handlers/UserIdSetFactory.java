/*
 * Supplies an asynchronous, version 1 call handler that stores the customer user id from the call
 * bundle through a fresh user property editor and returns no result.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.userdata.UserPropertyEditor;
import app.autopilot.userdata.UserPropertyManager;
import app.call.handlers.CallHandler;
import app.call.handlers.Provider;

public class UserIdSetFactory implements Provider {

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
                // A missing key reads as null, and that null is passed to setCustomerUserId
                // unchanged.
                String value = params.getString("EXTRA_KEY_CUSTOMER_USERID_VALUE");
                UserPropertyEditor editor = UserPropertyManager.getInstance().newEditor();
                editor.setCustomerUserId(value);
                editor.apply();
                return null;
            }
        };
    }
}
