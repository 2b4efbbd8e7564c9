/*
 * Supplies an asynchronous, version 1 call handler that applies a batch of user settings from one
 * bundle: GDPR state, customer user id, and typed maps of string, boolean and double properties,
 * all written through a single editor and applied once. When the caller sets the refresh flag, the
 * handler snapshots the user properties first, applies the batch, and submits a config refresh
 * request only if the properties now differ from the snapshot. The user property manager is
 * fetched lazily and cached in a field of the handler instance.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.config.RefreshConfigRequest;
import app.autopilot.userdata.UserPropertyEditor;
import app.autopilot.userdata.UserPropertyManager;
import app.autopilot.userdata.AutopilotDataProvider;
import app.call.handlers.CallHandler;
import app.call.handlers.Provider;

public class ConfigBundleSyncFactory implements Provider {
    @Override
    public CallHandler provide(final Context context) {
        return new CallHandler(context) {

            // Cached manager reference that starts null and is filled by getUserPropertyManager;
            // read it through that getter rather than directly.
            public UserPropertyManager userPropertyManager;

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
                if (null != params) {
                    // Defaults to false, so callers that omit the flag take the plain update path
                    // with no change check and no refresh.
                    boolean isRefresh = params.getBoolean("EXTRA_KEY_IS_NEED_TO_REFRESH_CONFIG", false);
                    if (isRefresh) {
                        //Must judge local properties before set.
                        AutopilotDataProvider old = getUserPropertyManager().getUserProperties();
                        updateUserProperties(params);
                        // judge whether to pull config.
                        if (!getUserPropertyManager().getUserProperties().equals(old)) {
                            // Uses request code 1003 and runs only when equals reports a
                            // difference, so re-sending values already stored triggers no fetch.
                            RefreshConfigRequest
                                    .create(context, 1003)
                                    .submitRefreshRequest();
                        }
                    } else {
                        updateUserProperties(params);
                    }
                }
                return null;
            }

            // Collects every recognised section of params into one editor and applies it once at
            // the end, so the changes land together. A section whose key is absent is left
            // untouched, while a present key overwrites the stored value.
            public final void updateUserProperties(Bundle params) {
                UserPropertyEditor editor = getUserPropertyManager().newEditor();
                if (params.containsKey("EXTRA_KEY_GDPR_STATE_VALUE")) {
                    boolean value = params.getBoolean("EXTRA_KEY_GDPR_STATE_VALUE");
                    // GDPR consent is stored as an int code: true maps to 1 and false maps to 2.
                    editor.setGdprState(value ? 1 : 2);
                }
                if (params.containsKey("EXTRA_KEY_CUSTOMER_USERID_VALUE")) {
                    // Presence of the key, not its content, decides the write, so a key mapped to
                    // null passes null to setCustomerUserId.
                    String value = params.getString("EXTRA_KEY_CUSTOMER_USERID_VALUE");
                    editor.setCustomerUserId(value);
                }
                if (params.containsKey("EXTRA_KEY_STRING_PROPERTIES")) {
                    setStringProperties(editor, params);
                }
                if (params.containsKey("EXTRA_KEY_BOOLEAN_PROPERTIES")) {
                    setBooleanProperties(editor, params);
                }
                if (params.containsKey("EXTRA_KEY_DOUBLE_PROPERTIES")) {
                    setDoubleProperties(editor, params);
                }
                editor.apply();
            }

            // Copies each entry of the nested string bundle into the editor under its own key, and
            // writes nothing when the nested bundle is null. Example: a nested bundle of plan to
            // pro and lang to en produces two putString calls.
            public final void setStringProperties(UserPropertyEditor editor, Bundle params) {
                Bundle keyValueBundle = params.getBundle("EXTRA_KEY_STRING_PROPERTIES");
                if (keyValueBundle != null && keyValueBundle.keySet() != null) {
                    for (String key : keyValueBundle.keySet()) {
                        editor.putString(key, keyValueBundle.getString(key));
                    }
                }
            }

            // Follows the same pattern for booleans; an entry holding a non-boolean value reads as
            // false through getBoolean.
            public final void setBooleanProperties(UserPropertyEditor editor, Bundle params) {
                Bundle keyValueBundle = params.getBundle("EXTRA_KEY_BOOLEAN_PROPERTIES");
                if (keyValueBundle != null && keyValueBundle.keySet() != null) {
                    for (String key : keyValueBundle.keySet()) {
                        editor.putBoolean(key, keyValueBundle.getBoolean(key));
                    }
                }
            }

            // Follows the same pattern for doubles; an entry holding a non-double value reads as
            // 0.0 through getDouble.
            public final void setDoubleProperties(UserPropertyEditor editor, Bundle params) {
                Bundle keyValueBundle = params.getBundle("EXTRA_KEY_DOUBLE_PROPERTIES");
                if (keyValueBundle != null && keyValueBundle.keySet() != null) {
                    for (String key : keyValueBundle.keySet()) {
                        editor.putDouble(key, keyValueBundle.getDouble(key));
                    }
                }
            }

            // handle reaches the manager several times per call, and this getter looks up the
            // singleton only while the cached field is still null.
            public final UserPropertyManager getUserPropertyManager() {
                if (userPropertyManager == null) {
                    userPropertyManager = UserPropertyManager.getInstance();
                }
                return userPropertyManager;
            }
        };
    }
}
