/*
 * Supplies an asynchronous, version 0 call handler that reports a topic's status. The topic
 * manager is asked whether it has the topic and whether its config changed, and both flags are
 * wrapped in a TopicStatusImpl parcel. The result bundle is non-null on every path: a null params
 * bundle yields it empty, and an AssertionError yields its message under the error key.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.TopicStatusImpl;

import app.autopilot.config.TopicManager;
import app.call.handlers.CallHandler;
import app.call.handlers.LazyProvider;
import app.etl.params.Logger;

public class TopicStatusGetFactory extends LazyProvider {

    @Override
    public CallHandler createInstance(Context context) {
        return new CallHandler(context) {
            @Override
            public boolean isAsync() {
                return true;
            }

            @Override
            public int getVersion() {
                return 0;
            }

            @Override
            public Bundle handle(Bundle params) {
                Bundle bundle = new Bundle();
                if (params != null) {
                    try {
                        String path = params.getString("EXTRA_KEY_TOPIC_ID");
                        boolean statusHas = TopicManager.getInstance().hasTopic(path);
                        // Both queries run inside the try, so an assertion from either one
                        // replaces the whole status with the error message; no partial status is
                        // returned.
                        boolean statusChanged = TopicManager.getInstance().isConfigChanged(path);
                        TopicStatusImpl topicStatus = new TopicStatusImpl(statusHas, statusChanged);
                        bundle.putParcelable("CALL_GET_TOPIC_STATUS", topicStatus);
                    } catch (AssertionError e) {
                        if(Logger.isEnabled()){
                            e.printStackTrace();
                        }
                        bundle.putString("AUTOPILOT_ASSERT_ERROR",e.getMessage());
                    }
                }
                return bundle;
            }
        };
    }
}
