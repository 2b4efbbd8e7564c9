/*
 * Turns app lifecycle signals, action occasions, ad events and topic events into JSON event
 * records and hands them to an EventManager queue for upload. Most public track methods post their
 * work onto TaskExecutor's serial executor. There the event is filtered against RemoteConfig and
 * sampling, tagged with the case ids of matching TopicManager topics, built by buildEventPayload
 * and queued as an Event. init must run first, because the tracking paths dereference the sdk and
 * queue fields it assigns. A background duration produces a substitute main_app_close cached in
 * AutopilotPrefs; a real main_app_close clears it, and otherwise flushPending queues it on the
 * next init.
 */
package app.autopilot.config;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import autopilot.Occasion;
import app.autopilot.sample.SampleManager;
import app.autopilot.userdata.AutopilotDataProvider;
import app.autopilot.userdata.UserPropertyManager;
import app.event.model.Event;
import app.event.model.EventDbHelper;
import app.topic.resource.AndroidUtils;
import app.topic.resource.AutopilotPrefs;
import app.topic.resource.DebugHelper;
import app.etl.params.Logger;
import app.topic.resource.TopicUtils;

public class EventReporter {
    /**
     * Upload queue for built events, assigned only in init; tracking before init fails on this
     * null field.
     */
    public EventManager queue;
    /**
     * Source of the user properties read by buildEventPayload and the debug logging, also assigned
     * in init.
     */
    public UserPropertyManager sdk;

    public EventReporter() {
    }

    /**
     * Returns the instance held by SingletonHolder; the public constructor can still create
     * separate instances that share neither queue nor sdk with it.
     */
    public static EventReporter getInstance() {
        return SingletonHolder.get();
    }

    /**
     * Same as activate with activeByFramework false, which only changes the debug log text.
     */
    @WorkerThread
    public void activateByEventManager(Context context) {
        activate(context, false);
    }

    /**
     * Wires three AppEvents listeners to this reporter, then flushes what the previous run left
     * behind; it must run before any track method.
     */
    public void init(final Context context) {
        sdk = UserPropertyManager.getInstance();
        queue = new EventManager(context, sdk);

        AppEvents.getInstance().addAppOpenListener(new AppEvents.AppOpenListener() {
            @Override
            @MainThread
            public void onAppOpen() {
                EventReporter.this.onAppOpen(context);
            }
        });
        // Backgrounding only posts trackMainAppClose; the duration listener below records the
        // substitute close and requests the background uploads.
        AppEvents.getInstance().addAppBackgroundListener(new AppEvents.AppBackgroundListener() {
            @Override
            @MainThread
            public void onAppBackground() {
                postMainAppClose(context);
            }
        });
        AppEvents.getInstance().addDurationListener(new AppEvents.AppTimeListener() {
            @Override
            @MainThread
            public void onDuration(long duration) {
                onAppClose(context, duration);
            }
        });

        // Queues any cached substitute close from the previous run, then starts the init upload.
        flushPending(context);
    }

    /**
     * In debuggable builds a toast shows the first two characters of the device id before
     * main_app_open is recorded.
     */
    @MainThread
    public final void onAppOpen(final Context context) {
        if (AndroidUtils.isDebuggable(context)) {
            TaskExecutor.postMain(new Runnable() {
                @Override
                public void run() {
                    String did = UserPropertyManager.getInstance().getUserProperties().getDeviceId();
                    Toast.makeText(context, "device_id前两位为: " + did.substring(0, 2) + "...", Toast.LENGTH_SHORT).show();
                }
            });
        }
        trackAppOpen(context);
    }

    /**
     * The duration is divided by 1000 and sent as fake_main_app_close, which trackEventWithTopics
     * caches instead of queueing; 90500 becomes 90.5. The uploads below are requested on the
     * calling thread, so they are not ordered after the posted event.
     */
    @MainThread
    public final void onAppClose(final Context context, final long duration) {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                trackAppEvent(context, "fake_main_app_close", duration / 1000d);
            }
        });
        // On the install day everything queued is uploaded on backgrounding, in addition to the
        // regular background upload.
        if (AutopilotPrefs.isInstalledToday(context)) {
            queue.uploadAllOnEnterBackground();
        }
        queue.uploadOnEnterBackground();
    }


    /**
     * trackMainAppClose is marked for worker threads, so it is posted to the serial executor
     * instead of running on the main thread.
     */
    @MainThread
    public final void postMainAppClose(final Context context) {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                trackMainAppClose(context);
            }
        });
    }

    /**
     * Reports the action against every occasion config from TopicManager, with the occasion type
     * in an event_meta member placed at the top level of the event.
     */
    public void trackAppAction(final Context context, @NonNull final Occasion action) {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                // Keys that RemoteConfig does not know are reported through DebugHelper and
                // produce no event.
                if (!RemoteConfig.getInstance().isActionKey(action.getActionKey())) {
                    DebugHelper.fail(context, "Action key : " + action.getActionKey() + " is not found");
                    return;
                }
                Map<String, JsonObject> occasionConfigs = TopicManager.getInstance().getOccasionConfigs();
                JsonObject eventMetaExtra = new JsonObject();
                // Occasion type 1 maps to in_app and 2 to background; any other value leaves
                // event_meta empty.
                switch (action.getOccasionType()) {
                    case 1:
                        eventMetaExtra.addProperty("action_occasion_type", "in_app");
                        break;
                    case 2:
                        eventMetaExtra.addProperty("action_occasion_type", "background");
                        break;
                }
                JsonObject extra = new JsonObject();
                extra.add("event_meta", eventMetaExtra);
                notifyTrackEventWithTopics(EventReporter.this, context, action.getActionKey(), action.getValue(), occasionConfigs, extra);
            }
        });
    }

    /**
     * Runs the app-event path on the serial executor; a null data leaves the event without a val
     * field.
     */
    public void trackAppEvent(final Context context, final String eventName, final Double data) {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                notifyTrackEventWithData(EventReporter.this, context, eventName, data, null);
                // The session is ended only after the close event was handled, so a close that
                // gets built still reads the ending session id for sid.
                if (TextUtils.equals(eventName, "main_app_close")) {
                    AppEvents.getInstance().endSession();
                    getQueue(EventReporter.this).uploadOnSessionEnd();
                }
            }
        });
    }

    /**
     * ad_network is passed as the top-level extra, so it lands beside id and name, not inside
     * data.
     */
    public void trackAdNetwork(final Context context, final String eventName, final String adNetwork) {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                JsonObject data = new JsonObject();
                data.addProperty("ad_network", adNetwork);
                notifyTrackEventWithData(EventReporter.this, context, eventName, null, data);
            }
        });
    }

    @WorkerThread
    public void trackAdShow(Context context) {
        trackAppEvent(context, "ad_show", null);
    }

    /**
     * Defers trackTopicEvent to the serial executor, which gives it the same ordering as the other
     * posted events.
     */
    public void trackTopicEventAsync(final Context context, final String topicId, final String topicEventName, final Double data, final String objectId, final Map<String, String> params) {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                notifyTrackTopicEvent(EventReporter.this, context, topicId, topicEventName, data, objectId, params);
            }
        });
    }


    /**
     * Builds one event for a single topic and queues it directly, skipping the RemoteConfig check
     * and case collection used for app events. tp_id, tp_type, obj_ids, params and ca_id go into
     * the data object.
     */
    @WorkerThread
    public final void trackTopicEvent(Context context, String topicId, @NonNull String eventName, Double data, String objectId, Map<String, String> params) {
        JsonObject topicJson = TopicManager.getInstance().getTopicJson(topicId);

        // An unknown topic id is reported and dropped.
        if (topicJson == null) {
            DebugHelper.fail(context, "topicJson is null");
            return;
        }

        //免采样用户case_id为空时不上传事件
        if (!SampleManager.isTopicEventSampled(context, topicId, eventName) &&
                (!topicJson.has("case_id") || TopicUtils.isRuleId(topicJson.get("case_id").getAsString()))) {
            Logger.debug("Autopilot-Event", "NoSampleUser does not upload app_event with empty case_id");
            return;
        }

        JsonObject eventAttrs = new JsonObject();

        String tpType = null;

        // tp_id copies the topic_id element unchanged; a missing id is reported, but the event is
        // still built.
        if (!TextUtils.isEmpty(TopicUtils.getTopicId(topicJson))) {
            eventAttrs.add("tp_id", topicJson.get("topic_id"));
        } else {
            DebugHelper.fail(context, "topic_id not found");
        }

        tpType = TopicUtils.getTopicType(topicJson);

        if (!TextUtils.isEmpty(tpType)) {
            eventAttrs.addProperty("tp_type", tpType);
        } else {
            DebugHelper.fail(context, "topic_type not found");
        }

        // Maps each declared param name to its index; entries lacking a name or index are skipped,
        // and a repeated name keeps its last index.
        Map<String, Integer> topicParams = new HashMap<String, Integer>();

        JsonObject paramsJson = JsonUtils.getJsonObjectField(topicJson, "params");
        JsonArray paramKeys = JsonUtils.getJsonArrayField(paramsJson, "param_keys");
        Integer topicVersion = JsonUtils.getIntegerField(paramsJson, "ver");
        // A missing ver is sent as 0.
        if (topicVersion == null) {
            topicVersion = 0;
        }
        if (paramKeys != null && paramKeys.size() > 0) {
            for (JsonElement paramKeyElement : paramKeys) {
                JsonObject paramKeyJson = JsonUtils.toJsonObject(paramKeyElement);
                String key = JsonUtils.getStringField(paramKeyJson, "name");
                Integer index = JsonUtils.getIntegerField(paramKeyJson, "index");
                if (!TextUtils.isEmpty(key) && index != null) {
                    topicParams.put(key, index);
                }
            }
        }

        // Debug checks: the event name must be listed in the topic and every param must be
        // declared. An objects topic needs an objectId unless the event is test, and other topics
        // must not carry one.
        if (AndroidUtils.isDebuggable(context)) {
            checkTopicEvent(context, eventName, topicJson);
            // 参数名须全部在topic的param_keys中声明
            boolean allParamsFound = true;
            String invalidParams = "";
            if (params != null && params.size() > 0) {
                for (String paramKey : params.keySet()) {
                    if (!topicParams.keySet().contains(paramKey)) {
                        allParamsFound = false;
                        // Only the first undeclared name goes into the message.
                        invalidParams = paramKey;
                        break;
                    }
                }
            }
            DebugHelper.assertTrue(context, allParamsFound, "LogTopicEvent Error:  TopicID:" + topicJson.get("topic_id") + "invalidParams:" + invalidParams + " not found");
            if (tpType.equals("objects") && TextUtils.isEmpty(objectId) && !"test".equals(eventName)) {
                DebugHelper.fail(context, "LogTopicEvent Error:  ObjectsTopicID: " + topicId + " objectId not found");
            }
            if (!tpType.equals("objects") && !TextUtils.isEmpty(objectId)) {
                DebugHelper.fail(context, "LogTopicEvent Error:  topicId:" + topicId + " should not have objectId");
            }

        }

        // Only objects topics get obj_ids, as a one-element array.
        if (tpType.equals("objects") && !TextUtils.isEmpty(objectId)) {
            JsonArray objIdJson = new JsonArray();
            objIdJson.add(objectId);
            eventAttrs.add("obj_ids", objIdJson);
        }

        // With param_keys [{name: level, index: 0}, {name: score, index: 1}], ver 2 and params
        // {level: 3}, this adds params {ver: 2, vals: {"0": "3"}}.
        if (params != null && params.size() > 0) {
            JsonObject extra = new JsonObject();
            extra.addProperty("ver", topicVersion);
            JsonObject val = new JsonObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                Integer index = topicParams.get(entry.getKey());
                // Params not declared in param_keys are dropped here.
                if (index != null) {
                    val.addProperty(index.toString(), entry.getValue());
                }
            }
            extra.add("vals", val);
            eventAttrs.add("params", extra);
        }

        String caseId = TopicUtils.getCaseId(topicJson);
        if (!TextUtils.isEmpty(caseId)) {
            eventAttrs.addProperty("ca_id", caseId);
        }

        // buildEventPayload returns null for excluded users, and then nothing is queued.
        JsonObject event = buildEventPayload(context, eventName, data, eventAttrs, null);

        if (event != null) {
            queue.addEvent(toRecord(event));
        }
    }

    /**
     * Passes only if the topic's events array holds an element equal to {"name": topicEventName}.
     * Gson compares whole objects, so an entry with any extra field does not match. A non-array
     * events field throws; the exception is logged and the event counts as not found.
     */
    public final void checkTopicEvent(Context context, @NonNull String topicEventName, JsonObject topicJson) {
        boolean isEventFound = false;
        try {
            if (topicJson.has("events")) {
                JsonArray events = topicJson.getAsJsonArray("events");
                JsonObject currentEvent = new JsonObject();
                currentEvent.addProperty("name", topicEventName);
                isEventFound = events.contains(currentEvent);
            }
        } catch (Exception e) {
            DebugHelper.traceLine("err:" + e.getMessage());
        }
        DebugHelper.assertTrue(context, isEventFound, "LogTopicEvent Error:  TopicID: " + topicJson.get("topic_id") + " TopicEventName:" + topicEventName + " not found");

    }

    /**
     * A duration of exactly 0 is sent without val; the debug block logs two values only when
     * getDensity is nonzero.
     */
    @WorkerThread
    public final void trackMainAppClose(Context context) {
        double timeSpent = AppEvents.getInstance().getLastSessionDuration();
        Double data = timeSpent == 0 ? null : Double.valueOf(timeSpent);
        trackAppEvent(context, "main_app_close", data);
        if (AndroidUtils.isDebuggable(context)) {
            AutopilotDataProvider userProperties = sdk.getUserProperties();
            if (userProperties.getDensity() != 0) {
                Logger.debug("Autopilot-GDPR", "result - " + userProperties.getDensity());
                Logger.debug("Autopilot-GDPR", "country - " + CountryDetector.getInstance().getCountry());
            }
        }
    }

    /**
     * Sends at most one active event per day as recorded in AutopilotPrefs; the flag is set as
     * soon as the event is posted, not after it is built.
     */
    @WorkerThread
    public void activate(Context context, boolean activeByFramework) {
        Logger.debug("Autopilot-Active", activeByFramework ? "active by Framework" : "active by EventManager ");
        if (!AutopilotPrefs.hasLoggedActiveToday(context)) {
            trackAppEvent(context, "active", null);
            AutopilotPrefs.markActiveToday(context);
        }
    }

    /**
     * After main_app_open, TopicManager cleans up its one-day cases when AutopilotPrefs reports no
     * request made today.
     */
    public final void trackAppOpen(Context context) {
        trackAppEvent(context, "main_app_open", null);
        if (AndroidUtils.isDebuggable(context)) {
            AutopilotDataProvider app = sdk.getUserProperties();
            if (app.getDensity() != 0) {
                Logger.debug("Autopilot-GDPR", "result - " + app.getDensity());
                Logger.debug("Autopilot-GDPR", "country - " + CountryDetector.getInstance().getCountry());
            }
        }
        if (!AutopilotPrefs.hasRequestedToday(context)) {
            TopicManager.getInstance().cleanupOneDayCases();
        }
    }

    /**
     * The cached substitute close is queued once and then cleared from prefs, so it does not get
     * queued again on the next init.
     */
    public final void flushPending(final Context context) {
        // 上报上次缓存的伪关闭事件
        JsonObject closeJson = AutopilotPrefs.getCachedFakeMainAppClose(context);
        if (closeJson != null) {
            queue.addEvent(toRecord(closeJson));
            AutopilotPrefs.setFakeMainAppClose(context, (JsonObject) null);
        }
        queue.uploadOnSdkInit();
    }

    /**
     * True when any nonempty string of s1 equals an element of s2; contains compares with equals,
     * so the intern call does not change the result. [banner, one_time] against [one_time,
     * rtot_popup] returns true at the second element.
     */
    public static boolean containsAny(List<String> s1, List<String> s2) {
        for (String s : s1) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            if (s2.contains(s.intern())) {
                return true;
            }
        }
        return false;
    }

    /**
     * For getDensity 2 or getSampleUser true, it clears the local event database and returns null.
     * Otherwise it builds id, name, ts, an optional sid, val and needToFix, and data copied from
     * extra. Members of extra2 are then added at the top level, replacing any of the same name.
     */
    @WorkerThread
    public final JsonObject buildEventPayload(Context context, @NonNull String eventName, Double data, JsonObject extra, JsonObject extra2) {
        AutopilotDataProvider userProperties = sdk.getUserProperties();
        if (userProperties.getDensity() == 2 || userProperties.getSampleUser()) {
            new EventDbHelper(context).clearEvents();
            return null;
        }
        String trimmedName;
        trimmedName = eventName.trim();
        // Any event other than active first triggers the once-a-day active event.
        if (!TextUtils.equals(trimmedName, "active")) {
            activate(context, false);
        }
        boolean isNeedFixState = false;
        // needToFix is set for every user whom AutopilotPrefs does not report as a new initial
        // user.
        if (!AutopilotPrefs.isNewInitialUser(context)) {
            isNeedFixState = true;
        }
        Logger.debug("Autopilot-Event", "isNeedFixState:" + isNeedFixState);
        JsonObject event = new JsonObject();
        event.addProperty("id", UUID.randomUUID().toString());
        event.addProperty("name", trimmedName);
        // The timestamp comes from AutopilotPrefs server time, not the device clock.
        event.addProperty("ts", AutopilotPrefs.getServerTime(context));
        String sid = AppEvents.getInstance().getSessionId();
        if (!TextUtils.isEmpty(sid)) {
            event.addProperty("sid", sid);
        }
        if (data != null) {
            event.addProperty("val", data);
        }
        if (isNeedFixState) {
            event.addProperty("needToFix", true);
        }
        JsonObject eventData = new JsonObject();
        if (extra != null) {
            for (Map.Entry<String, JsonElement> entry : extra.entrySet()) {
                eventData.add(entry.getKey(), entry.getValue());
            }
        }

        event.add("data", eventData);

        if (extra2 != null) {
            for (Map.Entry<String, JsonElement> e : extra2.entrySet()) {
                event.add(e.getKey(), e.getValue());
            }
        }
        return event;
    }

    /**
     * Wraps the JSON with the current user properties into the record type the queue accepts.
     */
    public static Event toRecord(JsonObject jsonObject) {
        return new Event(jsonObject, UserPropertyManager.getInstance().getUserProperties());
    }

    /**
     * Static forwarders called from the anonymous Runnables.
     */
    private static EventManager getQueue(EventReporter reporter) {
        return reporter.queue;
    }

    private static void notifyTrackEventWithData(EventReporter reporter, Context context, String eventName, Double data, JsonObject extra) {
        reporter.trackEventWithData(context, eventName, data, extra);
    }

    private static void notifyTrackTopicEvent(EventReporter reporter, Context context, String topicId, String topicEventName, Double data, String objectId, Map<String, String> params) {
        reporter.trackTopicEvent(context, topicId, topicEventName, data, objectId, params);
    }

    private static void notifyTrackEventWithTopics(EventReporter reporter, Context context, String eventName, Double data, Map<String, JsonObject> topics, JsonObject extra) {
        reporter.trackEventWithTopics(context, eventName, data, topics, extra);
    }

    /**
     * Unless it is the substitute close, an event that RemoteConfig calls a non-topic event is
     * dropped. It is reported only when RemoteConfig does not know it as another app event either.
     */
    public final void trackEventWithData(Context context, @NonNull String eventName, Double data, JsonObject extra) {

        if (!eventName.equals("fake_main_app_close") && RemoteConfig.getInstance().isNotTopicEvent(eventName)) {
            if (RemoteConfig.getInstance().isNotOtherAppEvent(eventName)) {
                DebugHelper.fail(context, "app event:" + eventName + " not found");
            }
            return;
        }
        if (eventName.equals("main_app_close")) {
            //真实的main_app_close到来，清除缓存的伪关闭事件
            AutopilotPrefs.setFakeMainAppClose(context, (JsonObject) null);
        }
        // Passes the topic configs registered for this event name, which may be empty.
        trackEventWithTopics(context, eventName, data, TopicManager.getInstance().getTopicConfigs(eventName), extra);
    }


    /**
     * Collects distinct case ids from the topics and builds one event tagged with them. The
     * substitute close is cached in prefs, and any other event is queued.
     */
    public final void trackEventWithTopics(Context context, @NonNull String eventName, Double data, @NonNull Map<String, JsonObject> topics, JsonObject extra) {
        JsonObject eventAttrs = new JsonObject();
        List<String> cases = new ArrayList<>();
        List<String> tp_types = new ArrayList<>();

        boolean isEventSampled = SampleManager.isEventSampled(context, eventName);

        for (Map.Entry<String, JsonObject> topicEntry : topics.entrySet()) {
            JsonObject topic = topicEntry.getValue();
            String case_id = JsonUtils.getStringField(topic, "case_id");
            String tp_type = JsonUtils.getStringField(topic, "topic_type");
            // When the event is not sampled, topics whose case id is a rule id are left out.
            if (!isEventSampled && TopicUtils.isRuleId(case_id)) {
                continue;
            }
            // Duplicate case ids are kept once, with the first topic's type. Topics A (c1,
            // one_time), B (c1, banner) and C (c2, banner) give cases [c1, c2] and tp_types
            // [one_time, banner].
            if (cases.contains(case_id)) {
                continue;
            }
            if (cases.add(case_id)) {
                tp_types.add(tp_type);
            }
        }
        // An unsampled event left with no cases is dropped; a sampled one is still sent without
        // cases.
        if (cases.size() == 0 && !isEventSampled) {
            Logger.debug("Autopilot-Event", "NoSampleUser does not upload app_event with empty cases");
            return;
        }
        if (cases.size() > 0) {
            eventAttrs.add("cases", JsonUtils.toJsonArray(cases));
        }
        // tp_types is attached only when at least one collected type is one_time or rtot_popup.
        if (tp_types.size() > 0 && containsAny(tp_types, Arrays.asList("one_time", "rtot_popup"))) {
            eventAttrs.add("tp_types", JsonUtils.toJsonArray(tp_types));
        }
        if (eventName.equals("fake_main_app_close")) {
            //有限自动补充main_app_close事件，并更新时长
            JsonObject event = buildEventPayload(context, "main_app_close", data, eventAttrs, extra);
            // The built close replaces any earlier cached one; a null from buildEventPayload
            // clears the cache.
            AutopilotPrefs.setFakeMainAppClose(context, event);
        } else {
            JsonObject event = buildEventPayload(context, eventName, data, eventAttrs, extra);
            if (event != null) {
                queue.addEvent(toRecord(event));
            }
        }
    }


    /**
     * Holds the shared instance, created when this class is first loaded, which happens on the
     * first getInstance call.
     */
    public static class SingletonHolder {
        public static final EventReporter instance = new EventReporter();
        public static EventReporter get() {
            return instance; 
        }
    }
}
