/*
 * Holds a JSON object of user properties with a version number and treats it as copy-on-write.
 * Each with method returns this when the value is unchanged; otherwise it returns a deep copy with
 * the property set and the version raised by one. Instances compare and hash by version alone, and
 * toString and fromJson round-trip the pair through KEY_VERSION and KEY_USER_PROPERTY.
 */
package app.autopilot.userdata;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import app.autopilot.config.JsonUtils;
import app.topic.resource.AutopilotPrefs;

public class UserProperties {
    @NonNull
    public JsonObject properties;
    public int version;

    public UserProperties(@NonNull JsonObject properties, int version) {
        this.properties = properties;
        this.version = version;
    }

    /**
     * Built from the audience property object and version that AutopilotPrefs holds.
     */
    public static UserProperties fromDevice(Context context) {
        int version = AutopilotPrefs.getAudiencePropertyVersion(context);
        JsonObject properties = AutopilotPrefs.getAudienceProperty(context);
        return new UserProperties(properties, version);
    }

    /**
     * A missing version becomes 0 and a missing property object becomes an empty object.
     */
    public static UserProperties fromJson(String json) {
        JsonObject object = JsonUtils.parseJsonObject(json);
        Integer version = JsonUtils.getIntegerField(object, "KEY_VERSION");
        JsonObject properties = JsonUtils.getJsonObjectField(object, "KEY_USER_PROPERTY");
        if (version == null) {
            version = 0;
        }
        if (properties == null) {
            properties = new JsonObject();
        }
        return new UserProperties(properties, version);
    }

    /**
     * deepCopy keeps edits made on the copy from reaching this instance's JSON.
     */
    public final UserProperties copy() {
        return new UserProperties(getProperties().deepCopy(), version);
    }

    /**
     * The comparison happens after unboxing, so a stored 2 and a new 2.0 count as equal and return
     * this. When the stored lookup gives null, the property is always written and the version
     * raised.
     */
    public UserProperties withNumber(String propertyName, double propertyValue) {
        Double oldValue = JsonUtils.getDoubleField(properties, propertyName);
        if (oldValue != null && propertyValue == oldValue) {
            return this;
        }

        UserProperties newUserProperties = copy();
        newUserProperties.properties.addProperty(propertyName, propertyValue);
        newUserProperties.version += 1;
        return newUserProperties;
    }

    /**
     * An absent property reads as "" (getStringField never returns null), so it is added unless the
     * new text is also ""; returns the same instance if the stored text is equal.
     */
    public UserProperties withText(String propertyName, @NonNull String propertyValue) {
        String oldValue = JsonUtils.getStringField(properties, propertyName);
        if (oldValue.equals(propertyValue)) {
            return this;
        }
        UserProperties newUserProperties = copy();
        newUserProperties.properties.addProperty(propertyName, propertyValue);
        newUserProperties.version += 1;
        return newUserProperties;
    }

    /**
     * Same rule for booleans: only an equal stored flag returns this.
     */
    public UserProperties withFlag(String propertyName, boolean propertyValue) {
        Boolean oldValue = JsonUtils.getBooleanField(properties, propertyName);
        if (oldValue != null && propertyValue == oldValue) {
            return this;
        }
        UserProperties newUserProperties = copy();
        newUserProperties.properties.addProperty(propertyName, propertyValue);
        newUserProperties.version += 1;
        return newUserProperties;
    }

    @NonNull
    public JsonObject getProperties() {
        return properties;
    }

    /**
     * Equality ignores the property contents, so two instances with the same version are equal
     * even if their JSON differs; hashCode matches this by returning the version.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UserProperties) {
            return version == ((UserProperties) obj).version;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return version;
    }

    @Override
    public String toString() {
        JsonObject object = new JsonObject();
        object.addProperty("KEY_VERSION", version);
        object.add("KEY_USER_PROPERTY", properties);
        return object.toString();
    }
}
