/*
 * Supplies a synchronous, version 0 call handler that reads one entry from the Autopilot shared
 * preferences by key and returns it under a single value key, with the same type it has in the
 * prefs. It answers only when the app is debuggable and params carry a non-empty key. Every other
 * case, including a key with no stored entry, returns null.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

import app.call.handlers.CallHandler;
import app.call.handlers.LazyProvider;
import app.topic.resource.AndroidUtils;
import app.topic.resource.AutopilotPrefs;

public class SharedPrefGetFactory extends LazyProvider {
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
                // Uses the context passed to createInstance; in a non-debuggable build this
                // handler returns null for every call.
                if (AndroidUtils.isDebuggable(context) && params != null) {
                    String key = params.getString("EXTRA_KEY_SP_KEY");
                    if (!TextUtils.isEmpty(key)) {
                        // getAll returns the whole preference map, and the runtime type of the
                        // found value decides which put method is used below.
                        Map<String, ?> properties = AutopilotPrefs.getPrefs(context).getAll();
                        Object value = properties.get(key);
                        if (value != null) {
                            Bundle bundle = new Bundle();
                            if (value instanceof Boolean) {
                                bundle.putBoolean("EXTRA_KEY_SP_VALUE", (Boolean) value);
                            } else if (value instanceof Integer) {
                                bundle.putInt("EXTRA_KEY_SP_VALUE", (Integer) value);
                            } else if (value instanceof String) {
                                bundle.putString("EXTRA_KEY_SP_VALUE", (String) value);
                            } else if (value instanceof Long) {
                                bundle.putLong("EXTRA_KEY_SP_VALUE", (Long) value);
                            }
                            // A value of a type not listed above, such as a Float or a string set,
                            // falls through every branch, so an empty bundle is returned rather
                            // than null. Example: an Integer 5 stored under the key comes back
                            // readable as 5 through getInt.
                            return bundle;
                        }
                    }
                }
                return null;
            }
        };
    }
}
