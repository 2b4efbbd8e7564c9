/*
 * Holds sampling decisions for app events, for events grouped by topic, and a default for anything
 * unlisted, and serializes them into one JSON string for preferences. Each nested event or topic
 * is written as a string value rather than a nested object, so parse reads every value as text and
 * hands it to SampleEvent.parse or TopicEvents.parse.
 */
package app.autopilot.sample;

import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.autopilot.config.JsonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SampleStatus {

    public final Map<String, SampleEvent> appEvents;
    public final Map<String, TopicEvents> topicEvents;
    public final boolean defaultSample;

    public SampleStatus(Map<String, SampleEvent> appEvents, Map<String, TopicEvents> topicEvents, boolean defaultSample) {
        this.appEvents = appEvents;
        this.topicEvents = topicEvents;
        this.defaultSample = defaultSample;
    }

    /**
     * Returns null unless both the appEvents and topicEvents objects are present. A missing
     * isSampleEventDefault becomes false, and entries that fail to parse are dropped rather than
     * failing the whole status.
     */
    @Nullable
    public static SampleStatus parse(String stringValue) {
        JsonObject json = JsonUtils.parseJsonObject(stringValue);
        JsonObject appEventsJson = JsonUtils.getJsonObjectField(json, "appEvents");
        JsonObject topicEventsJson = JsonUtils.getJsonObjectField(json, "topicEvents");
        Boolean sample = JsonUtils.getBooleanField(json, "isSampleEventDefault");
        if (appEventsJson != null && topicEventsJson != null) {
            sample = sample == null ? false : sample;
            Map<String, SampleEvent> appSampleEvents = new HashMap<>();
            Set<Map.Entry<String, JsonElement>> entrySet = appEventsJson.entrySet();
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                SampleEvent sampleEvent = SampleEvent.parse(JsonUtils.toStringValue(entry.getValue()));
                if (sampleEvent != null) {
                    appSampleEvents.put(entry.getKey(), sampleEvent);
                }
            }

            Map<String, TopicEvents> topicSampleEvents = new HashMap<>();
            Set<Map.Entry<String, JsonElement>> topicEntrySet = topicEventsJson.entrySet();
            for (Map.Entry<String, JsonElement> entry : topicEntrySet) {
                TopicEvents topicEvents = TopicEvents.parse(JsonUtils.toStringValue(entry.getValue()));
                if (topicEvents != null) {
                    topicSampleEvents.put(entry.getKey(), topicEvents);
                }
            }

            return new SampleStatus(appSampleEvents, topicSampleEvents, sample);
        }
        return null;
    }

    /**
     * An event name missing from the map takes defaultSample; a listed event returns its own flag.
     */
    public boolean isEventSampled(String eventName) {
        if (!appEvents.keySet().contains(eventName)) {
            return defaultSample;
        }
        SampleEvent event = appEvents.get(eventName);
        return event.isSample();
    }

    /**
     * Falls back to defaultSample in two cases: when the topic is unknown, and when the topic
     * exists but returns null for an event it does not list.
     */
    public boolean isTopicEventSampled(String topicId, String eventName) {
        Boolean isSampled;
        if (!topicEvents.keySet().contains(topicId)) {
            isSampled = defaultSample;
        } else {
            TopicEvents topicEvents = this.topicEvents.get(topicId);
            isSampled = topicEvents.isEventSampled(eventName);
        }
        return isSampled == null ? defaultSample : isSampled;
    }

    /**
     * Each event and topic is written through its own toString as a string property, which is the
     * form parse expects when reading it back.
     */
    @Override
    public String toString() {
        JsonObject json = new JsonObject();
        JsonObject appEventsJson = new JsonObject();
        JsonObject topicEventsJson = new JsonObject();

        Set<Map.Entry<String, SampleEvent>> appEventsSet = appEvents.entrySet();
        for (Map.Entry<String, SampleEvent> appEvent : appEventsSet) {
            appEventsJson.addProperty(appEvent.getKey(), appEvent.getValue().toString());
        }

        Set<Map.Entry<String, TopicEvents>> topicEventsSet = topicEvents.entrySet();
        for (Map.Entry<String, TopicEvents> topicEvent : topicEventsSet) {
            topicEventsJson.addProperty(topicEvent.getKey(), topicEvent.getValue().toString());
        }

        json.add("appEvents", appEventsJson);
        json.add("topicEvents", topicEventsJson);
        json.addProperty("isSampleEventDefault", defaultSample);
        return json.toString();
    }
}
