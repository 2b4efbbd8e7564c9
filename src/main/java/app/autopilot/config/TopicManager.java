/*
 * Keeps a cache of topic JSON configs keyed by topic id, saves it to a JSON file in the app's
 * files directory, and resolves variation values, member bundles and resources from it for
 * callers. init must run first: it stores the context, registers app-open and app-background
 * listeners, reloads the cache from the saved file, and prunes cached topics unknown to
 * RemoteConfig when the stored config version differs from the app version code. Lookups go
 * through fetchTopic, which chooses between the remote rule's latest data, the cached copy and
 * RemoteConfig.getTopic. It then posts a TaskExecutor task that merges the chosen JSON into the
 * cache through updateTopic and rewrites the file. Caller threads and those tasks share
 * topicCache, which is why it is a ConcurrentHashMap.
 */
package app.autopilot.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.autopilot.occasion.state.OccasionManager;
import app.topic.rules.TopicRule;
import app.topic.resource.AndroidUtils;
import app.info.AppVersionInfo;
import app.topic.resource.AutopilotPrefs;
import app.topic.resource.DebugHelper;
import app.etl.params.Logger;
import app.topic.resource.TopicResources;
import app.topic.resource.TopicUtils;
import net.vallara.autopilot.core.MembersImpl;
import net.vallara.autopilot.core.OccasionActionImpl;
import net.vallara.autopilot.core.resource.Resource;

public class TopicManager {
    /**
     * Stays empty until init sets it; every saveCurrentConfig task writes to whatever path this
     * holds when the task runs.
     */
    public String configPath = "";
    /**
     * Captured once at construction and used by removeStaleTopics and cleanupOneDayCases, while
     * the other methods call RemoteConfig.getInstance() on each use.
     */
    public RemoteConfig config = RemoteConfig.getInstance();
    /**
     * Keyed by each topic's own "topic_id" value; cleanupOneDayCases edits the stored JsonObjects
     * in place, so callers holding a returned object see those edits.
     */
    public ConcurrentHashMap<String, JsonObject> topicCache = new ConcurrentHashMap<>();
    /**
     * Null until init; init also uses it as its guard against running twice.
     */
    public Context context;

    public TopicManager() {
    }

    /**
     * The instance is created when Holder is first loaded, which is the first call here, and the
     * same object is returned afterwards.
     */
    public static TopicManager getInstance() {
        return Holder.get();
    }

    /**
     * Once context is set, later calls return at once, so the listeners are registered and the
     * file is read only on the first call.
     */
    public void init(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context;
        AppEvents.getInstance().addAppOpenListener(new AppEvents.AppOpenListener() {
            @Override
            @MainThread
            public void onAppOpen() {
                // A remote fetch is started on every app open, not just the first.
                RemoteConfig.getInstance().startFetch();
            }
        });
        AppEvents.getInstance().addAppBackgroundListener(new AppEvents.AppBackgroundListener() {
            @Override
            @MainThread
            public void onAppBackground() {
                // On background the remote config is released and the current cache is queued for
                // writing, so the file matches memory when the app may be killed.
                RemoteConfig.getInstance().release();
                saveCurrentConfig();
            }
        });

        // This path must match what saveCurrentConfig writes, so a restart reads back the last
        // saved cache.
        configPath = context.getFilesDir() + "/autopilot/current_config.json";
        if (new File(configPath).exists()) {
            JsonObject configJson = JsonUtils.readJsonFile(configPath);
            // The file holds {"topics": {...}}, the shape saveCurrentConfig writes; a missing or
            // non-object "topics" leaves the cache empty.
            JsonElement topicsJson = configJson.get("topics");
            if (topicsJson instanceof JsonObject) {
                for (Map.Entry<String, JsonElement> topicEntry : ((JsonObject) topicsJson).entrySet()) {
                    JsonObject topicObject = topicEntry.getValue().getAsJsonObject();
                    // The cache key comes from each value's "topic_id" field, not from the key in
                    // the file; entries without it are dropped.
                    if (topicObject.has("topic_id")) {
                        String topicId = topicObject.get("topic_id").getAsString();
                        topicCache.put(topicId, topicObject);
                    }
                }
            }
        }
        // Pruning runs only when the stored config version differs from the current version code;
        // this method does not update that stored version.
        if (AutopilotPrefs.getAutoPilotConfigVersion(context) != AppVersionInfo.getVersionCode(context)) {
            try {
                removeStaleTopics();
            } catch (Exception e) {
                // Pruning failures are only traced, so init still finishes with whatever was
                // loaded.
                DebugHelper.traceLine("do upgrade err :" + e.getMessage());
            }
        }
    }

    /**
     * Decides whether proposedJson should replace currentJson in the cache. A null, JSON-null or
     * empty proposal gives false, and a missing current entry gives true. For "one_time" and
     * "objects" topics, any non-empty case_id means replace, even an unchanged one. For other
     * types, replace only when the case ids differ, a missing case_id counting as "". Example:
     * type "one_day", both case_id "c1", gives false; current "c1" and proposed "c2" gives true.
     * Exceptions are reported through DebugHelper and give false.
     */
    public final boolean shouldUpdateConfig(JsonObject currentJson, JsonObject proposedJson) {
        try {
            if (proposedJson != null && !proposedJson.isJsonNull() && proposedJson.size() != 0) {
                String caseId;
                if (currentJson == null) {
                    return true;
                }
                String type = JsonUtils.getStringField(proposedJson, "topic_type");
                if (!TextUtils.isEmpty(type) && ("one_time".equals(type) || "objects".equals(type))) {
                    return proposedJson.has("case_id") && !TextUtils.isEmpty(proposedJson.get("case_id").getAsString());
                }
                String newCaseId = proposedJson.get("case_id") != null ? proposedJson.get("case_id").getAsString() : "";
                JsonObject currentJsonObj = currentJson.getAsJsonObject();
                caseId = currentJsonObj.get("case_id") != null ? currentJsonObj.get("case_id").getAsString() : "";
                return !TextUtils.equals(newCaseId, caseId);

            }
        } catch (Exception e) {
            DebugHelper.fail(context, "check isUpdateConfig err occur : " + e.toString());
        }
        return false;
    }

    /**
     * With sampling on, a "text_rtot" case and its language switch enabled, the topic is usable
     * only if its case_lan equals the device language. Otherwise every text_rtot case is rejected
     * and every other case accepted. Example: sampling off and case_type "text_rtot" gives false;
     * case_type missing gives true.
     */
    public final boolean shouldUseTopic(String topicId, JsonObject topicConfig) {
        boolean useCaseConfig = RemoteConfig.getInstance().isSamplingEnabled() &&
                isTextRtotCase(topicConfig) && isLangEnabled(topicId);
        if (useCaseConfig) {
            return matchesCaseLanguage(topicConfig);
        }
        return !isTextRtotCase(topicConfig);
    }

    // "random" picks a random index, every other strategy the first one
    public final int pickIndex(String strategy, int count) {
        // Math.random() is below 1, so the truncated product lies in 0..count-1 for a positive
        // count; count 3 gives 0, 1 or 2, and count 0 always gives 0.
        int randomIndex = 0;
        switch (strategy) {
            case "random":
                randomIndex = (int) (Math.random() * count);
                break;
            case "sole":
                break;
            default:
        }
        return randomIndex;
    }

    /**
     * Permanent topic types are read straight from the remote rule's data. All other types come
     * only from the cache, which fetchTopic fills asynchronously, so the result is null until a
     * variation getter has run for the topic and its cache task has finished.
     */
    @Nullable
    public JsonObject getTopicJson(String topicId) {
        JsonObject topicJson;
        if (TopicUtils.isPermanentType(getTopicType(topicId))) {
            topicJson = RemoteConfig.getInstance().getTopicObject(topicId).getTopicData();
        } else {
            topicJson = topicCache.get(topicId);
            if (topicJson == null) {
                DebugHelper.fail(context, "PLEASE CALL (getStringToTestNow/getDoubleToTestNow" +
                        "/getBooleanToTestNow/getStringListToTestNow/getVariationMemberType) WITH topicID:" + topicId + " FIRST!!!");
            }
        }
        return topicJson;
    }

    /**
     * A null topicId makes ConcurrentHashMap.get throw; the catch turns that into false.
     */
    public boolean hasTopic(String topicId) {
        try {
            if (topicCache.isEmpty() || null == topicCache.get(topicId)) {
                return false;
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns false when there is no rule or nothing pending. If the pending data lacks local
     * resources, the answer is true only when the cached copy's case id differs from
     * RemoteConfig.getTopic's and the cached copy has all its resources. No cached copy gives
     * false. If the pending data has its resources, the result is shouldUseTopic on that data.
     */
    public boolean isConfigChanged(String topicId) {
        TopicRule topicRule = RemoteConfig.getInstance().getTopicObject(topicId);
        if (null == topicRule || !topicRule.hasPendingTopic()) {
            return false;
        }
        JsonObject topicJson = topicRule.getTopicData();
        if (!TopicUtils.allResourcesPresent(context, topicId, topicJson)) {
            JsonObject cacheTopicJson = topicCache.get(topicId);
            if (cacheTopicJson != null) {
                String cacheCaseId = TopicUtils.getCaseId(cacheTopicJson);
                String newCaseId = TopicUtils.getCaseId(RemoteConfig.getInstance().getTopic(topicId));
                boolean isConfigChanged = !cacheCaseId.equals(newCaseId);
                if (isConfigChanged) {
                    isConfigChanged = TopicUtils.allResourcesPresent(context, topicId, cacheTopicJson);
                }
                return isConfigChanged;
            } else {
                return false;
            }
        } else {
            return shouldUseTopic(topicId, topicJson);
        }
    }

    /**
     * The topic's own enabled flag in RemoteConfig acts as its language switch in shouldUseTopic
     * and getVariationValue.
     */
    public final boolean isLangEnabled(String langTopicId) {
        return RemoteConfig.getInstance().isTopicEnabled(langTopicId);
    }

    /**
     * A missing "strategy" gives "", which pickIndex treats like "sole" and maps to index 0.
     */
    public final String getStrategy(JsonObject varItem) {
        JsonElement strategyJson = varItem.get("strategy");
        return strategyJson == null ? "" : strategyJson.getAsString();
    }

    /**
     * Both singleton topics must have an id, or an empty immutable list comes back. Each topic is
     * resolved through fetchTopic, so it is also queued for caching, and a new OccasionManager is
     * built on every call.
     */
    public List<OccasionActionImpl> getOccasionActions(@NonNull String autopilotCaseId, int count) {
        String topicId = RemoteConfig.getInstance().getSingletonTopicId("occasion_value_mgt");
        if (TextUtils.isEmpty(topicId)) {
            return Collections.emptyList();
        }
        JsonObject occasionValueResource = fetchTopic(topicId);
        topicId = RemoteConfig.getInstance().getSingletonTopicId("occasion_constraint_mgt");
        if (TextUtils.isEmpty(topicId)) {
            return Collections.emptyList();
        }
        JsonObject occasionConstraintResource = fetchTopic(topicId);
        return new OccasionManager(context, RemoteConfig.getInstance().getOccasionConfig(), occasionValueResource, occasionConstraintResource).getOccasionActions(autopilotCaseId, count);

    }

    /**
     * Reads the remote rules' current data directly, not the cache, and keeps only topics whose
     * case id is non-empty.
     */
    @NonNull
    public Map<String, JsonObject> getOccasionConfigs() {
        Map<String, JsonObject> configs = new HashMap<>();

        List<String> occasionTopics = Arrays.asList("occasion_value_mgt", "occasion_constraint_mgt");
        for (String topic : occasionTopics) {
            String topicId = RemoteConfig.getInstance().getSingletonTopicId(topic);
            TopicRule topicRule = RemoteConfig.getInstance().getTopicObject(topicId);
            if (topicRule != null) {
                String caseId = TopicUtils.getCaseId(topicRule.getTopicData());
                if (!TextUtils.isEmpty(caseId)) {
                    configs.put(topicId, topicRule.getTopicData());
                }
            }
        }

        return configs;
    }

    // load Resource objects from cached topics
    public List<Resource> getResources(List<String> topicIds) {
        final List<Resource> resources = new ArrayList<>();
        for (String id : topicIds) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            JsonObject topicJson = topicCache.get(id);
            // The filter adds each resource it is handed to the result list; ids absent from the
            // cache pass a null topicJson to checkVariations.
            TopicResources.checkVariations(context, id, topicJson, new TopicResources.ResourceFilter() {
                @Override
                public boolean accept(@NonNull Resource resource) {
                    resources.add(resource);
                    return false;
                }
            });
        }

        return resources;
    }

    @NonNull
    public Map<String, JsonObject> getTopicConfigs(String appEvent) {
        Map<String, JsonObject> configs = new HashMap<>();
        Set<String> topics = RemoteConfig.getInstance().getTopicsForEvent(appEvent);
        if (topics != null && topics.size() > 0) {
            configs.putAll(filterCaseTopics(topics));
            configs.putAll(RemoteConfig.getInstance().getLocalCaseTopics(topics));
        }
        return configs;
    }

    @NonNull
    public final Map<String, JsonObject> filterCaseTopics(@NonNull Set<String> topics) {
        Map<String, JsonObject> configs = new HashMap<>();
        if (topicCache.isEmpty()) {
            return configs;
        }
        Set<Map.Entry<String, JsonObject>> entrySet = topicCache.entrySet();
        for (Map.Entry<String, JsonObject> entry : entrySet) {
            JsonObject topicConfig = entry.getValue();
            String topicId = entry.getKey();
            if (topicConfig != null && topics.contains(topicId) && topicConfig.has("case_id")) {
                configs.put(topicId, topicConfig);
            }
        }
        return configs;
    }

    @NonNull
    public final JsonObject fetchTopic(String topicId) {
        JsonObject cachedJson;
        boolean useProvidedConfig;
        JsonObject topicJson;
        TopicRule topicRule = RemoteConfig.getInstance().getTopicObject(topicId);
        JsonObject latestConfig = topicRule != null ? topicRule.getTopicData() : new JsonObject();
        // With no rule, latestConfig is {} and takes the else branch: shouldUseTopic({}) is true,
        // so {} is returned. Its cache task then does nothing, since shouldUpdateConfig rejects an
        // empty proposal.
        if (latestConfig.size() > 0 && !TopicUtils.allResourcesPresent(this.context, topicId, latestConfig)) {
            useProvidedConfig = false;
            cachedJson = topicCache.get(topicId);
            if (cachedJson == null || !TopicUtils.allResourcesPresent(this.context, topicId, cachedJson)) {
                topicJson = RemoteConfig.getInstance().getTopic(topicId);
            } else {
                return cachedJson;
            }
        } else {
            useProvidedConfig = true;
            if (!shouldUseTopic(topicId, latestConfig)) {
                topicJson = RemoteConfig.getInstance().getTopic(topicId);
            } else {
                topicJson = latestConfig;
            }
        }
        // The anonymous Runnables can only capture a final local, so the chosen JSON is copied
        // here.
        final JsonObject finalisedConfig = topicJson;
        Runnable cacheTask;
        if (!useProvidedConfig) {
            cacheTask = new Runnable() {
                @Override
                public void run() {
                    // The check runs on the executor thread, so it sees the cache as it is when
                    // the task runs, not when fetchTopic was called.
                    if (!topicCache.containsKey(topicId)) {
                        updateTopic(topicId, finalisedConfig);
                    }
                }
            };
        } else {
            cacheTask = new Runnable() {
                @Override
                public void run() {
                    updateTopic(topicId, finalisedConfig);
                }
            };
        }
        // Caching is asynchronous: the caller gets the JSON before the cache or file reflects it,
        // so getTopicJson just afterwards may still return null.
        TaskExecutor.postConcurrent(cacheTask);
        return topicJson;
    }

    /**
     * Stores topicJson only when shouldUpdateConfig allows it. An accepted topic with a non-empty
     * case id fires a "test" topic event unless its id starts with "topic-rp". Each accepted
     * update queues a full file save.
     */
    public final void updateTopic(String topicId, JsonObject topicJson) {
        JsonObject currentTopic = topicCache.get(topicId);
        if (shouldUpdateConfig(currentTopic, topicJson)) {
            topicCache.put(topicId, topicJson);
            if (!TextUtils.isEmpty(TopicUtils.getCaseId(topicJson)) && !TextUtils.isEmpty(topicId) && !topicId.substring(0, 8).equals("topic-rp")) {
                EventReporter.getInstance().trackTopicEventAsync(context, topicId, "test", null, "", null);
            }
            saveCurrentConfig();
        }
    }

    /**
     * Returns "" when there is no rule or no "topic_type", after reporting it through DebugHelper.
     */
    public final String getTopicType(String topicId) {
        TopicRule topicRule = RemoteConfig.getInstance().getTopicObject(topicId);
        String type = "";
        if (topicRule != null) {
            type = JsonUtils.toStringValue(topicRule.getTopicData().get("topic_type"));
        }
        if (TextUtils.isEmpty(type)) {
            DebugHelper.fail(context, "topicID:" + topicId + " has no topic type !!!");
        }
        return type;
    }

    /**
     * Strips case_id from cached "one_day" topics on the executor, so the next shouldUpdateConfig
     * compares against "" and accepts any new case id; then the cache is saved. resetOneDayTopics
     * runs at once on the calling thread, possibly before the task. A cached topic without
     * "topic_type" throws inside the loop, and the swallowed exception skips the remaining entries
     * and the save.
     */
    public void cleanupOneDayCases() {
        TaskExecutor.postConcurrent(new Runnable() {
            @Override
            public void run() {
                try {
                    if (topicCache.isEmpty()) {
                        return;
                    }

                    Set<Map.Entry<String, JsonObject>> entrySet = topicCache.entrySet();
                    for (Map.Entry<String, JsonObject> entry : entrySet) {
                        JsonObject topicJson = entry.getValue();
                        String topicType = topicJson.get("topic_type").getAsString();
                        if (topicType.equals("one_day") && topicJson.has("case_id")) {
                            topicJson.remove("case_id");
                        }
                    }

                    saveCurrentConfig();
                } catch (Exception e) {
                    // ignore exception
                }
            }
        });
        config.resetOneDayTopics();
    }

    /**
     * With sampling on and the topic's language switch enabled, a language value is tried first,
     * from "langs" (a list per language) or else from "language" (one string per language). A null
     * there falls back to "values" or "value". Example:
     * {"strategy":"random","values":[{"value":"a"},{"value":"b"}]} gives "a" or "b". Any
     * exception, such as a missing variation, is reported and gives null.
     */
    public String getVariationValue(String topicId, String variationName) {
        try {
            JsonObject variationJson = getVariationJson(topicId, variationName);
            if (RemoteConfig.getInstance().isSamplingEnabled() && isLangEnabled(topicId)) {
                String resolvedValue = null;
                String deviceLang = AndroidUtils.getLocaleLanguage();
                if (variationJson.has("langs")) {
                    resolvedValue = getLangValue(variationJson, deviceLang);
                } else {
                    resolvedValue = getLanguage(variationJson, deviceLang);
                }
                if (resolvedValue != null) {
                    return resolvedValue;
                }
            }
            // Gson's getAsJsonArray returns null for a missing member, so a variation without
            // "values" reads its own "value" below.
            JsonElement valuesArray = variationJson.getAsJsonArray("values");
            int selectedIndex = 0;
            if (valuesArray != null) {
                selectedIndex = pickIndex(getStrategy(variationJson), valuesArray.getAsJsonArray().size());
                variationJson = valuesArray.getAsJsonArray().get(selectedIndex).getAsJsonObject();
            }
            return variationJson.get("value").getAsString();
        } catch (Exception e) {
            DebugHelper.fail(context, "getVariationToTestNow err occur, topicID:" + topicId + " variationName:" + variationName + " msg:" + e.toString());
            return null;
        }
    }

    /**
     * Looks the device language up in the "language" object; a missing object or language key
     * gives null so the caller falls back.
     */
    public final String getLanguage(JsonObject variationJson, String deviceLang) {
        JsonObject langJson = variationJson.getAsJsonObject("language");
        if (langJson != null) {
            JsonElement matchedLang = langJson.get(deviceLang);
            if (matchedLang != null) {
                return matchedLang.getAsString();
            }
        }
        return null;
    }

    /**
     * Compares "case_lan" exactly with the locale language string; a missing or JSON-null field
     * gives false.
     */
    public final boolean matchesCaseLanguage(JsonObject jsonObject) {
        String deviceLang = AndroidUtils.getLocaleLanguage();
        boolean matchesDeviceLang = false;
        JsonElement langJson = jsonObject.get("case_lan");
        if (langJson != null && !langJson.isJsonNull() && TextUtils.equals(deviceLang, langJson.getAsString())) {
            matchesDeviceLang = true;
        }
        return matchesDeviceLang;
    }

    public final boolean isTextRtotCase(JsonObject topicJson) {
        JsonElement caseTypeJson = topicJson.get("case_type");
        if (caseTypeJson == null || caseTypeJson.isJsonNull() || !TextUtils.equals(caseTypeJson.getAsString(), "text_rtot")) {
            return false;
        }
        return true;
    }

    /**
     * "langs" maps a language code to an array of strings, and the same strategy picks one entry.
     * A missing language array gives null, but a missing "langs" object throws, which the caller
     * catches.
     */
    public final String getLangValue(JsonObject variationJson, String deviceLang) {
        JsonArray langArray = variationJson.getAsJsonObject("langs").getAsJsonArray(deviceLang);
        if (langArray != null) {
            int selectedIndex = pickIndex(getStrategy(variationJson), langArray.size());
            return langArray.get(selectedIndex).getAsString();
        }
        return null;
    }

    /**
     * "members_type" maps each member name to "string", "double", "boolean" or "url"; other type
     * names are skipped. Older configs keep that map as a JSON string in "member_type". If
     * getVariationJson gives null, the whole topic JSON stands in for the variation. On any
     * exception the members added so far are still returned.
     */
    public MembersImpl getMembers(String topicId, String variationName) {
        MembersImpl members = new MembersImpl(topicId, variationName);
        try {
            JsonObject variationJson = getVariationJson(topicId, variationName);
            if (variationJson == null) {
                variationJson = RemoteConfig.getInstance().getTopic(topicId);
            }
            JsonObject memberTypesJson = variationJson.getAsJsonObject("members_type");
            if (memberTypesJson == null) {
                String oldFormat = JsonUtils.getStringField(variationJson, "member_type");
                memberTypesJson = JsonUtils.parseJsonObject(oldFormat);
            }
            if (memberTypesJson == null) {
                DebugHelper.fail(context, "getVariationToTestNow err occur, topicID:" +
                        topicId + " variationName:" + variationName + " msg: node \"members_type\" is missing");
                return members;
            }
            JsonElement valuesArray = variationJson.getAsJsonArray("values");
            // With "values", one entry is picked by strategy. Each member in it is an object with
            // its own "value", and url members are built from that whole object.
            if (valuesArray != null) { //  contains "values" node
                int selectedIndex = 0;
                selectedIndex = pickIndex(getStrategy(variationJson), valuesArray.getAsJsonArray().size());
                JsonObject memberValuesJson = valuesArray.getAsJsonArray().get(selectedIndex).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : memberTypesJson.entrySet()) {
                    String key = entry.getValue().getAsString();
                    JsonObject memberJson = memberValuesJson.getAsJsonObject(entry.getKey());
                    JsonElement valueJson = memberJson.get("value");
                    switch (key) {
                        case "string":
                            members.putString(entry.getKey(), valueJson.getAsString());
                            break;
                        case "double":
                            members.putDouble(entry.getKey(), valueJson.getAsDouble());
                            break;
                        case "boolean":
                            members.putBoolean(entry.getKey(), valueJson.getAsBoolean());
                            break;
                        case "url":
                            Resource resource = Resource.createResource(context, topicId, memberJson);
                            if (resource != null) {
                                members.putResource(entry.getKey(), resource);
                            }
                            break;
                    }
                }
            } else { // not contains "values" node
                // Without "values", the "value" field is a JSON string holding the member values
                // directly, and url members are built from the plain string value.
                JsonObject memberValuesJson = JsonUtils.parseJsonObject(JsonUtils.getStringField(variationJson, "value"));
                if (memberValuesJson != null) {
                    for (Map.Entry<String, JsonElement> entry : memberTypesJson.entrySet()) {
                        String key = entry.getValue().getAsString();
                        JsonElement valueJson = memberValuesJson.get(entry.getKey());
                        switch (key) {
                            case "string":
                                members.putString(entry.getKey(), valueJson.getAsString());
                                break;
                            case "double":
                                members.putDouble(entry.getKey(), valueJson.getAsDouble());
                                break;
                            case "boolean":
                                members.putBoolean(entry.getKey(), valueJson.getAsBoolean());
                                break;
                            case "url":
                                Resource resource = Resource.createResource(context, topicId, valueJson.getAsString());
                                if (resource != null) {
                                    members.putResource(entry.getKey(), resource);
                                }
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugHelper.fail(context, "getVariationToTestNow err occur, topicID:" +
                    topicId + " variationName:" + variationName + " msg:" + e.toString());
        }
        return members;
    }

    /**
     * Picks one "values" entry by strategy, or else uses the variation itself, and hands that
     * object to Resource.createResource. Exceptions are reported and give null.
     */
    @NonNull
    public Resource getVariationResource(String topicId, String variationName) {
        try {
            JsonObject variationJson = getVariationJson(topicId, variationName);
            JsonElement valuesArray = variationJson.getAsJsonArray("values");
            if (valuesArray != null) {
                int selectedIndex = pickIndex(getStrategy(variationJson), valuesArray.getAsJsonArray().size());
                variationJson = valuesArray.getAsJsonArray().get(selectedIndex).getAsJsonObject();
            }
            return Resource.createResource(context, topicId, variationJson);
        } catch (Exception e) {
            DebugHelper.fail(context, "getVariationResourceToTestNow err occur, topicID:" +
                    topicId + " variationName:" + variationName + " msg:" + e.toString());
            return null;
        }
    }

    /**
     * Each call posts its own task that writes the whole cache: the map is printed to JSON, parsed
     * back into an object and wrapped under "topics", the shape init reads. Concurrent calls each
     * write a full snapshot, so the file holds whichever task finishes last.
     */
    public final void saveCurrentConfig() {
        TaskExecutor.postConcurrent(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject topicWrapper = new JsonObject();
                    String topics = JsonUtils.toPrettyString(topicCache);
                    topicWrapper.add("topics", new Gson().fromJson(topics, JsonObject.class));
                    JsonUtils.writeJsonFile(topicWrapper, configPath);
                    Logger.debug("Autopilot-Current- ", "Current Save Success");
                } catch (Exception e) {
                    Logger.debug("Autopilot-Current- ", "Current Save faille");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The warning is logged whenever AutopilotPrefs.isNewInitialUser is false, and the lookup goes
     * ahead regardless. Because it goes through fetchTopic, every variation read also queues a
     * cache update. A missing "variations" object or variation name is reported and gives null,
     * while an absent name alone gives null without a report.
     */
    public final JsonObject getVariationJson(String topicId, String variationName) {

        if (!AutopilotPrefs.isNewInitialUser(context)) {
            Logger.warn("Autopilot-Warning", "Topic: " + topicId + ", variation: " + variationName + ", gets variation before the SDK successfully fetched the remote config.");
        }

        JsonObject variationJson = null;
        try {
            JsonObject topicJson = fetchTopic(topicId);
            variationJson = topicJson.getAsJsonObject("variations").getAsJsonObject(variationName);
        } catch (Exception e) {
            DebugHelper.fail(context, "getVariationJson err occur, topicID:" + topicId + " variationName:" + variationName + " msg:" + e.toString());
        }
        return variationJson;
    }

    /**
     * Drops cached topics that RemoteConfig no longer has a rule for. Removing while iterating is
     * allowed because ConcurrentHashMap iterators are weakly consistent. The save is queued even
     * when nothing was removed.
     */
    public final void removeStaleTopics() {
        for (Map.Entry<String, JsonObject> topicEntry : topicCache.entrySet()) {
            if (config.getTopicObject(topicEntry.getKey()) == null) {
                topicCache.remove(topicEntry.getKey());
            }
        }
        saveCurrentConfig();
    }

    /**
     * INSTANCE is built when this class is first initialised. The lint suppression is there
     * because the singleton keeps the Context passed to init.
     */
    public static class Holder {
        @SuppressLint("StaticFieldLeak")
        public static final TopicManager INSTANCE = new TopicManager();

        public static TopicManager get() {
            return INSTANCE;
        }
    }
}
