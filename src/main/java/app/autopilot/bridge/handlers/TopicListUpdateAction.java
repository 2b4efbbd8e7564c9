/*
 * Passes a list of topic ids from the request to RemoteConfig.removePreloadTopics. The handler
 * ignores a null request and returns null.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.config.RemoteConfig;
import app.call.handlers.CallHandler;
import app.call.handlers.LazyProvider;

public class TopicListUpdateAction extends LazyProvider {

    @Override
    public CallHandler createInstance(final Context context) {
        return new CallHandler(context) {
            @Override
            public int getVersion() {
                return 1;
            }

            @Override
            public boolean isAsync() {
                return true;
            }

            @Override
            public Bundle handle(Bundle requestData) {
                if (requestData != null) {
                    // getStringArrayList gives null when the key is missing or holds another type,
                    // and that null is handed to removePreloadTopics unchanged.
                    RemoteConfig.getInstance().removePreloadTopics(requestData.getStringArrayList("EXTRA_KEY_TOPIC_ID_LIST"));
                }
                return null;
            }
        };
    }

}
