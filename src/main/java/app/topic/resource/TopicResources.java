/*
 * Walks a topic's "variations" object. Each variation without a "values" array counts as one item,
 * and otherwise each entry of the array is an item. Items with a "checksum" become Resources,
 * which are handed to a callback; the callback can stop the whole walk by returning true.
 * forEachResource is the visitor form of checkVariations.
 */
package app.topic.resource;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import app.autopilot.config.JsonUtils;
import net.vallara.autopilot.core.resource.Resource;

/**
 * Walks the file resources of a topic's variations: a variation, or an entry of its "values",
 * that carries a checksum is a file.
 */
public class TopicResources {

    public interface ResourceVisitor {
        /**
         * @return true to stop the walk
         */
        boolean onResource(@NonNull Resource resource);
    }

    public interface ResourceFilter {
        /**
         * @return true to stop the walk
         */
        boolean accept(@NonNull Resource resource);
    }

    public static void forEachResource(Context context, String topicId, @Nullable JsonObject topic, final ResourceVisitor visitor) {
        // Only adapts the visitor to the filter interface, so the stop rule stays the same.
        checkVariations(context, topicId, topic, new ResourceFilter() {
            @Override
            public boolean accept(@NonNull Resource resource) {
                return visitor.onResource(resource);
            }
        });
    }

    public static void checkVariations(Context context, String topicId, @Nullable JsonObject topic, ResourceFilter filter) {
        JsonObject variations = JsonUtils.getJsonObjectField(topic, "variations");
        // No variations object means no callbacks at all.
        if (variations == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : variations.entrySet()) {
            JsonObject variation = JsonUtils.toJsonObject(entry.getValue());
            JsonArray values = JsonUtils.getJsonArrayField(variation, "values");
            if (values == null) {
                // A variation with no values array is checked as a file item itself.
                if (visit(context, topicId, variation, filter)) {
                    // A true answer stops the walk across all remaining variations, not just this
                    // one.
                    return;
                }
                continue;
            }
            for (int i = 0; i < values.size(); i++) {
                if (visit(context, topicId, JsonUtils.getJsonObjectAt(values, i), filter)) {
                    return;
                }
            }
        }
    }

    private static boolean visit(Context context, String topicId, @Nullable JsonObject item, ResourceFilter filter) {
        // A null item, or one without a checksum, is skipped without reaching the filter.
        if (item == null || !item.has("checksum")) {
            return false;
        }
        Resource resource = Resource.createResource(context, topicId, item);
        // When createResource gives null, the item is skipped and the walk goes on.
        return resource != null && filter.accept(resource);
    }
}
