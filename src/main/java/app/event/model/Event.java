/*
 * Holds one analytics event as it is written to or read from the event database. It carries a row
 * id, a timestamp, a JSON body, an optional user property snapshot and an object-event flag. Every
 * constructor chains into the first one, which replaces a null JSON with an empty object and
 * derives the flag from the body.
 */
package app.event.model;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

import app.autopilot.config.JsonUtils;
import app.autopilot.userdata.AutopilotDataProvider;

public class Event
{

	public final long eventId;
	public final long timestamp;
	public final JsonObject json;
	@Nullable public final AutopilotDataProvider userProperty;
	public final boolean objectEvent;//该event是否object event

	public Event(long eventId, long timestamp, final JsonObject json, @Nullable AutopilotDataProvider userProperty)
	{
		this.eventId = eventId;
		this.timestamp = timestamp;
		this.json = json != null ? json : new JsonObject();
		this.userProperty = userProperty;
		this.objectEvent = isObjectEvent(json);

	}

	// at DB reading time
	public Event(long id, final String jsonString,
				 @Nullable AutopilotDataProvider userProperty, long timestamp)
	{
		// Used when reading rows: the stored JSON string is parsed before delegating.
		this(id, timestamp, JsonUtils.parseJsonObject(jsonString), userProperty);
	}

	public Event(final JsonObject json, @Nullable AutopilotDataProvider userProperty)
	{
		// For events not yet stored, the id and timestamp are both -1.
		this(-1, -1, json, userProperty);
	}

	/**
	 * 判断一个event是否为object event
	 *
	 * @param json json数据
	 * @return 是否为object event
	 */
	public final boolean isObjectEvent(@Nullable JsonObject json)
	{
		// An object event has data.tp_type equal to "objects"; for example,
		// {"data":{"tp_type":"objects"}} gives true.
		JsonObject dataObj = JsonUtils.getJsonObjectField(json, "data");
		String type = JsonUtils.getStringField(dataObj, "tp_type");
		return type.equals("objects");
	}

	@Override
	public boolean equals(Object o)
	{

		// Events are equal when they are the same object or their eventIds match, so two unsaved
		// events (both with id -1) compare equal.
		return super.equals(o) ||
				o instanceof Event &&
						eventId == ((Event)o).eventId;
	}
}
