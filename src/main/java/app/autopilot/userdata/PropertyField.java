/*
 * Parses one property definition from JSON, keeping its field name, its content type and a map
 * from option names to option keys built from select_value.
 */
package app.autopilot.userdata;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.autopilot.config.JsonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PropertyField {

    /**
     * Keys are option names as written, or Double.toString text for number content; values are the
     * option keys.
     */
    public final Map<String, String> options;
    public final String field;
    public final String contentType;
    public static PropertyField parse(JsonObject jsonObject) {
        Map<String, String> options = new HashMap<>();
        String displayName = JsonUtils.getStringField(jsonObject, "displayName");
        String field = JsonUtils.getStringField(jsonObject, "field");
        String contentType = JsonUtils.getStringField(jsonObject, "content_type");
        String attributes = JsonUtils.getStringField(jsonObject, "attributes");
        String type = JsonUtils.getStringField(jsonObject, "type");
        JsonArray selectValue = JsonUtils.getJsonArrayField(jsonObject, "select_value");
        // For number content the name is read as a double and keyed by Double.toString, so a name
        // of 3 becomes "3.0". Entries with no numeric name are skipped, and a repeated name keeps
        // the last key.
        if (selectValue != null) {
            Iterator<JsonElement> iterator = selectValue.iterator();
            while (iterator.hasNext()) {
                JsonObject selectObject = JsonUtils.toJsonObject(iterator.next());
                String name;
                if ("number".equals(contentType)) {
                    Double number = JsonUtils.getDoubleField(selectObject, "name");
                    if (number == null) {
                        continue;
                    }
                    name = number.toString();
                } else {
                    name = JsonUtils.getStringField(selectObject, "name");
                }
                String key = JsonUtils.getStringField(selectObject, "key");
                options.put(name, key);
            }
        }
        return new PropertyField(options, displayName, field, contentType, attributes, type);
    }

    /**
     * displayName, attributes and type are passed in, but only options, field and contentType are
     * stored.
     */
    public PropertyField(Map<String, String> options, String displayName, String field, String contentType, String attributes, String type) {
        this.options = options;
        this.field = field;
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public String getField() {
        return field;
    }

    public Map<String, String> getOptions() {
        return options;
    }
}
