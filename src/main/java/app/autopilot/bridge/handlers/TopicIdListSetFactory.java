/*
 * Supplies an asynchronous, version 1 call handler that passes a list of topic ids from the call
 * bundle to the remote config's preload topics, returning no result.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import app.autopilot.config.RemoteConfig;
import app.call.handlers.CallHandler;
import app.call.handlers.LazyProvider;

public class TopicIdListSetFactory extends LazyProvider{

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
                if (params != null) {
                    // A missing list key yields null, which is handed to addPreloadTopics
                    // unchanged; only a null params bundle skips the call.
                    ArrayList<String> topicIdList = params.getStringArrayList("EXTRA_KEY_TOPIC_ID_LIST");
                    RemoteConfig.getInstance().addPreloadTopics(topicIdList);
                }
                return null;
            }
        };
    }
}
