/*
 * Implements Provider directly and creates its handler in provide, where the other handlers extend
 * LazyProvider. Handling reads one topic id, passes it to RemoteConfig.preloadTopicResources and
 * returns null.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.config.RemoteConfig;
import app.call.handlers.CallHandler;
import app.call.handlers.Provider;

public class TopicRemoveAction implements Provider {

    @Override
    public CallHandler provide(final Context context) {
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
                    // A missing id reaches preloadTopicResources as null, because getString
                    // without a default returns null.
                    String topicId = requestData.getString("EXTRA_KEY_TOPIC_ID");
                    RemoteConfig.getInstance().preloadTopicResources(topicId);
                }
                return null;
            }
        };
    }

}
