/*
 * Keeps the SDK's configuration as three linked pieces: the bundled asset JSON, the persisted
 * current config in the app's files directory, and the unmodifiable map of TopicRule objects
 * parsed from that current config. initialize must run first, because it sets the context,
 * property store, asset config and downloaders that nearly every other method reads. When the
 * saved file is missing or the app version changed, initialize merges the asset into the current
 * config; it then parses the rules. A refresh posts to a serial executor and submits two download
 * tasks, one for regular topics and one for "objects" topics. Each result goes through
 * applyRemoteConfig, which merges topics into a copy of the config under the lock, publishes and
 * saves it, rebuilds the affected rules and sends package-scoped broadcasts. The preload set is
 * changed only inside serial-executor tasks, and the current config is always replaced as a whole
 * through the volatile field.
 */
package app.autopilot.config;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.vallara.autopilot.core.resource.Resource;

import app.autopilot.occasion.state.OccasionManager;
import app.autopilot.occasion.state.OccasionStateStore;
import app.autopilot.resource.download.ResourceCacheManager;
import app.autopilot.sample.SampleManager;
import app.autopilot.userdata.AutopilotDataProvider;
import app.autopilot.userdata.PropertyField;
import app.autopilot.userdata.UserProperties;
import app.autopilot.userdata.UserPropertyEditor;
import app.autopilot.userdata.UserPropertyManager;
import app.topic.resource.AndroidUtils;
import app.info.AppVersionInfo;
import app.topic.resource.AutopilotConstants;
import app.topic.resource.AutopilotPrefs;
import app.pet.config.Hashes;
import app.topic.resource.DebugHelper;
import app.etl.params.AdError;
import app.topic.resource.LocalCaseGenerator;
import app.etl.params.Logger;
import app.topic.resource.TopicResources;
import app.topic.resource.TopicUtils;
import app.topic.rules.TopicRule;
import app.topic.rules.TopicRuleFactory;

/**
 * Used through the static holder's single instance. The class itself is the ConfigSource for the
 * regular downloader: it supplies the request URL, the topic filter and the user-property
 * provider.
 */
public class RemoteConfig implements ConfigDownloader.ConfigSource {
    /**
     * Held by upgradeConfig, upgradeBasicInfo and updatePilotConfigFromRemote around their copy,
     * merge and publish of currentConfig, so these merges never interleave.
     */
    public final Object lock = new Object();
    /**
     * Stays empty until initialize points it at autopilot/last_config.json under the files
     * directory. Every saveCurrentConfig task writes to this path.
     */
    public String lastConfigPath = "";
    /**
     * Replaced as a whole through setCurrentConfig. The merge methods edit a copy made by
     * JsonUtils.copyJsonObject and publish it at the end, so a reader holding the old reference
     * keeps seeing a complete tree.
     */
    public volatile JsonObject currentConfig = new JsonObject();
    /**
     * Caches the case-id mapping. It stays null until getSdkMeta loads it from preferences or
     * saveSdkMeta stores a new one.
     */
    public JsonObject sdkMeta = null;

    public RemoteConfig() {}

    /**
     * Delegates to the holder class, whose static field is created when that class is first
     * initialised.
     */
    public static RemoteConfig getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Reads the "name" field of one event entry. For example, {"name":"open"} gives "open". An
     * entry that is not an object or has an empty name is reported through DebugHelper.fail, and
     * the method returns null, so callers must skip null names.
     */
    public static String getEventName(Context context, JsonElement element) {
        JsonObject eventJson = JsonUtils.toJsonObject(element);
        String name = JsonUtils.getStringField(eventJson, "name");
        if (TextUtils.isEmpty(name)) {
            DebugHelper.fail(context, " app event json is invalid eventJson :" + eventJson);
            return null;
        }
        return name;
    }

    /**
     * Adds topicId to the set stored under eventName, creating a HashSet the first time a name is
     * seen. A null map or an empty name or id is silently ignored, and a repeated topic id
     * collapses into the set.
     */
    public static void addEventTopic(Map<String, Set<String>> map, String eventName, String topicId) {
        if (map != null && !TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(topicId)) {
            Set<String> topics = map.get(eventName);
            if (topics == null) {
                topics = new HashSet<>();
            }
            topics.add(topicId);
            map.put(eventName, topics);
        }
    }

    /**
     * Rebuilds the current config from the bundled asset while keeping the state already merged
     * into local topics. It copies the identity fields, custom audience properties and the debug
     * console URL, merges the topics, rebuilds singleton meta, replaces app_events and then
     * publishes.
     */
    @MainThread
    public final void upgradeConfig() {
        DebugHelper.logElapsed("do upgrade !!!");
        synchronized (lock) {
            // The copy is edited and only published at the end, so readers of the volatile field
            // never observe a half-merged tree.
            JsonObject newConfig = JsonUtils.copyJsonObject(currentConfig);
            // 1. top level fields
            for (String child : Arrays.asList(new String[]{"autopilot_name", "autopilot_id", "json_id"})) {
                // Asset values overwrite the three identity fields. A field missing from the asset
                // is only reported, and whatever value the previous config held stays.
                if (assetConfig.has(child)) {
                    newConfig.add(child, assetConfig.get(child));
                    if (AndroidUtils.isDebuggable(this.context) && !TextUtils.equals(newConfig.get(child).getAsString(), assetConfig.get(child).getAsString())) {
                        DebugHelper.traceLine("Last " + child + ":" + newConfig.get(child) + " but default " + child + ":" + assetConfig.get(child));
                    }
                } else {
                    logMissingNode(child);
                }
            }

            // 2. copy custom_audience_properties
            if (assetConfig.has("custom_audience_properties")) {
                // The asset's array replaces the local one whole. Without the node in the asset,
                // the previous value is kept.
                newConfig.add("custom_audience_properties", assetConfig.get("custom_audience_properties"));
            }

            // copy console_url in debug builds
            if (AndroidUtils.isDebuggable(this.context) && assetConfig.has("console_url")) {
                newConfig.add("console_url", assetConfig.get("console_url"));
            }
            // 3. update topics
            JsonObject netTopics = assetConfig.getAsJsonObject("topics");
            // The asset's topic list is authoritative. A missing "topics" node is reported and
            // treated as empty, so every local topic is then treated as removed and dropped.
            if (netTopics == null) {
                logMissingNode("topics");
                netTopics = new JsonObject();
            }
            // A config with no topics yet, as on first install, behaves like an empty local map,
            // so every asset topic is taken as new. Local topics that the asset no longer lists
            // are passed to cleanupRemovedTopics, which clears their cached resources and drops
            // them from the active set. They also vanish from the result, because mergedTopics is
            // filled only from the asset's keys.
            JsonObject localTopics = newConfig.getAsJsonObject("topics");
            if (localTopics == null) {
                localTopics = new JsonObject();
            }

            // clean the removed topics from pilot-config.json
            cleanupRemovedTopics(netTopics, localTopics);

            // update
            JsonObject mergedTopics = new JsonObject();
            // The result is built only from asset topics, so the order and membership of
            // mergedTopics follow the asset.
            for (Map.Entry<String, JsonElement> entry : netTopics.entrySet()) {
                // 1. get the topic object
                String rcKey = entry.getKey();
                JsonObject rcTopic = entry.getValue().getAsJsonObject();
                // 2. config file has no such topic, just PUT it to the config file
                if (!localTopics.has(rcKey) || sdkConfig.isSamplingEnabled() && isSpLan(rcTopic)) {
                    mergedTopics.add(rcKey, rcTopic);
                    continue;
                }
                // 3. config file has this topic, we should merge the events/variations smartly.
                try {
                    // Merges into the local topic object, which belongs to the copied config, so
                    // the local case state survives while the asset contributes its new events and
                    // variations.
                    JsonObject origTopic = localTopics.get(rcKey).getAsJsonObject();
                    if (rcTopic.has("events")) {
                        JsonArray netEvents = rcTopic.get("events").getAsJsonArray();
                        if (!origTopic.has("events")) {
                            origTopic.add("events", new JsonArray());
                        }
                        JsonArray localEvents = origTopic.get("events").getAsJsonArray();
                        if (netEvents != null) {
                            for (JsonElement e : netEvents) {
                                // JsonArray.contains compares by JSON equality, so an event that
                                // is already present in identical form is not appended twice.
                                // Local events that the asset dropped are kept.
                                if (!localEvents.contains(e)) {
                                    localEvents.add(e);
                                }
                            }
                        }
                    }
                    if (rcTopic.has("params")) {
                        // Params are not merged: the asset's object replaces the local one whole.
                        origTopic.add("params", JsonUtils.getJsonObjectField(rcTopic, "params"));
                    }
                    if (rcTopic.has("variations")) {
                        // Only variation keys missing locally are added, and existing local values
                        // win. For example, local {a:1} with asset {a:2,b:3} becomes {a:1,b:3}.
                        JsonObject netVars = rcTopic.get("variations").getAsJsonObject();
                        if (!origTopic.has("variations")) {
                            origTopic.add("variations", new JsonObject());
                        }
                        JsonObject locVars = origTopic.get("variations").getAsJsonObject();
                        if (netVars != null) {
                            for (Map.Entry<String, JsonElement> variation : netVars.entrySet()) {
                                if (!locVars.has(variation.getKey())) {
                                    locVars.add(variation.getKey(), variation.getValue());
                                }
                            }
                        }
                    }
                    // Reached only when every step above succeeded for this topic.
                    mergedTopics.add(rcKey, origTopic);
                } catch (Exception e) {
                    // A topic whose merge throws, for example when a value is not a JSON object,
                    // is left out of mergedTopics and so disappears from the upgraded config.
                    DebugHelper.fail(this.context, "err: update topic '" + rcKey + "' fail : " + e.getMessage() +
                            ", please update the SDK config file.");
                }
            }
            // The merged topics replace the old node. The singleton meta is then rebuilt from the
            // asset topics, not the merged ones. app_events is replaced by the asset's array, and
            // Gson stores JsonNull when the asset has none.
            newConfig.add("topics", mergedTopics);

            // update meta
            addSingletonMeta(newConfig, netTopics);

            // 4. copy app_events
            newConfig.add("app_events", assetConfig.getAsJsonArray("app_events"));

            // 5. set current config
            setCurrentConfig(newConfig);
        }
        DebugHelper.logElapsed("upgrade succeed!");
        if (DebugHelper.verboseEnabled) {
            DebugHelper.traceLine("ConfigMgr upgradePilotConfigFromAsset:" + JsonUtils.toDebugString(currentConfig));
        }
    }

    //////////////////////Asset Config//////////////////////
    public JsonObject assetConfig;

    /**
     * A lighter refresh used when the app version did not change. It copies only the three
     * identity fields and app_events from the asset and leaves topics untouched. It falls back to
     * the full upgradeConfig when there is no current config.
     */
    public final void upgradeBasicInfo() {
        DebugHelper.logElapsed("upgradeBasicInfoFromAsset !!!");
        if (currentConfig == null) {
            upgradeConfig();
            return;
        }
        // Takes the same lock as the full upgrade, because both read, copy and republish
        // currentConfig.
        synchronized (lock) {
            JsonObject newConfig = JsonUtils.copyJsonObject(currentConfig);
            // 1. top level fields
            if (assetConfig.has("autopilot_name")) {
                newConfig.add("autopilot_name", assetConfig.get("autopilot_name"));
                if (AndroidUtils.isDebuggable(this.context) && !TextUtils.equals(newConfig.get("autopilot_name").getAsString(), assetConfig.get("autopilot_name").getAsString())) {
                    DebugHelper.traceLine("Last autopilot_name:" + newConfig.get("autopilot_name") + " but default autopilot_name:" + assetConfig.get("autopilot_name"));
                }
            }
            if (assetConfig.has("autopilot_id")) {
                newConfig.add("autopilot_id", assetConfig.get("autopilot_id"));
                if (AndroidUtils.isDebuggable(this.context) && !TextUtils.equals(newConfig.get("autopilot_id").getAsString(), assetConfig.get("autopilot_id").getAsString())) {
                    DebugHelper.traceLine("Last autopilot_id:" + newConfig.get("autopilot_id") + " but default autopilot_id:" + assetConfig.get("autopilot_id"));
                }
            }else {
                // Of the three identity fields, only a missing autopilot_id is reported. A missing
                // name or json_id is skipped silently.
                DebugHelper.fail(this.context, "libAutoPilot-ConfigFile invalid: no KEY_AUTOPILOT_ID");
            }

            if (assetConfig.has("json_id")) {
                newConfig.add("json_id", assetConfig.get("json_id"));
                if (AndroidUtils.isDebuggable(this.context) && !TextUtils.equals(newConfig.get("json_id").getAsString(), assetConfig.get("json_id").getAsString())) {
                    DebugHelper.traceLine("Last json_id:" + newConfig.get("json_id") + " but default json_id:" + assetConfig.get("json_id"));
                }
            }
            // As in the full upgrade, app_events always comes from the asset, even when the asset
            // has none.
            newConfig.add("app_events", assetConfig.getAsJsonArray("app_events"));
            setCurrentConfig(newConfig);
        }
        DebugHelper.logElapsed("upgradeBasicInfoFromAsset succeed!");
        if (DebugHelper.verboseEnabled) {
            DebugHelper.traceLine("ConfigMgr upgradeBasicInfoFromAsset:" + JsonUtils.toDebugString(currentConfig));
        }
    }

    /**
     * Built from getBaseUrl, so debuggable builds ask the console address and release builds ask
     * the server host.
     */
    @Override
    public String getRequestUrl() {
        return getBaseUrl() + "get";
    }
    
    // The parsed topics
    public Map<String, TopicRule> topicMap;
    /**
     * Filled lazily by getEventTopicMap from the asset config and kept for the life of the
     * instance. Changes to topics made later through downloads do not rebuild it.
     */
    public Map<String, Set<String>> eventTopicMap;

    // lazy create when load action keys
    public Set<String> actionKeys;
    /**
     * Parsed lazily from the asset's "other_app_events" by isNotOtherAppEvent and then reused.
     */
    public Set<String> otherAppEvents;

    /**
     * Fetches every topic except those of type "objects". Both downloaders are built in initialize
     * on the looper of the same HandlerThread.
     */
    public ConfigDownloader downloader;
    /**
     * Fetches only "objects" topics, through the anonymous ConfigSource in refreshRemote, with its
     * own request URL.
     */
    public ConfigDownloader objectDownloader;
    /**
     * Topic ids whose resources should be preloaded. The set is added to, removed from and
     * iterated only inside TaskExecutor.postSerial tasks, which keeps those accesses in one order.
     */
    public Set<String> preloadTopics = new HashSet<>();
    /**
     * Stays null until initialize succeeds. Its non-null value is what makes later initialize
     * calls return early.
     */
    public Context context;
    /**
     * The user-property store. Besides device info and custom audience entries, it provides the
     * data sent with each download request.
     */
    public UserPropertyManager configStore;
    public String appKey;
    public Autopilot sdkConfig;
    /**
     * Registered for connectivity changes in startFetch and unregistered in release.
     */
    public ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    /**
     * Collects the event names listed under the given array field. A null object or a missing
     * array gives an empty set. Entries without a valid name are reported by getEventName and
     * skipped, and repeated names collapse in the set.
     */
    public final Set<String> parseEventNames(JsonObject json, String key) {
        HashSet<String> names = new HashSet<>();
        if (json == null) {
            return names;
        }
        JsonArray arr = JsonUtils.getJsonArrayField(json, key);
        if (arr == null) {
            return names;
        }
        for (JsonElement element : arr) {
            String event = getEventName(this.context, element);
            if (!TextUtils.isEmpty(event)) {
                names.add(event);
            }
        }
        return names;
    }

    /**
     * Builds one TopicRule per topic entry through TopicRuleFactory. Entries that are not objects,
     * or for which the factory returns null, are left out. The map is unmodifiable, and a config
     * without a topics node yields an empty one.
     */
    public final Map<String, TopicRule> parseTopics(Autopilot sdkConfig, JsonObject configJson) {
        JsonObject jsonObject = JsonUtils.getJsonObjectField(configJson, "topics");
        if (jsonObject == null) {
            return Collections.unmodifiableMap(new HashMap<String, TopicRule>());
        }
        Map<String, TopicRule> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            String id = entry.getKey();
            JsonObject topicJson = JsonUtils.toJsonObject(entry.getValue());
            if (topicJson == null) continue;
            TopicRule topicRule = TopicRuleFactory.create(this.context, sdkConfig, topicJson);
            if (topicRule == null) {
                continue;
            }
            map.put(id, topicRule);
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Chooses the topics the regular downloader requests from the current rule snapshot. The
     * objects source in refreshRemote applies the opposite type test and passes true instead of
     * false to hasRefreshRequest.
     */
    @Override
    public Map<String, TopicRule> filterTopics(RefreshConfigRequest request) {
        Map<String, TopicRule> topics = new HashMap<>();
        for (Map.Entry<String, TopicRule> entry : topicMap.entrySet()) {
            String id = entry.getKey(); TopicRule rule = entry.getValue();
            // "objects" topics are fetched by the objects downloader
            if (rule.getTopicType().equals("objects") || !rule.shouldShow(request.hasRefreshRequest(false))) {
                continue;
            }
            topics.put(id, rule);
        }
        return topics;
    }

    /**
     * Replaces the property store's entries with one PropertyField per element of the asset's
     * custom_audience_properties array, in array order. Without that node, the store is left as it
     * was. Every element must be a JSON object, or getAsJsonObject throws.
     */
    public final void updateCustomAudience() {
        JsonArray properties = JsonUtils.getJsonArrayField(assetConfig, "custom_audience_properties");
        if (properties == null) {
            return;
        }
        List<PropertyField> fields = new ArrayList<>();
        for (int i = 0; i < properties.size(); i++) {
            fields.add(PropertyField.parse(properties.get(i).getAsJsonObject()));
        }
        configStore.setEntries(fields);
    }

    /**
     * Passes the ids of the current and archived actions under the asset's occasion_mgt node to
     * the state store. Both sets are empty when that node or its children are missing.
     */
    public final void initOccasionState(Context context) {
        OccasionStateStore.updateCurrentUsingActionIds(context, getOccasionActions(), getArchivedActions());
    }

    /**
     * Sets up the singleton once, and the order of the steps matters. Fields and the asset come
     * first, then device info, downloaders and the saved config, then any upgrade or local-case
     * work, and finally rule parsing and preload registration, which read the finished config.
     */
    public void initialize(Context context, String appKey) {
        DebugHelper.traceLine("SafeBox Log RemoteConfig initialize :" + System.currentTimeMillis());
        // Only the first call that gets past both checks takes effect. A call with an empty key
        // returns before context is set, so a later call can still initialise.
        if (this.context != null) {
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        this.context = context;
        this.configStore = UserPropertyManager.getInstance();
        this.appKey = appKey;
        // The asset is read by the app key. Everything later in this method assumes the result is
        // a usable object.
        this.assetConfig = JsonUtils.readAssetJson(context, this.appKey);
        this.sdkConfig = new Autopilot(assetConfig);

        // Needs configStore and assetConfig, which are both assigned just above.
        updateDeviceInfo();

        // One background thread is started here. Both downloaders run on its looper, and it is not
        // started again because initialize cannot run twice.
        HandlerThread ht = new HandlerThread("AutopilotDownloadThread");
        ht.start();

        downloader = new ConfigDownloader(context, ht.getLooper());
        objectDownloader = new ConfigDownloader(context, ht.getLooper());

        // create sub folder
        File autopilot = new File(context.getFilesDir() + "/autopilot");
        // Creates the directory that will hold last_config.json before anything tries to save it.
        if (!autopilot.exists()) {
            autopilot.mkdirs();
        }
        // read the last config file
        lastConfigPath = context.getFilesDir() + "/autopilot/last_config.json";
        // A missing or unreadable file gives an empty config. lastExists is checked separately
        // because an empty object alone cannot tell a first install from a bad read.
        currentConfig = AndroidUtils.firstNonNull(JsonUtils.readJsonFile(lastConfigPath), new JsonObject());
        // Together with the stored config version, this decides the branch below. A first install,
        // or an app update that changes the version code, takes the full upgrade path.
        boolean lastExists = new File(lastConfigPath).exists();
        // check the version
        if (!lastExists ||
                AutopilotPrefs.getAutoPilotConfigVersion(context) != AppVersionInfo.getVersionCode(context)) {
            // write the new config file
            if (DebugHelper.traceEnabled) {
                // Logs the values that picked the full-upgrade path.
                DebugHelper.traceLine("ConfigVersion:" + AutopilotPrefs.getAutoPilotConfigVersion(context) + " AppVersion:" + AppVersionInfo.getVersionCode(context) + " " + lastConfigPath + " exists:" + new File(lastConfigPath).exists());
            }
            // Full path: merge from the asset, refresh the occasion action state, then save. On
            // the other path the saved topics are used as they are.
            upgradeConfig();
            // init occasion action state
            initOccasionState(context);
            // Release builds generate local cases only on the first install, when no saved file
            // existed. Debuggable builds skip this and generate below on every start instead.
            if (!AndroidUtils.isDebuggable(context) && !lastExists) {
                generateLocalCases(assetConfig, currentConfig);
            }
            // Saving is queued on the serial executor, which writes whatever config is current
            // when the task runs.
            saveCurrentConfig();
        } else {
            // The version is unchanged. Only debuggable builds refresh the identity fields, and
            // any error from that refresh is logged and ignored so startup continues.
            if (AndroidUtils.isDebuggable(context)) {
                try {
                    upgradeBasicInfo();
                } catch (Exception e) {
                    DebugHelper.traceLine("do upgradeBasicInfoFromAsset err :" + e.getMessage());
                }
            }
        }

        // Debuggable builds regenerate local cases into the current config on every start and save
        // again, so each launch can pick the next testset in the configured order.
        if (AndroidUtils.isDebuggable(context)) {
            generateLocalCases(assetConfig, currentConfig);
            saveCurrentConfig();
        }
        if (DebugHelper.verboseEnabled) {
            DebugHelper.traceLine("RemoteConfig.initiated:" + JsonUtils.toDebugString(currentConfig));
        }
        // Runs on every successful initialize, whichever branch was taken.
        updateCustomAudience();
        // These checks run only in debuggable builds. They validate the bundled asset's resources
        // and occasion topics, not the merged config.
        if (AndroidUtils.isDebuggable(this.context)) {
            verifyAssetResources(assetConfig);
            applyOccasionTopics(assetConfig);
        }
        // Parse topics
        topicMap = parseTopics(sdkConfig, currentConfig);
        // Registers the asset's "topic-rp" topic for preloading. The registration is queued on the
        // serial executor, not applied at once.
        addPreloadTopics(Collections.singletonList(getResourcePreloadTopic()));
    }

    /**
     * Runs OccasionManager's version check on each topic whose type counts as an occasion topic.
     * The check is made against the given config's occasion_mgt node, which may be null. The only
     * call site passes the asset config in debuggable builds.
     */
    public final void applyOccasionTopics(JsonObject clientConfig) {
        JsonObject topics = clientConfig.getAsJsonObject("topics");
        if (topics == null) {
            return;
        }
        JsonObject occasionMgt = JsonUtils.getJsonObjectField(clientConfig, "occasion_mgt");
        for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
            JsonObject topic = JsonUtils.toJsonObject(entry.getValue());
            String type = TopicUtils.getTopicType(topic);
            // The type is read from each topic object, so topics of other types pass through
            // without any check.
            if (OccasionManager.isOccasionTopic(type)) {
                OccasionManager.validateTopicForVersion(this.context, occasionMgt, topic, type);
            }
        }
    }

    /**
     * Finds the local topic ids that the asset no longer lists, clears their cached resources and
     * removes them from the active-topic set in preferences. It does not remove the entries from
     * localTopics.
     */
    public final void cleanupRemovedTopics(JsonObject netTopics, JsonObject localTopics) {
        Set<String> removedTopics = new HashSet<>();
        // Removals are collected first and applied to the preferences in one write after the loop.
        for (Map.Entry<String, JsonElement> localEntry : localTopics.entrySet()) {
            String localKey = localEntry.getKey();
            // network has no such topic, we should remove it
            if (!netTopics.has(localKey)) {
                // 清除本地缓存
                ResourceCacheManager.getInstance().clearResource(localKey);
                // The id goes into the set later removed from the active topics.
                removedTopics.add(localKey);
            }
        }
        // Remove from preference
        removeActiveTopics(removedTopics);
    }

    // Maps the last case id to the new remote case id
    public final void recordCaseIdMapping(JsonObject caseIdMap, JsonObject localTopic, JsonObject remoteTopic) {
        // A null map means no mapping is collected. updatePilotConfigFromRemote passes null once
        // the user is marked as new-initial. getAsString below throws for non-primitive case ids,
        // and that caller catches the exception and skips the topic.
        if (caseIdMap != null) {
            JsonElement localCaseId = localTopic.get("case_id");
            JsonElement remoteCaseId = remoteTopic.get("case_id");
            if (localCaseId != null && remoteCaseId != null) {
                String lastCase = localCaseId.getAsString();
                String newCase = remoteCaseId.getAsString();
                // Only a move from a local case id to a non-local one is recorded, for example
                // last local id L and new "A" (remote) gives the entry L -> A.
                if (TopicUtils.isLocalCaseId(lastCase) && !TopicUtils.isLocalCaseId(newCase)) {
                    caseIdMap.addProperty(lastCase, newCase);
                }
            }
        }
    }

    /**
     * Tells the app which topic ids have their resources ready and whether the fetch succeeded.
     * The empty list with false is what a failed regular download sends. Any exception while
     * building or sending is logged and does not reach the caller.
     */
    public final void sendFetchFinishedBroadcast(@NonNull List<String> updateTopics, boolean result) {
        try {
            Intent intent = new Intent("net.vallara.autopilot.CONFIG_FETCH_FINISHED");
            // Limits delivery to receivers in this app's own package.
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_UPDATE_TOPICS", updateTopics.toArray(new String[0]));
            intent.putExtra("EXTRA_RESULT", result);
            AndroidUtils.sendBroadcastSafely(context, intent);
            DebugHelper.logElapsed("RemoteConfig.sendBroadcast:--------------->ACTION_CONFIG_FETCH_FINISHED thread:" + Thread.currentThread().getName());
        } catch (Exception e) {
            DebugHelper.traceLine("RemoteConfig.exception:" + e.getMessage());
        }
    }

    /**
     * Handles one successful download. In order, it records the request day, clears the pending
     * flag, adds the active topics, merges and saves the config and rebuilds the rules. On the
     * first successful response it also applies sampling and resets user properties. Finally it
     * broadcasts which topics are ready and queues preloading.
     */
    public final void applyRemoteConfig(JsonObject jsonResult, Map<String, TopicRule> topics, RefreshConfigRequest task, boolean silentRequest) {
        boolean isNewInitialUser;
        // A null result changes nothing. The pending flag stays set, and no broadcast is sent.
        if (jsonResult == null) {
            return;
        }
        // 1. remove the request pending
        AutopilotPrefs.markRequestToday(this.context);

        // The objects downloader passes silentRequest as true, so each task clears only its own
        // pending flag.
        task.clearPendingFlag(silentRequest);
        // 2. save the active topics and refresh the local config
        JsonObject netTopics = JsonUtils.getJsonObjectField(jsonResult, "topics");
        // Topic ids in the response are added to the stored active set, which this path only ever
        // grows.
        if (netTopics != null) {
            saveActiveTopics(netTopics.keySet());
        }
        // The keys of the requested topic map pick which rules are rebuilt and time-stamped. The
        // merged content comes from the response's own topics node.
        updatePilotConfigFromRemote(topics.keySet(), jsonResult);

        // 3.1 update sample ratio
        isNewInitialUser = AutopilotPrefs.isNewInitialUser(this.context);
        // isNewInitialUser is read before this response sets it. Sampling ratios are therefore
        // applied only by the first response that reaches this point, and later responses leave
        // them alone.
        if (!isNewInitialUser && jsonResult.has("event_sample_ratio")) {
            SampleManager.initSampleStatus(
                    this.context,
                    JsonUtils.getJsonObjectField(jsonResult, "event_sample_ratio")
            );
        }
        // Same condition as the event ratios above: only the first response sets the global sample
        // ratio.
        if (!isNewInitialUser && jsonResult.has("sample_ratio")) {
            SampleManager.setSampleRatio(
                    this.context,
                    JsonUtils.getDoubleField(jsonResult, "sample_ratio"));
        }

        // Read from the response, so it lists only the topics the server returned, not every topic
        // that was requested.
        List<String> allTopics = getTopicIds(jsonResult);

        // The first successful response marks the user, resets the property editor and sends a
        // package-scoped user-init-complete broadcast. A failure while sending is logged only.
        if (!isNewInitialUser) {
            AutopilotPrefs.markNewInitialUser(this.context);
            UserPropertyEditor editor = configStore.newEditor();
            editor.reset();
            editor.apply();
            DebugHelper.logMarker("ACTION_USER_INIT_COMPLETE");
            try {
                DebugHelper.traceLine("SafeBox Log ConfigDownloadTask callBackOnSucceed ACTION_USER_INIT_COMPLETE :" + System.currentTimeMillis());
                Intent intent = new Intent("net.vallara.autopilot.USER_INIT_COMPLETE");
                intent.setPackage(this.context.getPackageName());
                AndroidUtils.sendBroadcastSafely(context, intent);
                DebugHelper.logElapsed("ConfigMgr.sendBroadcast:--------------->ACTION_USER_INIT_COMPLETE thread:" + Thread.currentThread().getName());
            } catch (Exception e) {
                DebugHelper.traceLine("ConfigMgr.exception:" + e.getMessage());
            }
        }

        // The get_remote_config event, which carries the seconds since install, is tracked on the
        // first response. It is also tracked on later responses on the install day when one of the
        // returned topics has a local topic type.
        if ((AutopilotPrefs.isInstalledToday(this.context) && hasLocalTopic(allTopics)) ||
                !isNewInitialUser) {
            EventReporter reporter = EventReporter.getInstance();
            reporter.trackAppEvent(this.context, "get_remote_config", AutopilotPrefs.getSecondsSinceInstall(this.context));
        }

        // 4. Broadcast the topics whose resources are ready, request preload for the others
        List<String> completed = new ArrayList<>(), notCompleted = new ArrayList<>();
        // Each returned topic is checked against the just-merged current config. For example, with
        // topics A and B where only A's files are present, A goes in the fetch-finished broadcast
        // and B in the ready-to-preload one.
        if (allTopics != null) {
            for (String topic : allTopics) {
                JsonObject localTopic = getTopicJson(currentConfig, topic);
                if (TopicUtils.allResourcesPresent(this.context, topic, localTopic)) {
                    completed.add(topic);
                    continue;
                }
                notCompleted.add(topic);
            }
        }
        // Empty lists are skipped inside broadcastPreloadTopics. The fetch-finished broadcast
        // below is always sent, even with no completed topics.
        broadcastPreloadTopics(notCompleted);
        sendFetchFinishedBroadcast(completed, true);
        preloadAllResources();
    }

    /**
     * Only clears the cached resources for the topic. Despite the name, it does not touch the
     * preload set.
     */
    public void addResourceTopic(String topic) {
        ResourceCacheManager.getInstance().clearResource(topic);
    }

    public void addPreloadTopics(final List<String> topics) {
        // Queued on the serial executor, so the change is ordered with preloadResources iterating
        // the same set.
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                preloadTopics.addAll(topics);
            }
        });
    }

    /**
     * Read-modify-write of the preference set: getActiveTopics returns a copy, the new ids are
     * unioned in, and the whole set is written back.
     */
    public final void saveActiveTopics(Set<String> topics) {
        Set<String> activeTopics = getActiveTopics();
        activeTopics.addAll(topics);
        setActiveTopics(activeTopics);
    }

    /**
     * Takes the topics object, not a whole config. Rules are rebuilt only for the given ids. An id
     * missing from that object, or one the factory rejects, keeps its previous rule. Readers
     * holding the old map are unaffected because a new unmodifiable map is published.
     */
    public final void reloadTopics(Set<String> keys, JsonObject config) {
        // Copy all old topics
        Map<String, TopicRule> topics = new HashMap<>(topicMap);
        // Ids absent from topicMap before are added when the factory accepts them.
        for (String contain : keys) {
            JsonObject newTopic = JsonUtils.getJsonObjectField(config, contain);
            if (newTopic == null) {
                continue;
            }
            TopicRule rule = TopicRuleFactory.create(this.context, sdkConfig, newTopic);
            if (rule != null) {
                topics.put(contain, rule);
            }
        }
        topicMap = Collections.unmodifiableMap(topics);
    }

    /**
     * Never returns null. A missing topics node, a missing id, or a value that is not an object
     * (the ClassCastException is caught) all give a new empty object. On success the returned
     * object lives inside the given config, so editing it edits that config.
     */
    public final JsonObject getTopicJson(JsonObject config, String topicId) {
        JsonObject topic;
        if (config.has("topics")) {
            try {
                topic = config.getAsJsonObject("topics").getAsJsonObject(topicId);
            } catch (Exception e) {
                topic = null;
            }
        } else {
            topic = null;
        }
        return topic == null ? new JsonObject() : topic;
    }

    @Override
    public AutopilotDataProvider getDataProvider() {
        return configStore.getUserProperties();
    }

    /**
     * Returns the current topics whose id was requested, whose topic_type counts as local and
     * which already hold a case_id. The values are the live objects from currentConfig, not
     * copies.
     */
    public Map<String, JsonObject> getLocalCaseTopics(@NonNull Set<String> topicIds) {
        Map<String, JsonObject> result = new HashMap<>();
        JsonObject topics = JsonUtils.getJsonObjectField(currentConfig, "topics");
        if (topics != null) {
            for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
                JsonObject topic = JsonUtils.toJsonObject(entry.getValue());
                if (topic == null) {
                    continue;
                }
                String topicType = JsonUtils.getStringField(topic, "topic_type");
                String topicId = entry.getKey();
                if (TopicUtils.isLocalTopicType(topicType) && topicIds.contains(topicId) && topic.has("case_id")) {
                    result.put(topicId, topic);
                }
            }
        }
        return result;
    }

    /**
     * Checks each resource the config lists as bundled in assets. It opens the file, hashes it
     * with MD5 and compares the result with the configured checksum. An empty checksum is accepted
     * without hashing.
     */
    public final void verifyAssetResources(JsonObject clientConfig) {
        JsonObject topics = clientConfig.getAsJsonObject("topics");
        if (topics == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
            final String topicId = entry.getKey();
            JsonObject topic = entry.getValue().getAsJsonObject();
            // For each resource, the visitor returns true after reporting a mismatch or a missing
            // file, and false otherwise.
            TopicResources.forEachResource(context, topicId, topic, new TopicResources.ResourceVisitor() {
                @Override
                public boolean onResource(@NonNull Resource resource) {
                    // Only resources bundled in the assets folder are checked
                    if (resource.getFilePathType() == 2) {
                        String filePath = resource.getFilePath();
                        InputStream stream = null;
                        try {
                            stream = context.getAssets().open(filePath);
                            String checksum = resource.getChecksum();
                            // Short-circuit evaluation means the file is hashed only when a
                            // checksum is configured.
                            if (TextUtils.isEmpty(checksum)
                                    || TextUtils.equals(Hashes.md5(stream), checksum)) {
                                return false;
                            }
                            DebugHelper.fail(context,
                                    "err : the checksum of file in asserts filder does not match the checksum in config, topicID: "
                                    + topicId + ", fileName: " + filePath);
                            return true;
                        } catch (IOException e) {
                            // An IOException from opening or hashing the file is reported as the
                            // file missing from assets.
                            DebugHelper.fail(context,
                                    "err :  file is not found in assets folder, topicID: " + topicId
                                    + " fileName: " + filePath);
                            return true;
                        } finally {
                            // The stream is closed on every path, including the early returns, and
                            // errors while closing are ignored.
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException e) {}
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * For each "local_life_time" topic of the client config that has a testset, it builds a local
     * case and merges it into the same topic of targetConfig with mergeRemoteTopic. Every topic
     * that got a non-empty case is added to the active topics, even when targetConfig has no such
     * topic.
     */
    public final void generateLocalCases(@NonNull JsonObject clientConfig, @NonNull JsonObject targetConfig) {
        Logger.debug("Autopilot-localCase", "Start to generate local cases");
        JsonElement localTestsets = clientConfig.getAsJsonObject("local_testsets");
        JsonObject clientTopics = clientConfig.getAsJsonObject("topics");
        Set<String> generatedTopics = new HashSet<>();
        if (localTestsets != null && clientTopics != null) {
            AutopilotDataProvider userProperties = configStore.getUserProperties();
            // Release builds pick a case from this user JSON: the user properties plus ap_segment
            // set to the SDK version.
            JsonObject userJson = JsonUtils.buildUserJson(userProperties, userProperties.getUserProperties().getProperties());
            userJson.addProperty("ap_segment", userProperties.getSdkVersion());
            JsonObject testsetOrder = null;
            int testsetIndex = 0;
            // Debuggable builds pick cases from the local_testsets_order node and a sequence index
            // from preferences instead of from user data.
            if (AndroidUtils.isDebuggable(context)) {
                testsetOrder = clientConfig.getAsJsonObject("local_testsets_order");
                // Read once per call, so every topic in this pass uses the same index.
                testsetIndex = AutopilotPrefs.nextLocalLifeTimeTopicCaseSequenceId(context);
            }
            if (testsetOrder == null) {
                testsetOrder = new JsonObject();
            }
            JsonObject targetTopics = targetConfig.getAsJsonObject("topics");
            for (Map.Entry<String, JsonElement> entry : clientTopics.entrySet()) {
                String topicId = entry.getKey();
                JsonElement topicType = entry.getValue().getAsJsonObject().get("topic_type");
                // Only topics typed "local_life_time" in the client config are considered. The
                // testset is looked up under the same topic id.
                if (topicType != null && TextUtils.equals(topicType.getAsString(), "local_life_time")) {
                    JsonObject testsets = localTestsets.getAsJsonObject().getAsJsonObject(topicId);
                    if (testsets != null && !testsets.isJsonNull()) {
                        JsonObject localCase;
                        if (AndroidUtils.isDebuggable(context)) {
                            localCase = LocalCaseGenerator.generate(context, testsets, testsetOrder.getAsJsonArray(topicId), testsetIndex);
                        } else {
                            localCase = LocalCaseGenerator.generate(context, userJson, testsets);
                        }
                        // An empty generated case is neither merged nor activated.
                        if (localCase.size() > 0) {
                            if (DebugHelper.verboseEnabled) {
                                Logger.debug("Autopilot-localCase",
                                        "Generate local case for topic '" + topicId + "' : \n" + JsonUtils.toDebugString(localCase));
                            }
                            JsonObject targetTopic = targetTopics.getAsJsonObject(topicId);
                            if (targetTopic != null) {
                                mergeRemoteTopic(targetTopic, localCase);
                            }
                            // Added even when targetConfig has no such topic, so the topic still
                            // becomes active.
                            generatedTopics.add(topicId);
                        }
                        continue;
                    }
                    Logger.debug("Autopilot-localCase", "Local testsets is empty for topic '" + topicId + "'");
                }
            }
        }
        // Called even when nothing was generated, which only rewrites the unchanged set.
        saveActiveTopics(generatedTopics);
    }

    /**
     * Submits two independent tasks. The regular one uses this instance as its source and finishes
     * in applyRemoteConfig as a non-silent request. The objects task uses its own URL and filter
     * and finishes as a silent request. The two outcomes are handled separately, so one can
     * succeed while the other fails.
     */
    public final void refreshRemote(final RefreshConfigRequest task) {
        DebugHelper.traceLine("SafeBox Log RemoteConfig refreshRemotePilotConfig start download :" + System.currentTimeMillis());
        downloader.submit(new ConfigDownloader.DownloadTask(this, task, new ConfigDownloader.ProgressListener() {
            @Override
            public void onComplete(JsonObject jsonResult, Map<String, TopicRule> topics, AutopilotDataProvider dataProvider) {
                DebugHelper.traceLine("SafeBox Log RemoteConfig refreshRemotePilotConfig download finish:"
                        + System.currentTimeMillis());
                DebugHelper.logElapsed("ConfigMgr.downloadTask.onSuccess, SessionId:" + AppEvents.getInstance().getSessionId());
                // The same request object is passed, so applyRemoteConfig can clear this task's
                // non-silent pending flag.
                applyRemoteConfig(jsonResult, topics, task, false);
            }

            @Override
            public void onFailure(AdError error, AutopilotDataProvider dataProvider) {
                DebugHelper.traceLine("ConfigMgr.onFail:" + error + " SessionId:" + AppEvents.getInstance().getSessionId());
                // The toast is shown only in debuggable builds and is posted to the main thread.
                if (AndroidUtils.isDebuggable(context)) {
                    TaskExecutor.postMain(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,
                                    "Autopilot config fetch failed,  please see the log with tag \"Autopilot\" for detail.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // On regular failure the app still gets a fetch-finished broadcast with no topics
                // and a false result. Preloading is queued anyway, so topics already cached in the
                // config can be prepared.
                sendFetchFinishedBroadcast(new ArrayList<String>(), false);
                preloadAllResources();
            }
        }));
        // This source differs from the outer one only in its URL and topic filter. It shares the
        // same property store.
        objectDownloader.submit(new ConfigDownloader.DownloadTask(new ConfigDownloader.ConfigSource() {
            @Override
            public String getRequestUrl() {
                return getObjectsRequestUrl();
            }

            @Override
            public Map<String, TopicRule> filterTopics(RefreshConfigRequest request) {
                Map<String, TopicRule> topics = new HashMap<>();
                for (Map.Entry<String, TopicRule> entry : topicMap.entrySet()) {
                    String id = entry.getKey();
                    TopicRule rule = entry.getValue();
                    // only "objects" topics are fetched here
                    if (!rule.getTopicType().equals("objects") || !rule.shouldShow(request.hasRefreshRequest(true))) {
                        continue;
                    }
                    topics.put(id, rule);
                }
                return topics;
            }

            @Override
            public AutopilotDataProvider getDataProvider() {
                return configStore.getUserProperties();
            }
        }, task, new ConfigDownloader.ProgressListener() {
            @Override
            public void onComplete(JsonObject jsonResult, Map<String, TopicRule> topics, AutopilotDataProvider dataProvider) {
                DebugHelper.traceLine("SafeBox Log RemoteConfig refreshRemotePilotConfig download objects finish:"
                        + System.currentTimeMillis());
                DebugHelper.logElapsed("objects downloadTask.onSuccess, SessionId:" + AppEvents.getInstance().getSessionId());
                // Passing true clears the silent pending flag. The merge, broadcasts and preload
                // follow the same path as the regular result.
                applyRemoteConfig(jsonResult, topics, task, true);
            }

            @Override
            public void onFailure(AdError error, AutopilotDataProvider dataProvider) {
                // An objects failure only logs and, in debuggable builds, shows a toast. Unlike
                // the regular failure, it sends no broadcast and queues no preload.
                Logger.error("RemoteConfig", "Objects download .onFail:" + error + " SessionId:" + AppEvents.getInstance().getSessionId());
                if (AndroidUtils.isDebuggable(context)) {
                    TaskExecutor.postMain(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,
                                    "Autopilot objects fetch failed,  please see the log with tag \"Autopilot\" for detail.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }));
    }

    /**
     * Reports through DebugHelper.fail using the given node name.
     */
    public final void logMissingNode(String node) {
        DebugHelper.fail(context, "err: Node '" + node + "' is missing, please update the SDK config file.");
    }

    // Preloads the resources of the preload topics, limited to topicIds when it is not null
    public void preloadResources(@Nullable final List<String> topicIds) {
        // Runs on the serial executor, so the set cannot change while it is iterated.
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                if (preloadTopics.size() > 0) {
                    Logger.debug("Autopilot-Preload",
                            "autoPreloadResource autoPreloadTopics = " + preloadTopics.toString());
                }
                if (topicIds != null && topicIds.size() > 0) {
                    Logger.debug("Autopilot-Preload", "autoPreloadResource topicIds = " + topicIds.toString());
                }
                // Only topics in both sets are preloaded. For example, preloadTopics {A,B} and
                // topicIds [B,C] preload only B, and C is ignored because it was never registered.
                for (String topicId : preloadTopics) {
                    if (topicIds != null && !topicIds.contains(topicId)) {
                        continue;
                    }
                    preloadTopicResources(topicId);
                }
            }
        });
    }

    /**
     * Stamps each requested topic with the current time in milliseconds. The stamp is written into
     * the given topics object, which is the copied config, so it is saved with it. Requested ids
     * absent from the object are skipped.
     */
    public final void markRemoteConfigTime(Set<String> topicIds, JsonObject topics) {
        for (String topicId : topicIds) {
            JsonObject topic = JsonUtils.getJsonObjectField(topics, topicId);
            if (topic != null) {
                topic.addProperty("autopilot_sdk_last_get_remote_config_time", System.currentTimeMillis());
            }
        }
    }

    /**
     * Follows the JSON object's key order. A missing or null topics node gives an empty list,
     * never null.
     */
    public final List<String> getTopicIds(JsonObject config) {
        List<String> topicIds = new ArrayList<>();
        if (config.has("topics")) {
            JsonObject topics = config.getAsJsonObject("topics");
            if (topics != null) {
                for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
                    topicIds.add(entry.getKey());
                }
            }
        }
        return topicIds;
    }

    /**
     * Returns null for an empty name or an event no topic listens to. Global app events share one
     * unmodifiable set, so callers must not add to the returned set.
     */
    @Nullable
    public Set<String> getTopicsForEvent(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return null;
        }
        return getEventTopicMap().get(eventName);
    }

    /**
     * Passing null lifts the id filter, so every registered preload topic is preloaded.
     */
    public void preloadAllResources() {
        preloadResources(null);
    }

    /**
     * Overlays a remote or generated case onto a local topic. Variations are merged key by key
     * with the incoming values winning. case_id is replaced, or removed when the incoming topic
     * has none. case_type and case_lan are copied only when present. For example, local
     * {variations:{a:1,b:2}, case_id:"x"} with remote {variations:{b:5}} becomes
     * {variations:{a:1,b:5}}.
     */
    public final void mergeRemoteTopic(@NonNull JsonObject localTopic, @NonNull JsonObject remoteTopic) {
        if (remoteTopic.has("variations")) {
            JsonObject remoteVariations = remoteTopic.getAsJsonObject("variations");
            // A present but empty variations object is reported and leaves the local variations
            // untouched.
            if (remoteVariations != null && remoteVariations.size() > 0) {
                JsonObject localVariations = localTopic.getAsJsonObject("variations");
                if (localVariations == null) {
                    localVariations = new JsonObject();
                }
                for (Map.Entry<String, JsonElement> entry : remoteVariations.entrySet()) {
                    localVariations.add(entry.getKey(), entry.getValue());
                }
                localTopic.add("variations", localVariations);
            } else {
                DebugHelper.fail(context, "remoteVariations is null, ignore ...");
            }
        }
        // The case id is always synced: its absence upstream clears the local one.
        if (remoteTopic.has("case_id")) {
            localTopic.add("case_id", remoteTopic.get("case_id"));
        } else {
            localTopic.remove("case_id");
        }
        // Unlike case_id, these keys keep their old local values when the incoming topic lacks
        // them.
        for (String key : Arrays.asList(new String[]{"case_type", "case_lan"})) {
            if (remoteTopic.has(key)) {
                localTopic.add(key, remoteTopic.get(key));
            }
        }
    }

    /**
     * Queued on the serial executor, so refreshes start in submission order and never overlap with
     * preload-set changes.
     */
    public void refreshRemoteConfig(final RefreshConfigRequest task) {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                DebugHelper.traceLine("SafeBox Log RemoteConfig refreshRemotePilotConfig :" + System.currentTimeMillis());
                refreshRemote(task);
            }
        });
    }

    /**
     * Same read-modify-write pattern as saveActiveTopics, but subtracting. Ids that were not
     * active are ignored.
     */
    public final void removeActiveTopics(Set<String> topics) {
        Set<String> activeTopics = getActiveTopics();
        activeTopics.removeAll(topics);
        setActiveTopics(activeTopics);
    }

    /**
     * Merges remote cases into the topics of a copied config, then time-stamps and rebuilds the
     * requested rules, persists the case mapping and publishes and saves the config. Only topics
     * already present locally are merged, and topics that exist only remotely are ignored.
     */
    @WorkerThread
    public final synchronized void updatePilotConfigFromRemote(Set<String> topicIds, JsonObject remoteConfig) {
        DebugHelper.traceLine("SafeBox Log RemoteConfig updatePilotConfigFromRemote :" + System.currentTimeMillis());
        DebugHelper.logElapsed("do updatePilotConfigFromRemote");
        JsonObject caseIdMap;
        // A case-id map is collected only while the user is not yet marked new-initial, which is
        // during the first response. Once marked, the stored mapping is kept as it is.
        if (AutopilotPrefs.isNewInitialUser(context)) {
            caseIdMap = null;
        } else {
            caseIdMap = new JsonObject();
        }
        // The method-level monitor on this and the lock below also serialize this merge against
        // upgradeConfig and upgradeBasicInfo.
        synchronized (lock) {
            JsonObject newConfig = JsonUtils.copyJsonObject(currentConfig);
            // This object belongs to the copy, so the merges below land in newConfig.
            JsonObject lastAllTopics = newConfig.getAsJsonObject("topics");
            if (lastAllTopics == null) {
                DebugHelper.fail(context, "lastAllTopics is null.");
                lastAllTopics = new JsonObject();
            }
            // A missing remote topics node is reported and merges nothing. The requested rules are
            // still time-stamped and rebuilt below.
            JsonObject remoteAllTopics = JsonUtils.getJsonObjectField(remoteConfig, "topics");
            if (remoteAllTopics == null) {
                DebugHelper.fail(context, "remoteAllTopics is null.");
                remoteAllTopics = new JsonObject();
            }
            // Receiving the resource preload topic clears its pending flag in preferences.
            if (remoteAllTopics.has(getResourcePreloadTopic())) {
                AutopilotPrefs.setResourcePreloadTopicPending(context, false);
            }
            // Occasion topics are validated against the asset's occasion_mgt node, not the remote
            // one.
            JsonObject occasionMgt = JsonUtils.getJsonObjectField(assetConfig, "occasion_mgt");
            for (Map.Entry<String, JsonElement> entry : remoteAllTopics.entrySet()) {
                if (lastAllTopics.has(entry.getKey())) {
                    try {
                        JsonObject localTopic = JsonUtils.getJsonObjectField(lastAllTopics, entry.getKey());
                        if (localTopic == null) {
                            continue;
                        }
                        String topicType = TopicUtils.getTopicType(localTopic);
                        JsonObject remoteTopic = JsonUtils.toJsonObject(entry.getValue());
                        if (remoteTopic == null) {
                            continue;
                        }
                        // The mapping is recorded before the occasion check, so it is kept even
                        // for a topic the check rejects.
                        recordCaseIdMapping(caseIdMap, localTopic, remoteTopic);
                        // An occasion topic that fails the version check keeps its local version
                        // unchanged.
                        if (OccasionManager.isOccasionTopic(topicType) && !OccasionManager.validateTopicForVersion(context, occasionMgt, remoteTopic, topicType)) {
                            continue;
                        }
                        // Merging edits localTopic in place, so re-adding it under the same key
                        // keeps the entry in place.
                        mergeRemoteTopic(localTopic, remoteTopic);
                        lastAllTopics.add(entry.getKey(), localTopic);
                    } catch (Exception e) {
                        // Any exception, such as a non-primitive case id, skips only this topic,
                        // and the loop goes on.
                        DebugHelper.fail(context, "updatePilotConfigFromRemote err:" + e.getMessage());
                    }
                }
            }
            // Requested ids missing from the response are stamped and rebuilt too.
            markRemoteConfigTime(topicIds, lastAllTopics);
            reloadTopics(topicIds, lastAllTopics);
            // On the first response the collected mapping replaces the cached and stored meta,
            // even when it is empty.
            if (caseIdMap != null) {
                saveSdkMeta(caseIdMap);
            }
            // Published inside the lock. Saving is queued on the serial executor and writes
            // whatever config is current when the task runs.
            setCurrentConfig(newConfig);
        }
        saveCurrentConfig();
        DebugHelper.logElapsed("updatePilotConfigFromRemote succeed.");
        if (DebugHelper.verboseEnabled) {
            DebugHelper.traceLine("ConfigMgr.updatePilotConfigFromRemote:" + JsonUtils.toDebugString(currentConfig));
        }
    }

    /**
     * Looks up each id in the current config. An unknown id gives an empty object with no
     * topic_type, so it never counts as local.
     */
    public final boolean hasLocalTopic(List<String> topicIds) {
        for (String topicId : topicIds) {
            JsonObject topic = getTopicJson(currentConfig, topicId);
            if (topic.has("topic_type") && TopicUtils.isLocalTopicType(topic.get("topic_type").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the new case id recorded for an earlier local case id, or null when there is no
     * mapping.
     */
    public String getMappedCaseId(String caseId) {
        JsonElement element = getSdkMeta().get(caseId);
        return element == null ? null : element.getAsString();
    }

    /**
     * Gathers every resource of the listed topics from the current config in list order. Empty ids
     * are skipped, and the visitor keeps going by returning false.
     */
    public List<Resource> getResources(List<String> topicIds) {
        final ArrayList<Resource> resources = new ArrayList<>();
        for (String topicId : topicIds) {
            if (TextUtils.isEmpty(topicId)) {
                continue;
            }
            JsonObject topic = getTopicJson(currentConfig, topicId);
            TopicResources.forEachResource(context, topicId, topic, new TopicResources.ResourceVisitor() {
                @Override
                public boolean onResource(@NonNull Resource resource) {
                    resources.add(resource);
                    return false;
                }
            });
        }
        return resources;
    }

    /**
     * Replaces the whole autopilot_sdk_meta node with the ids of the singleton occasion topics. If
     * two topics share one of these types, the later one in iteration wins. For example, an
     * occasion_value_mgt topic "t1" gives {"singleton_topic_ids":{"occasion_value_mgt":"t1"}}.
     */
    public final void addSingletonMeta(JsonObject config, JsonObject topics) {
        JsonObject meta = new JsonObject();
        JsonObject singletonTopicIds = new JsonObject();
        meta.add("singleton_topic_ids", singletonTopicIds);
        for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
            String topicType = TopicUtils.getTopicType(entry.getValue().getAsJsonObject());
            if (Arrays.asList(new String[]{"occasion_value_mgt", "occasion_constraint_mgt"}).contains(topicType)) {
                singletonTopicIds.addProperty(topicType, entry.getKey());
            }
        }
        config.add("autopilot_sdk_meta", meta);
    }

    /**
     * Overwrites the stored set of fetched topic ids with exactly the given set.
     */
    public final void setActiveTopics(Set<String> topics) {
        AutopilotPrefs.setFetchedConfigTopicIds(context, topics);
    }

    /**
     * False when the flag is absent. Gson's getAsBoolean throws when the value is an array or an
     * object.
     */
    public final boolean isSpLan(JsonObject topic) {
        return topic.has("is_sp_lan") && topic.get("is_sp_lan").getAsBoolean();
    }

    /**
     * Returns the topics of a copy of the current config, so callers can edit the result without
     * touching live state. Any error is reported, and an empty object is returned.
     */
    @NonNull
    public JsonObject getAllTopics() {
        JsonObject topics = new JsonObject();
        try {
            JsonObject config = JsonUtils.copyJsonObject(currentConfig);
            if (config != null && config.has("topics")) {
                topics = config.getAsJsonObject("topics");
            }
        } catch (Exception e) {
            DebugHelper.fail(context, "err:" + e.getMessage());
        }
        return topics;
    }

    /**
     * Reads the id that addSingletonMeta stored for this type. Only upgradeConfig writes that
     * meta, so the lookup reflects the asset's topics at the last upgrade.
     */
    @NonNull
    public String getSingletonTopicId(String topicType) {
        return JsonUtils.getStringField(JsonUtils.getJsonObjectField(JsonUtils.getJsonObjectField(currentConfig, "autopilot_sdk_meta"), "singleton_topic_ids"), topicType);
    }

    /**
     * Updates the in-memory cache and the preferences together, so getSdkMeta and later launches
     * agree.
     */
    public final void saveSdkMeta(JsonObject meta) {
        sdkMeta = meta;
        AutopilotPrefs.setLocalLifeTimeTopicCaseToRule(context, meta);
    }

    /**
     * Returns without broadcasting when no topic needs preloading. A send failure is only logged.
     */
    public final void broadcastPreloadTopics(@NonNull List<String> topics) {
        if (topics.size() == 0) {
            return;
        }
        try {
            Intent intent = new Intent("net.vallara.autopilot.TOPICS_READY_TO_PRELOAD_RESOURCE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_UPDATE_TOPICS", topics.toArray(new String[0]));
            AndroidUtils.sendBroadcastSafely(context, intent);
        } catch (Exception e) {
            Logger.debug("RemoteConfig.exception:" + e.getMessage());
        }
    }

    /**
     * Reads app_meta.remote_config_trigger_interval_secs[trigger] from the asset. It returns null
     * when any level is missing, and callers then fall back to their default.
     */
    @Nullable
    public final Integer getTriggerIntervalSecs(String trigger) {
        return JsonUtils.getIntegerField(JsonUtils.getJsonObjectField(JsonUtils.getJsonObjectField(assetConfig, "app_meta"), "remote_config_trigger_interval_secs"), trigger);
    }

    // Lazily maps each app event name to the topics that listen to it
    @NonNull
    public final Map<String, Set<String>> getEventTopicMap() {
        // Reads the field once, so the same reference is both checked and returned.
        Map<String, Set<String>> eventTopicMap = this.eventTopicMap;
        if (eventTopicMap != null) {
            return eventTopicMap;
        }
        // The field is assigned before it is filled, so a second call returns this same map.
        this.eventTopicMap = new HashMap<>();
        Set<String> globalEventTopics = new HashSet<>();
        JsonObject topics = JsonUtils.getJsonObjectField(assetConfig, "topics");
        if (topics != null) {
            for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
                String topicId = entry.getKey();
                JsonObject topic = JsonUtils.toJsonObject(entry.getValue());
                if (topic == null) {
                    DebugHelper.fail(context, "topicId : " + topicId + " topic json is invalid");
                    continue;
                }
                String topicType = JsonUtils.getStringField(topic, "topic_type");
                // Topics of type "one_day" and the local topic types form the set that every
                // global app event maps to.
                if ("one_day".equals(topicType) || TopicUtils.isLocalTopicType(topicType)) {
                    globalEventTopics.add(topicId);
                }
                JsonArray appEvents = JsonUtils.getJsonArrayField(topic, "app_events");
                if (appEvents != null) {
                    for (JsonElement element : appEvents) {
                        addEventTopic(this.eventTopicMap, getEventName(context, element), topicId);
                    }
                }
            }
        }
        JsonArray appEvents = JsonUtils.getJsonArrayField(assetConfig, "app_events");
        if (appEvents != null) {
            // Every global event maps to this one unmodifiable set. Topic events were added first,
            // so a global definition of the same name replaces the topic's entry. For example, if
            // topic T2 lists "click" and the global list also lists "click", "click" ends up
            // mapped to the global set, T2's entry is lost, and the clash is reported.
            Set<String> unmodifiableTopics = Collections.unmodifiableSet(globalEventTopics);
            for (JsonElement element : appEvents) {
                String eventName = getEventName(context, element);
                // put returns the previous entry, which is how the clash is detected. Reporting
                // happens after the map has already been overwritten.
                if (!TextUtils.isEmpty(eventName) && this.eventTopicMap.put(eventName, unmodifiableTopics) != null) {
                    DebugHelper.fail(context,
                            "EventName : \"" + eventName + "\" is defined in both global app event and topic app event node");
                }
            }
        }
        return this.eventTopicMap;
    }

    /**
     * A single volatile write, so other threads see either the old config or the new one.
     */
    public final void setCurrentConfig(JsonObject config) {
        this.currentConfig = config;
    }

    public void removePreloadTopics(final List<String> topics) {
        // Queued on the serial executor, like every other change to the preload set.
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                preloadTopics.removeAll(topics);
            }
        });
    }

    /**
     * Falls back to 300 when the asset sets no "connectivity" interval.
     */
    public int getConnectivityTriggerInterval() {
        Integer interval = getTriggerIntervalSecs("connectivity");
        if (interval != null) {
            return interval;
        }
        return 300;
    }

    /**
     * Looks up the bundled asset's version of the topic, which lacks any downloaded case data. An
     * unknown id gives an empty object.
     */
    @NonNull
    public JsonObject getAssetTopicJson(String topicId) {
        return getTopicJson(assetConfig, topicId);
    }

    /**
     * Falls back to 300 when the asset sets no "cus_audience" interval.
     */
    public int getCustomAudienceTriggerInterval() {
        Integer interval = getTriggerIntervalSecs("cus_audience");
        if (interval != null) {
            return interval;
        }
        return 300;
    }

    /**
     * Returns null for an id the last parse or reload did not produce a rule for.
     */
    @Nullable
    public TopicRule getTopicObject(String topicId) {
        return topicMap.get(topicId);
    }

    /**
     * The stored set is wrapped in a new HashSet, so callers can modify it before writing it back
     * with setActiveTopics.
     */
    @NonNull
    public final Set<String> getActiveTopics() {
        return new HashSet<>(AutopilotPrefs.getFetchedConfigTopicIds(context));
    }

    /**
     * True for any name that is neither a topic event nor a global app event, including null.
     */
    public boolean isNotTopicEvent(String eventName) {
        return !getEventTopicMap().keySet().contains(eventName);
    }

    /**
     * Loads the mapping from preferences on first use and then serves the cached object until
     * saveSdkMeta replaces it.
     */
    public final JsonObject getSdkMeta() {
        if (sdkMeta == null) {
            sdkMeta = AutopilotPrefs.getLocalLifeTimeTopicCaseToRule(context);
        }
        return sdkMeta;
    }

    /**
     * The asset is parsed on first use. The answer is true for any name not listed under
     * other_app_events.
     */
    public boolean isNotOtherAppEvent(String eventName) {
        if (otherAppEvents == null) {
            otherAppEvents = parseEventNames(assetConfig, "other_app_events");
        }
        return !otherAppEvents.contains(eventName);
    }

    /**
     * Debuggable builds use the asset's console_url, or a built-in admin host when it is empty,
     * plus the test API path. Release builds use the fixed objects fetch host. Debuggability is
     * read from AutopilotConfig's context, not from this instance's field.
     */
    public String getObjectsRequestUrl() {
        String url;
        if (AndroidUtils.isDebuggable(AutopilotConfig.getContext())) {
            String consoleUrl = JsonUtils.getStringField(assetConfig, "console_url");
            url = (TextUtils.isEmpty(consoleUrl) ? "https://config-admin.service.example" : consoleUrl) + "/api/v3/test/";
        } else {
            url = "https://objects-fetch.service.example/autopilot/v4/";
        }
        return url + "get";
    }

    /**
     * The keys are built from the asset on first use and cached. Later asset changes are not seen.
     */
    public boolean isActionKey(String key) {
        if (actionKeys == null) {
            actionKeys = getActionKeys();
        }
        return actionKeys.contains(key);
    }

    /**
     * Built like getObjectsRequestUrl, but the release host is the objects upload host and the
     * path ends in "submit".
     */
    public String getObjectsSubmitUrl() {
        String url;
        if (AndroidUtils.isDebuggable(AutopilotConfig.getContext())) {
            String consoleUrl = JsonUtils.getStringField(assetConfig, "console_url");
            url = (TextUtils.isEmpty(consoleUrl) ? "https://config-admin.service.example" : consoleUrl) + "/api/v3/test/";
        } else {
            url = "https://objects-upload.service.example/autopilot/v4/";
        }
        return url + "submit";
    }

    /**
     * False for unknown ids as well as for rules that report themselves disabled.
     */
    public boolean isTopicEnabled(String topicId) {
        TopicRule rule = topicMap.get(topicId);
        return rule != null && rule.isEnabled();
    }

    /**
     * Returns the entry keys under occasion_mgt.actions. getActionKeys instead returns each
     * entry's action_key value.
     */
    @NonNull
    public final Set<String> getOccasionActions() {
        JsonObject actions = JsonUtils.getJsonObjectField(JsonUtils.getJsonObjectField(assetConfig, "occasion_mgt"), "actions");
        if (actions == null) {
            return Collections.emptySet();
        }
        return new HashSet<>(actions.keySet());
    }

    /**
     * Preloads one topic's resources from the current config. It returns early when the topic has
     * no case id or lists no resources. When ResourceCacheManager runs the callback, a
     * fetch-finished broadcast naming just this topic is sent.
     */
    @WorkerThread
    public void preloadTopicResources(final String topicId) {
        if (TextUtils.isEmpty(topicId)) {
            return;
        }
        JsonObject topic = getTopicJson(currentConfig, topicId);
        // A topic without a case has no assigned variation yet, so there is nothing to download.
        if (TextUtils.isEmpty(TopicUtils.getCaseId(topic))) {
            Logger.debug("Autopilot-Preload", "CaseId of topic(" + topicId + ") is empty");
            return;
        }
        final List<Resource> resources = new ArrayList<>();
        TopicResources.forEachResource(context, topicId, topic, new TopicResources.ResourceVisitor() {
            @Override
            public boolean onResource(@NonNull Resource resource) {
                resources.add(resource);
                return false;
            }
        });
        if (resources.isEmpty()) {
            return;
        }
        // The callback is how topics deferred by applyRemoteConfig are announced later, one
        // broadcast per topic.
        ResourceCacheManager.getInstance().preload(resources, topicId, new Runnable() {
            @Override
            public void run() {
                sendFetchFinishedBroadcast(Collections.singletonList(topicId), true);
            }
        });
    }

    /**
     * Collects the action_key value of each entry under occasion_mgt.actions, skipping entries
     * that are not objects or have an empty key.
     */
    @NonNull
    public final Set<String> getActionKeys() {
        Set<String> keys = new HashSet<>();
        JsonObject actions = JsonUtils.getJsonObjectField(JsonUtils.getJsonObjectField(assetConfig, "occasion_mgt"), "actions");
        if (actions == null) {
            return keys;
        }
        for (Map.Entry<String, JsonElement> entry : actions.entrySet()) {
            String actionKey = JsonUtils.getStringField(JsonUtils.toJsonObject(entry.getValue()), "action_key");
            if (!TextUtils.isEmpty(actionKey)) {
                keys.add(actionKey);
            }
        }
        return keys;
    }

    /**
     * Same lookup as getOccasionActions, but under archived_actions.
     */
    @NonNull
    public final Set<String> getArchivedActions() {
        JsonObject actions = JsonUtils.getJsonObjectField(JsonUtils.getJsonObjectField(assetConfig, "occasion_mgt"), "archived_actions");
        if (actions == null) {
            return Collections.emptySet();
        }
        return new HashSet<>(actions.keySet());
    }

    /**
     * Returns the raw occasion_mgt node of the asset, which is null when absent.
     */
    @Nullable
    public JsonObject getOccasionConfig() {
        return JsonUtils.getJsonObjectField(assetConfig, "occasion_mgt");
    }

    /**
     * Release builds use the server host from AutopilotConstants. Debuggable builds use the same
     * console choice as the objects URLs. The result ends with "/" so that "get" or "submit" can
     * be appended.
     */
    public final String getBaseUrl() {
        String url;
        if (AndroidUtils.isDebuggable(AutopilotConfig.getContext())) {
            String consoleUrl = JsonUtils.getStringField(assetConfig, "console_url");
            url = (TextUtils.isEmpty(consoleUrl) ? "https://config-admin.service.example" : consoleUrl) + "/api/v3/test/";
        } else {
            url = AutopilotConstants.getServerHost() + "/autopilot/v4/";
        }
        return url;
    }

    /**
     * Returns the live object from the current config, or an empty object, as in getTopicJson.
     */
    @NonNull
    public JsonObject getTopic(String topicId) {
        return getTopicJson(currentConfig, topicId);
    }

    /**
     * The SDK version, from the manifest meta-data under AutopilotConstants.getVersionKey().
     */
    @Nullable
    public String getSdkVersion() {
        Bundle metaData = AppVersionInfo.getMetaDataValue(AutopilotConfig.getContext());
        return metaData == null ? null : metaData.getString(AutopilotConstants.getVersionKey());
    }

    /**
     * Shares getBaseUrl with the request URL and appends "submit".
     */
    public String getSubmitUrl() {
        return getBaseUrl() + "submit";
    }

    /**
     * Returns the first asset topic id that starts with "topic-rp" in key order, or "" when the
     * asset has none.
     */
    public String getResourcePreloadTopic() {
        if (assetConfig.has("topics")) {
            for (String topicId : assetConfig.getAsJsonObject("topics").keySet()) {
                if (topicId.startsWith("topic-rp")) {
                    return topicId;
                }
            }
        }
        return "";
    }

    /**
     * Converts app_meta.session_end_delay from seconds to milliseconds, so 30 gives 30000. It
     * returns -1 when the asset has no such value.
     */
    public long getSessionEndDelayMillis() {
        Integer delay = JsonUtils.getIntegerField(JsonUtils.getJsonObjectField(assetConfig, "app_meta"), "session_end_delay");
        if (delay != null) {
            return delay * 1000;
        }
        return -1L;
    }

    /**
     * Delegates to the Autopilot object that initialize builds from the asset.
     */
    public boolean isSamplingEnabled() {
        return sdkConfig.isSamplingEnabled();
    }

    /**
     * Downloader release is queued on the serial executor, behind any pending refresh. The
     * receiver is unregistered at once.
     */
    public void release() {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                if (downloader != null) {
                    downloader.release();
                }
                if (objectDownloader != null) {
                    objectDownloader.release();
                }
            }
        });
        // Unregistering a receiver that was never registered, such as when startFetch never ran,
        // throws, and that exception is ignored here.
        try {
            context.unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {}
    }

    /**
     * When connected, it posts a refresh request to the main thread. Offline, it only logs, plus a
     * toast in debuggable builds. In both cases it then registers the connectivity receiver, so a
     * later reconnect can trigger the refresh.
     */
    @MainThread
    public void startFetch() {
        if (DebugHelper.traceEnabled) {
            DebugHelper.traceLine("isNetworkConnected:" + AndroidUtils.isNetworkConnected(context));
        }
        if (AndroidUtils.isNetworkConnected(context)) {
            TaskExecutor.postMain(new Runnable() {
                @Override
                public void run() {
                    RefreshConfigRequest.create(context, 1002).submitRefreshRequest();
                }
            });
        } else {
            if (AndroidUtils.isDebuggable(context)) {
                TaskExecutor.postMain(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Autopilot config fetch failed, please check network!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Logger.debug("Autopilot-Fetch", "failed - network NOT connected");
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // Seeds the receiver with the current state, so the first broadcast reporting the same
            // state is ignored.
            connectivityReceiver.setConnected(AndroidUtils.isNetworkConnected(context));
            context.registerReceiver(connectivityReceiver, filter);
        } catch (Exception e) {}
    }

    // Drops the case of every "one_day" topic and rebuilds its rule
    public void resetOneDayTopics() {
        // Runs on the serial executor. It removes case_id from each "one_day" topic in a copy,
        // rebuilds those rules, then publishes and saves. A topic without topic_type throws. The
        // catch then drops the whole reset, because nothing has been published yet.
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentConfig == null) {
                        return;
                    }
                    JsonObject newConfig = JsonUtils.copyJsonObject(currentConfig);
                    JsonObject topics = newConfig.getAsJsonObject("topics");
                    if (topics == null) {
                        return;
                    }
                    Map<String, TopicRule> rules = new HashMap<>(topicMap);
                    for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
                        JsonObject topic = entry.getValue().getAsJsonObject();
                        // Only one_day topics that still hold a case are reset. The others keep
                        // their case and their rule.
                        if (topic.get("topic_type").getAsString().equals("one_day")
                                && topic.has("case_id")) {
                            topic.remove("case_id");
                            // The rebuilt rule is stored under the topic's own topic_id field
                            // value, not under the map key of the entry.
                            String topicId = JsonUtils.getStringField(topic, "topic_id");
                            TopicRule rule = TopicRuleFactory.create(context, sdkConfig, topic);
                            if (rule != null) {
                                rules.put(topicId, rule);
                            }
                        }
                    }
                    // The rules are swapped before the config. Both come from the same loop, so
                    // they describe the same reset.
                    topicMap = Collections.unmodifiableMap(rules);
                    setCurrentConfig(newConfig);
                    saveCurrentConfig();
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Queued on the serial executor, so saves are written in order. Each one writes the config
     * that is current when it runs, so several queued saves all write the latest state. A failed
     * write is logged, and the in-memory config stays as it is.
     */
    public final void saveCurrentConfig() {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonUtils.writeJsonFile(currentConfig, lastConfigPath);
                    Logger.debug("Autopilot-Current- ", "Remote Save Success");
                } catch (Exception e) {
                    Logger.debug("Autopilot-Current- ", "Remote Save faille");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes identity and device fields into the property store in one editor batch. A missing
     * autopilot_id becomes 0, and null OS version, model or brand values become empty strings.
     */
    public final void updateDeviceInfo() {
        Integer autopilotId = JsonUtils.getIntegerField(assetConfig, "autopilot_id");
        Integer id = autopilotId == null ? Integer.valueOf(0) : autopilotId;
        String jsonId = JsonUtils.getStringField(assetConfig, "json_id");
        UserPropertyEditor editor = configStore.newEditor();
        editor.setAutopilotId(id);
        editor.setOsVersion(JsonUtils.nullToEmpty(Build.VERSION.RELEASE));
        editor.setAppVersionName(AppVersionInfo.getVersionName(context));
        editor.setDeviceModel(JsonUtils.nullToEmpty(Build.MODEL));
        editor.setDeviceBrand(JsonUtils.nullToEmpty(Build.BRAND));
        editor.setChannel(AppVersionInfo.getChannel(context));
        editor.setJsonId(jsonId);
        editor.apply();
    }

    /**
     * The field is created when this holder class is first initialised, and class initialisation
     * is thread-safe.
     */
    public static class SingletonHolder {
        /**
         * Suppresses the lint warning for a static instance that holds a Context.
         */
        @SuppressLint("StaticFieldLeak")
        public static final RemoteConfig INSTANCE = new RemoteConfig();

        public static RemoteConfig getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Triggers a refresh only when the network changes from disconnected to connected.
     */
    public static class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * The last connectivity state this receiver saw. startFetch sets it before registering.
         */
        public boolean lastConnected = false;

        public ConnectivityReceiver() {}

        public void setConnected(boolean connected) {
            lastConnected = connected;
        }

        /**
         * Ignores any action other than the connectivity change. A broadcast reporting the same
         * state as before does nothing, and losing the connection only records the new state. For
         * example, false to true submits a refresh, true to true is ignored, and true to false
         * just stores false.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugHelper.traceLine("broadcastReceiver--------->:" + intent.getAction());
            if (TextUtils.equals(intent.getAction(), "android.net.conn.CONNECTIVITY_CHANGE")) {
                boolean connected = AndroidUtils.isNetworkConnected(context);
                if (connected == lastConnected) {
                    return;
                }
                if (connected) {
                    RefreshConfigRequest.create(context, 1004).submitRefreshRequest();
                }
                lastConnected = connected;
            }
        }
    }
}
