/*
 * Answers whether a topic is known: it reads a topic id from the request, asks
 * TopicManager.hasTopic and returns a new bundle holding the boolean. The reply stores the answer
 * under the same key name the request used for the id, and this handler reports version 0 where
 * the other handlers report 1.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.config.TopicManager;
import app.call.handlers.CallHandler;
import app.call.handlers.LazyProvider;

public class TopicCheckAction extends LazyProvider {
    @Override
    public CallHandler createInstance(final Context context) {
        return new CallHandler(context) {
            @Override
            public int getVersion() {
                return 0;
            }

            @Override
            public boolean isAsync() {
                return true;
            }

            @Override
            public Bundle handle(Bundle requestData) {
                Bundle data = new Bundle();
                String topicId = requestData.getString("EXTRA_KEY_TOPIC_ID");
                boolean hasTopic = TopicManager.getInstance().hasTopic(topicId);
                data.putBoolean("EXTRA_KEY_TOPIC_ID", hasTopic);
                return data;
            }
        };
    }
}
