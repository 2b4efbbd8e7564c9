package app.topic.rules;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import app.autopilot.config.Autopilot;
import app.topic.resource.DebugHelper;
import app.topic.resource.TopicUtils;

/**
 * Parses a topic of the config; a topic without id or type is reported and left out.
 */
public class TopicRuleFactory {

    public static TopicRule create(Context context, Autopilot sdkConfig, JsonObject topicJson) {
        // Null topics and topics with a missing or empty id or type are rejected, so callers must
        // handle a null result.
        if (topicJson == null || TextUtils.isEmpty(TopicUtils.getTopicId(topicJson))
                || TextUtils.isEmpty(TopicUtils.getTopicType(topicJson))) {
            // Only logged. No exception reaches the caller.
            DebugHelper.fail(context, "invalid topic: " + topicJson);
            return null;
        }
        return new TopicRule(sdkConfig, topicJson);
    }
}
