/*
 * Supplies an asynchronous, version 1 call handler that registers one topic id from the call
 * bundle as a resource topic in the remote config, returning no result.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.config.RemoteConfig;
import app.call.handlers.CallHandler;
import app.call.handlers.Provider;

public class TopicIdSetFactory implements Provider {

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
                    // A missing id key passes null to addResourceTopic; only a null bundle skips
                    // the call.
                    String path = params.getString("EXTRA_KEY_TOPIC_ID");
                    RemoteConfig.getInstance().addResourceTopic(path);
                }
                return null;
            }
        };
    }
}
