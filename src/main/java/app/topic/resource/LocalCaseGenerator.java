package app.topic.resource;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Picks a topic's case from its local testsets.
 */
public class LocalCaseGenerator {

    /**
     * A random case among the testsets whose audience matches the user.
     */
    @NonNull
    public static JsonObject generate(Context context, @NonNull JsonObject userJson, @NonNull JsonObject testsets) {
        // Which case is chosen, and what an empty match gives, is decided by AudienceFilter.
        return AudienceFilter.selectCases(context, userJson, testsets);
    }

    /**
     * Debug builds walk the cases in the order of local_testsets_order, one index per reset.
     */
    @NonNull
    public static JsonObject generate(Context context, @NonNull JsonObject testsets, @Nullable JsonArray order, int index) {
        // How order and index map to a case, and what happens past the end, is up to
        // AudienceFilter.
        return AudienceFilter.pickCaseByIndex(context, testsets, order, index);
    }
}
