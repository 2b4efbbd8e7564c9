package app.topic.rules;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import app.autopilot.config.Autopilot;
import app.autopilot.config.JsonUtils;
import app.topic.resource.TopicUtils;

/**
 * One topic of the current config: its data, its case and when it is asked for in a fetch.
 */
public class TopicRule {
    private final Autopilot sdkConfig;
    private final JsonObject topicData;

    public TopicRule(Autopilot sdkConfig, @NonNull JsonObject topicData) {
        this.sdkConfig = sdkConfig;
        this.topicData = topicData;
    }

    @NonNull
    public JsonObject getTopicData() {
        return topicData;
    }

    public String getTopicId() {
        return TopicUtils.getTopicId(topicData);
    }

    public String getTopicType() {
        return TopicUtils.getTopicType(topicData);
    }

    public String getCaseId() {
        return TopicUtils.getCaseId(topicData);
    }

    /**
     * A topic is on once the user has a case for it.
     */
    public boolean isEnabled() {
        return !TextUtils.isEmpty(getCaseId());
    }

    /**
     * The config holds a case that the topic can be served from.
     */
    public boolean hasPendingTopic() {
        // Same test as isEnabled: a non-empty case id.
        return isEnabled();
    }

    public boolean isSpLanEnabled() {
        // Needs sampling on in the config and is_sp_lan set to true. A missing field counts as
        // false.
        return sdkConfig.isSamplingEnabled() && Boolean.TRUE.equals(JsonUtils.getBooleanField(topicData, "is_sp_lan"));
    }

    /**
     * Whether the topic goes into the next fetch: on a refresh request, while it has no case, and
     * for the one time, popup and objects topics once their interval has passed since the last
     * fetch.
     */
    public boolean shouldShow(boolean hasRefreshRequest) {
        // A refresh request or a topic without a case is always fetched.
        if (hasRefreshRequest || !isEnabled()) {
            return true;
        }
        int intervalSecs;
        // TopicRuleFactory rejects topics without a type, so there is a string to switch on.
        switch (getTopicType()) {
            case "one_time":
                intervalSecs = sdkConfig.getOneTimeInterval();
                break;
            case "rtot_popup":
                intervalSecs = sdkConfig.getPopupInterval();
                break;
            case "objects":
                intervalSecs = sdkConfig.getObjectsInterval();
                break;
            default:
                // Other types that already have a case, such as life time ones, are fetched only
                // on a refresh request.
                return false;
        }
        Long lastTime = JsonUtils.getLongField(topicData, "autopilot_sdk_last_get_remote_config_time");
        // 1000L keeps the product in long range, e.g. 3600 s gives 3 600 000 ms. A missing last
        // time counts as due.
        return lastTime == null || System.currentTimeMillis() - lastTime >= intervalSecs * 1000L;
    }
}
