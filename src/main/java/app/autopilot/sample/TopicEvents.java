/*
 * Holds the sampling decisions for the events of one topic and round-trips them through JSON with
 * topicId and topicEventStatus keys. Each event inside is stored as a serialized SampleEvent
 * string.
 */
package app.autopilot.sample;

import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.autopilot.config.JsonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TopicEvents {

    public final String topicId;
    public final Map<String, SampleEvent> eventStatus;

    public TopicEvents(String topicId, Map<String, SampleEvent> eventStatus) {
        this.topicId = topicId;
        this.eventStatus = eventStatus;
    }

    /**
     * Only a missing topicEventStatus object yields null. The topicId is kept as read, and event
     * entries that SampleEvent.parse rejects are skipped.
     */
    @Nullable
    public static TopicEvents parse(String stringValue) {
        JsonObject json = JsonUtils.parseJsonObject(stringValue);
        String topicId;
        topicId = JsonUtils.getStringField(json, "topicId");
        Map<String, SampleEvent> eventStatus = new HashMap<>();
        JsonObject topicEventsJson = JsonUtils.getJsonObjectField(json, "topicEventStatus");
        if (topicEventsJson == null) {
            return null;
        }
        Set<Map.Entry<String, JsonElement>> entrySet = topicEventsJson.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            SampleEvent sampleEvent = SampleEvent.parse(JsonUtils.toStringValue(entry.getValue()));
            if (sampleEvent != null) {
                eventStatus.put(entry.getKey(), sampleEvent);
            }
        }


        return new TopicEvents(topicId, eventStatus);
    }

    /**
     * Returns null rather than false for an event this topic does not list, which lets
     * SampleStatus substitute its default.
     */
    @Nullable
    public Boolean isEventSampled(String eventName) {
        if (!eventStatus.keySet().contains(eventName)) {
            return null;
        }
        SampleEvent event = eventStatus.get(eventName);
        return event.isSample();
    }

    /**
     * Event strings are nested inside the status object, matching what parse reads back.
     */
    @Override
    public String toString() {
        JsonObject json = new JsonObject();
        json.addProperty("topicId", topicId);
        JsonObject status = new JsonObject();
        Set<Map.Entry<String, SampleEvent>> eventsSet = eventStatus.entrySet();
        for (Map.Entry<String, SampleEvent> eventEntry : eventsSet) {
            status.addProperty(eventEntry.getKey(), eventEntry.getValue().toString());
        }
        json.add("topicEventStatus", status);
        return json.toString();
    }
}
