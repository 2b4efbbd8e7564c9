/*
 * Turns a request bundle into a topic event for EventReporter.trackTopicEventAsync. It collects a
 * topic id, an event name, an optional value, an object id and a string map of extra parameters. A
 * null request reports nothing, and the handler never returns a result bundle.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.autopilot.config.EventReporter;
import app.call.handlers.CallHandler;
import app.call.handlers.LazyProvider;

public class TopicEventAction extends LazyProvider {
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
                    String topicId = requestData.getString("EXTRA_KEY_TOPIC_ID", "");
                    String eventName = requestData.getString("EXTRA_KEY_EVENT_NAME", null);
                    // The value is null when the key is absent, so 0.0 can still be reported as a
                    // real value.
                    Double eventValue = requestData.containsKey("EXTRA_KEY_EVENT_VALUE") ? Double.valueOf(requestData.getDouble("EXTRA_KEY_EVENT_VALUE")) : null;
                    String objectId = requestData.getString("EXTRA_KEY_OBJECT_ID", "");
                    // The map is never null; with no nested params bundle it is passed on empty.
                    Map<String, String> paramsMap = new HashMap<>();
                    Bundle topicParamsBundle = requestData.getBundle("EXTRA_KEY_TOPIC_PARAMS");
                    if (topicParamsBundle != null) {
                        for (String key : topicParamsBundle.keySet()) {
                            // Each nested value is read with getString, so a non-string entry such
                            // as an int enters the map as null under its key.
                            paramsMap.put(key, topicParamsBundle.getString(key));
                        }
                    }

                    EventReporter.getInstance().trackTopicEventAsync(getContext(), topicId, eventName, eventValue, objectId, paramsMap);
                }
                return null;
            }
        };
    }
}
