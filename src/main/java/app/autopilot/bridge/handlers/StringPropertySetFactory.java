/*
 * Supplies an asynchronous, version 1 call handler that writes one string user property. The name
 * and value are taken from the call bundle and committed through a fresh editor from the user
 * property manager, and no result bundle is returned.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.userdata.UserPropertyEditor;
import app.autopilot.userdata.UserPropertyManager;
import app.call.handlers.CallHandler;
import app.call.handlers.Provider;

public class StringPropertySetFactory implements Provider {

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
                // A null bundle skips the write. A missing name or value key reads as null and is
                // handed to putString as null.
                if (params != null) {
                    String key = params.getString("EXTRA_KEY_PROPERTY_NAME");
                    String value = params.getString("EXTRA_KEY_PROPERTY_VALUE");
                    UserPropertyEditor editor = UserPropertyManager.getInstance().newEditor();
                    editor.putString(key, value);
                    editor.apply();
                }
                return null;
            }
        };
    }
}
