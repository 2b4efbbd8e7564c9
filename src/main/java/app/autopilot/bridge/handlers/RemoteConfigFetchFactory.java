/*
 * Supplies an asynchronous, version 1 call handler that performs a one-time framework config
 * fetch. On the first call, as recorded in the Autopilot prefs, it submits a refresh request when
 * the user properties' model value is non-empty. It then marks the fetch as done, so later calls
 * only log.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.autopilot.config.RefreshConfigRequest;
import app.autopilot.userdata.UserPropertyManager;
import app.call.handlers.CallHandler;
import app.call.handlers.Provider;
import app.topic.resource.AutopilotPrefs;
import app.etl.params.Logger;

public class RemoteConfigFetchFactory implements Provider {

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
                String TAG = "Autopilot-Fetch-FRAMEWORK";
                Logger.debug(TAG, "CALL_REQUEST_REMOTE_CONFIG_FRAMEWORK GET ");
                if (!AutopilotPrefs.hasFrameworkGet(getContext())) {
                    // The framework's user token is the customer user id.
                    String s2sToken = UserPropertyManager.getInstance().getUserProperties().getModel();
                    // An empty or null value skips the request, but the mark below is still
                    // written, so this path does not run again on later calls.
                    if (!TextUtils.isEmpty(s2sToken)) {
                        // Request code 1006 is passed for this refresh, using the context given to
                        // provide.
                        RefreshConfigRequest.create(context, 1006).submitRefreshRequest();
                    }
                    AutopilotPrefs.markFrameworkGet(getContext());
                }
                return null;
            }
        };
    }
}
