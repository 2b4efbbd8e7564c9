package app.topic.resource;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.io.File;

import app.autopilot.config.JsonUtils;
import net.vallara.autopilot.core.resource.Resource;

/**
 * Reads the fields of a topic JSON and tells the kinds of topic types and case ids apart.
 */
public class TopicUtils {

    @NonNull
    public static String getCaseId(@Nullable JsonObject topic) {
        return JsonUtils.getStringField(topic, "case_id");
    }

    @NonNull
    public static String getTopicId(@Nullable JsonObject topic) {
        return JsonUtils.getStringField(topic, "topic_id");
    }

    @NonNull
    public static String getTopicType(@Nullable JsonObject topic) {
        return JsonUtils.getStringField(topic, "topic_type");
    }

    /**
     * Local topics (e.g. "local_life_time") get their cases from the local testsets.
     */
    public static boolean isLocalTopicType(@Nullable String topicType) {
        // Topic types use the "local_" prefix with an underscore; case ids use "local-" with a
        // hyphen.
        return topicType != null && topicType.startsWith("local_");
    }

    /**
     * Life time topics keep their case once given, so they are read from the config directly.
     */
    public static boolean isPermanentType(@Nullable String topicType) {
        // Matched by suffix, so "local_life_time" is both local and permanent.
        return topicType != null && topicType.endsWith("life_time");
    }

    /**
     * Case ids made on the device from the local testsets.
     */
    public static boolean isLocalCaseId(@Nullable String caseId) {
        return caseId != null && caseId.startsWith("local-");
    }

    /**
     * A rule id stands in place of a case for users the server put in no case.
     */
    public static boolean isRuleId(@Nullable String caseId) {
        return caseId != null && caseId.startsWith("rule-");
    }

    public static boolean isCaseExcluded(@Nullable String caseId) {
        // Only rule ids are excluded. Local case ids are not.
        return isRuleId(caseId);
    }

    /**
     * True when every downloadable resource of the topic is on disk; asset resources always count.
     */
    public static boolean allResourcesPresent(Context context, String topicId, @Nullable JsonObject topic) {
        // An array so the anonymous visitor can write the result back.
        final boolean[] missing = {false};
        TopicResources.forEachResource(context, topicId, topic, new TopicResources.ResourceVisitor() {
            @Override
            public boolean onResource(@NonNull Resource resource) {
                // Path type 2 is skipped as asset-backed. An empty target path also counts as
                // present.
                if (resource.getFilePathType() != 2 && !TextUtils.isEmpty(resource.getTargetFilePath())
                        && !new File(resource.getTargetFilePath()).exists()) {
                    missing[0] = true;
                }
                // Returning true at the first missing file stops the walk early.
                return missing[0];
            }
        });
        // A topic with no file resources counts as complete.
        return !missing[0];
    }
}
