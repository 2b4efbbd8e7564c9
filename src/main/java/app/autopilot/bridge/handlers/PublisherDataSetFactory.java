/*
 * Supplies an asynchronous, version 1 call handler that stores publisher data parcelled into the
 * call bundle. The data is written only when the user properties hold none yet, and that first
 * write is followed by a config refresh request. A null parcel is reported through the debug
 * helper instead.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.AutopilotPublisherData;

import app.autopilot.config.RefreshConfigRequest;
import app.autopilot.userdata.UserPropertyEditor;
import app.autopilot.userdata.UserPropertyManager;
import app.call.handlers.CallHandler;
import app.call.handlers.Provider;
import app.topic.resource.DebugHelper;

public class PublisherDataSetFactory implements Provider {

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
                if (params != null) {
                    // The bundle needs the class loader of AutopilotPublisherData before
                    // getParcelable; otherwise unparcelling that class can fail with a
                    // ClassNotFoundException.
                    params.setClassLoader(AutopilotPublisherData.class.getClassLoader());
                    AutopilotPublisherData data = params.getParcelable("EXTRA_KEY_PUBLISHER_DATA");
                    if (data != null) {
                        //Only support set once.
                        if (!UserPropertyManager.getInstance().getUserProperties().hasPublisherData()) {
                            // Once publisher data is stored, later calls skip both the write and
                            // the refresh below.
                            UserPropertyEditor editor = UserPropertyManager.getInstance().newEditor();
                            editor.setPublisherData(data);
                            editor.apply();
                            // Refresh request code 1005 is submitted only after the new data has
                            // been applied, so the refresh sees the stored data.
                            RefreshConfigRequest.create(getContext(), 1005).submitRefreshRequest();
                        }
                    } else {
                        DebugHelper.failBug(getContext(), "AutopilotPublisherData should not be null");
                    }
                }
                return null;
            }
        };
    }
}
