/*
 * Queues analytics events in a local store and uploads them in batches. Adding events and every
 * scheduled upload pass run as messages on one background HandlerThread, so store inserts, counts
 * and batch building happen one at a time in posting order. Batches hold up to 20 events that
 * share the same user properties. While its POST runs through a TaskDispatcher, each batch is kept
 * in an in-flight list, and it is deleted from the store when the server reports success. A
 * separate pass re-stamps stored events with the server time offset, remaps their case ids,
 * deletes events that pass no sampling or case check and uploads the rest.
 */
package app.autopilot.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.autopilot.sample.SampleManager;
import app.autopilot.userdata.AutopilotDataProvider;
import app.autopilot.userdata.UserPropertyManager;
import app.event.model.Event;
import app.event.model.EventDbHelper;
import app.http.request.connection.HttpConnection;
import app.http.request2.HttpRequest2;
import app.task2.TaskDispatcher;
import app.topic.resource.AndroidUtils;
import app.topic.resource.AutopilotPrefs;
import app.topic.resource.DebugHelper;
import app.etl.params.AdError;
import app.etl.params.Logger;
import app.topic.resource.TopicUtils;

public class EventManager {

    /**
     * Sets up the store, an upload executor sized to the CPU count and the worker thread; the
     * store is initialized last, after the handler and the receiver exist.
     */
    public EventManager(Context context, UserPropertyManager configProvider) {
        this.context = context.getApplicationContext();
        this.configProvider = configProvider;

        this.eventStore = new EventDbHelper(this.context);
        this.executor = new TaskDispatcher(Runtime.getRuntime().availableProcessors());

        // The thread is started before its looper is taken, since getLooper waits for a running
        // thread; every message for this manager is then handled on that one thread.
        HandlerThread autopilotUploadThread = new HandlerThread("AutopilotUploadThread");
        autopilotUploadThread.start();
        handler = new Handler(autopilotUploadThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ADD_EVENT:
                        final Event event = (Event) msg.obj;
                        JsonObject json = event.json;

                        String uploadReason = null;
                        // Object events never count as one-time, so they never trigger the delayed
                        // one-time upload.
                        if (!event.objectEvent && isOneTimeEvent(json)) {
                            uploadReason = EVENT_ONETIME;
                        }

                        if (AndroidUtils.isDebuggable(EventManager.this.context)) {
                            String userPropJson = "";
                            if (event.userProperty != null) {
                                userPropJson = JsonUtils.prettyPrintJson(event.userProperty.toString());
                            }
                            Logger.debug("Autopilot-Event", "Insert a event into DB: " + JsonUtils.toDebugString(json) + " \nUser Property: " + userPropJson);
                        }
                        eventStore.insert(event);

                        // Reaching 20 with the false count replaces a one-time reason with
                        // storage_20, so the upload is posted at once instead of after the 200 ms
                        // delay; for example, a one-time event that brings that count to 20
                        // uploads under storage_20.
                        if (eventStore.getCount(false) >= MAX_DB_CACHE_COUNT) {
                            uploadReason = EVENT_STORAGE + MAX_DB_CACHE_COUNT;
                        }
                        if (!TextUtils.isEmpty(uploadReason)) {
                            scheduleUpload(uploadReason);
                        }

                        // The true count is checked on its own; reaching 20 there starts the
                        // upload-all pass, which reads and uploads the one-time side.
                        int cachedCount = eventStore.getCount(true);
                        String mergeReason = null;
                        if (cachedCount >= MAX_DB_CACHE_COUNT) {
                            mergeReason = EVENT_STORAGE + MAX_DB_CACHE_COUNT;
                        }
                        if (!TextUtils.isEmpty(mergeReason)) {
                            scheduleUploadAll(mergeReason);
                        }
                        break;
                    case MSG_UPLOAD_ALL:
                        String uploadAllReason = (String) msg.obj;

                        // The in-flight one-time list is handed to the store query, and the
                        // resulting events are uploaded as one-time.
                        List<Event> pendingEvents = eventStore.getNormalEvents(oneTimeEvents, true);
                        dispatchUpload(pendingEvents, uploadAllReason, true);
                        uploadStoredEvents(uploadAllReason, true);
                        break;
                    case MSG_UPLOAD_SCHEDULE:
                    case MSG_UPLOAD_SCHEDULE_IMPL:
                        // The immediate and the delayed schedule messages run the same normal
                        // upload, followed by the stored-event pass for the normal side.
                        List<Event> list = normalEvents;
                        list = eventStore.getNormalEvents(list, false);
                        dispatchUpload(list, (String) msg.obj, false);
                        uploadStoredEvents((String) msg.obj, false);
                        break;
                    case MSG_UPLOAD_STORED:
                        // Runs the stored-event pass for the normal side, then for the one-time
                        // side.
                        uploadStoredEvents((String) msg.obj, false);
                        uploadStoredEvents((String) msg.obj, true);
                        break;
                    default:
                        break;
                }

                return false;
            }
        });

        // The receiver is registered only while isNewInitialUser is false, the same state in which
        // uploadStoredEvents returns early; the broadcast then posts a stored-event pass.
        if (!AutopilotPrefs.isNewInitialUser(this.context)) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (TextUtils.equals("net.vallara.autopilot.USER_INIT_COMPLETE", intent.getAction())) {
                        handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_STORED, "initial_completed"));
                        // Unregistering inside onReceive means only the first matching broadcast
                        // posts the pass.
                        context.unregisterReceiver(this);
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("net.vallara.autopilot.USER_INIT_COMPLETE");
            // With a broadcast permission given, the system delivers only broadcasts whose sender
            // holds that permission.
            this.context.registerReceiver(receiver, intentFilter, AndroidUtils.getBroadcastPermission(this.context), null);
        }

        this.eventStore.initialize();
    }

    public final UserPropertyManager configProvider;

    public Context context;

    public TaskDispatcher executor;

    public EventDbHelper eventStore;

    public Handler handler;

    /**
     * Events of in-flight normal uploads; a copy-on-write list, so anything iterating it is not
     * disturbed by adds and removes made elsewhere.
     */
    public List<Event> normalEvents = new CopyOnWriteArrayList<>();

    /**
     * Events of in-flight one-time uploads, kept the same way as normalEvents.
     */
    public List<Event> oneTimeEvents = new CopyOnWriteArrayList<>();

    private static final String EVENT_ONETIME = "one_time";

    private static final String EVENT_STORAGE = "storage_";

    /**
     * Each POST carries at most this many events.
     */
    private static final int MAX_BATCH_SIZE = 20;

    /**
     * Store count at which adding an event forces an upload, with the reason storage_20.
     */
    private static final int MAX_DB_CACHE_COUNT = 20;

    /**
     * Codes 2 and 4 run the same pass, but only 4 is sent delayed and cancelled when another
     * upload is scheduled.
     */
    private static final int MSG_ADD_EVENT = 1;

    private static final int MSG_UPLOAD_ALL = 5;

    private static final int MSG_UPLOAD_SCHEDULE = 2;

    private static final int MSG_UPLOAD_SCHEDULE_IMPL = 4;

    private static final int MSG_UPLOAD_STORED = 3;

    public void uploadOnSdkInit() {
        scheduleUpload("sdk_init");
    }

    public void addEvent(Event event) {
        handler.sendMessage(handler.obtainMessage(MSG_ADD_EVENT, event));
    }

    public void uploadOnEnterBackground() {
        scheduleUpload("enter_bg");
    }

    public void uploadOnSessionEnd() {
        scheduleUpload("session_end");
    }

    public void uploadAllOnEnterBackground() {
        scheduleUploadAll("enter_bg");
    }

    /**
     * Marks events as in flight on the side chosen by oneTime; removePending undoes it from the
     * response callbacks.
     */
    public final void addToQueue(List<Event> events, boolean oneTime) {
        List<Event> queue;
        if (oneTime) {
            queue = oneTimeEvents;
        } else {
            queue = normalEvents;
        }
        queue.addAll(events);
    }

    @WorkerThread
    public final void dispatchUpload(List<Event> events, String uploadReason, boolean isOneTime) {
        if (events.size() == 0) {
            return;
        }

        UserPropertyManager configProvider = this.configProvider;
        AutopilotDataProvider userPropertyProvider = configProvider.getUserProperties();
        // Uploads go ahead only with GDPR consent granted (1) and for users who did not come from an
        // app version without autopilot; any other state drops this pass and leaves events in the
        // store.
        if (userPropertyProvider.getDensity() != 1 || Boolean.TRUE.equals(userPropertyProvider.getSampleUser())) {
            return;
        }

        String uploadUrl;
        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        // One-time batches go to the objects submit URL, others to the normal submit URL, both
        // read from RemoteConfig.
        if (isOneTime) {
            uploadUrl = remoteConfig.getObjectsSubmitUrl();
        } else {
            uploadUrl = remoteConfig.getSubmitUrl();
        }
        DebugHelper.logElapsed("Upload event url:" + uploadUrl);

        if (TextUtils.isEmpty(uploadUrl)) {
            DebugHelper.traceLine("getRemoteUploadUrl is Empty:" + uploadUrl);
            return;
        }

        // Batches hold at most MAX_BATCH_SIZE events that share the same user properties
        List<Event> subList = new ArrayList<>();
        AutopilotDataProvider currentProvider = null;
        // A batch closes when a non-null provider differs from the current one or when it reaches
        // 20 events; events with a null provider join the open batch. Example: A(p1), B(p1),
        // C(p2), D(null) give batches [A,B] with p1 and [C,D] with p2.
        for (Event event : events) {
            if (currentProvider != null) {
                AutopilotDataProvider eventProvider = event.userProperty;
                if (eventProvider != null && !currentProvider.equals(eventProvider)) {
                    uploadBatch(uploadUrl, currentProvider, subList, uploadReason, isOneTime);
                    subList = new ArrayList<>();
                    subList.add(event);
                    currentProvider = event.userProperty;
                    continue;
                }
            }

            // A batch with no provider yet takes this event's, which may itself be null;
            // uploadBatch then falls back to the current user properties.
            if (currentProvider == null) {
                currentProvider = event.userProperty;
            }

            subList.add(event);
            if (subList.size() >= MAX_BATCH_SIZE) {
                uploadBatch(uploadUrl, currentProvider, subList, uploadReason, isOneTime);
                subList = new ArrayList<>();
                // Clearing the provider after a full batch lets the next event's provider start a
                // fresh comparison.
                currentProvider = null;
            }
        }

        if (subList.size() > 0) {
            uploadBatch(uploadUrl, currentProvider, subList, uploadReason, isOneTime);
        }
    }

    /**
     * True when data has tp_type one_time with a ca_id that is non-empty and not excluded, or when
     * the parallel arrays tp_types and cases hold one_time and a usable case id at the same index.
     * Example: tp_types [x, one_time] with cases [c1, c2] is one-time if c2 is not excluded.
     */
    public final boolean isOneTimeEvent(@NonNull JsonObject json) {
        JsonObject data = JsonUtils.getJsonObjectField(json, "data");
        String tpType = JsonUtils.getStringField(data, "tp_type");
        String caseId = JsonUtils.getStringField(data, "ca_id");

        JsonArray caseIds = JsonUtils.getJsonArrayField(data, "cases");
        JsonArray tpTypes = JsonUtils.getJsonArrayField(data, "tp_types");

        if (EVENT_ONETIME.equals(tpType) && !TextUtils.isEmpty(caseId) && !TopicUtils.isCaseExcluded(caseId)) {
            return true;
        }
        if (tpTypes != null && caseIds != null) {
            for (int i = 0; i < tpTypes.size(); i++) {
                String type = JsonUtils.getStringAt(tpTypes, i);
                if (EVENT_ONETIME.equals(type)) {
                    String id = JsonUtils.getStringAt(caseIds, i);
                    if (!TextUtils.isEmpty(id) && !TopicUtils.isCaseExcluded(id)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Sorts events into easyCases, kept for upload, and complexCases, which uploadStoredEvents
     * deletes; an event with no data object goes into neither list.
     */
    public final void partitionEvents(List<Event> src, List<Event> easyCases, List<Event> complexCases) {
        for (Event event : src) {
            JsonObject eventJson = event.json;
            JsonObject data = eventJson.getAsJsonObject("data");
            if (data == null) {
                continue;
            }

            // Topic events (topic_id with case_id) and tp events (tp_id with ca_id) are easy when
            // their name is sampled for that id or when their case id is non-empty and not
            // excluded.
            if (data.has("topic_id")) {
                String topicId = JsonUtils.getStringField(data, "topic_id");
                String eventName = getEventName(event);
                if (SampleManager.isTopicEventSampled(context, topicId, eventName)) {
                    easyCases.add(event);
                    continue;
                }

                String caseId = JsonUtils.getStringField(data, "case_id");
                if (!TextUtils.isEmpty(caseId) && !TopicUtils.isCaseExcluded(caseId)) {
                    easyCases.add(event);
                    continue;
                }
            } else if (data.has("tp_id")) {
                String tpId = JsonUtils.getStringField(data, "tp_id");
                String eventName = getEventName(event);
                if (SampleManager.isTopicEventSampled(context, tpId, eventName)) {
                    easyCases.add(event);
                    continue;
                }

                String caseId = JsonUtils.getStringField(data, "ca_id");
                if (!TextUtils.isEmpty(caseId) && !TopicUtils.isCaseExcluded(caseId)) {
                    easyCases.add(event);
                    continue;
                }
            } else {
                // Any other event is easy when its name is sampled, or when some of its cases
                // survive the filtering below.
                String eventName = getEventName(event);
                if (SampleManager.isEventSampled(context, eventName)) {
                    easyCases.add(event);
                    continue;
                }

                if (data.has("cases")) {
                    JsonArray arr = data.getAsJsonArray("cases");
                    // Empty or excluded case ids are removed from the event's own cases array, so
                    // the uploaded json carries only usable ids; an event left with none falls
                    // through to complexCases.
                    Iterator<JsonElement> iterator = arr.iterator();
                    while (iterator.hasNext()) {
                        JsonElement ele = iterator.next();
                        String caseId = ele.getAsString();
                        if (!TextUtils.isEmpty(caseId) && !TopicUtils.isCaseExcluded(caseId)) {
                        } else {
                            iterator.remove();
                        }
                    }

                    if (arr.size() > 0) {
                        easyCases.add(event);
                        continue;
                    }
                }
            }

            complexCases.add(event);
        }
    }

    /**
     * removeAll drops every entry equal to one of the given events.
     */
    public final void removePending(boolean isOneTime, List<Event> events) {
        List<Event> pending;
        if (isOneTime) {
            pending = oneTimeEvents;
        } else {
            pending = normalEvents;
        }
        pending.removeAll(events);
    }

    /**
     * Replaces case ids with their value mapped by RemoteConfig: in the cases array if there is
     * one, otherwise in case_id, otherwise in ca_id; ids whose mapping is empty stay as they are.
     */
    public final void resolveCaseIds(JsonObject json) {
        JsonObject jsonData = json.getAsJsonObject("data");
        if (jsonData != null) {
            if (jsonData.has("cases")) {
                JsonArray casesArray = jsonData.getAsJsonArray("cases");
                for (int i = 0; i < casesArray.size(); i++) {
                    JsonElement element = casesArray.get(i);
                    String caseId = element.getAsString();
                    String topicId = RemoteConfig.getInstance().getMappedCaseId(caseId);
                    if (!TextUtils.isEmpty(topicId)) {
                        element = new JsonPrimitive(topicId);
                        casesArray.set(i, element);
                    }
                }
            } else {
                String topicId = null;
                if (jsonData.has("case_id")) {
                    String caseId = jsonData.get("case_id").getAsString();
                    topicId = RemoteConfig.getInstance().getMappedCaseId(caseId);
                    if (!TextUtils.isEmpty(topicId)) {
                        jsonData.addProperty("case_id", topicId);
                    }
                } else if (jsonData.has("ca_id")) {
                    String caseId = jsonData.get("ca_id").getAsString();
                    topicId = RemoteConfig.getInstance().getMappedCaseId(caseId);
                    if (!TextUtils.isEmpty(topicId)) {
                        jsonData.addProperty("ca_id", topicId);
                    }
                }
            }
        }
    }

    @NonNull
    public static String getEventName(Event event) {
        return JsonUtils.getStringField(event.json, "name");
    }

    /**
     * Removing the delayed message first collapses bursts: each one-time reason restarts the 200
     * ms wait, so events added 50 ms apart give one upload 200 ms after the last. Any other reason
     * is posted at once and also cancels a waiting delayed pass.
     */
    public final void scheduleUpload(String uploadReason) {
        handler.removeMessages(MSG_UPLOAD_SCHEDULE_IMPL);
        boolean delay = uploadReason.equals(EVENT_ONETIME);
        if (!delay) {
            handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_SCHEDULE, uploadReason));
        } else {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_UPLOAD_SCHEDULE_IMPL, uploadReason), 200);
        }
    }

    /**
     * Upload-all messages are never removed or delayed, so each request runs its own pass.
     */
    public final void scheduleUploadAll(String mergeReason) {
        handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_ALL, mergeReason));
    }

    @WorkerThread
    public final void uploadBatch(final String uploadUrl, AutopilotDataProvider userPropertyProvider, List<Event> events, String uploadReason, final boolean isOneTime) {
        JsonArray jsonEvents = new JsonArray();
        if (userPropertyProvider == null) {
            userPropertyProvider = configProvider.getUserProperties();
        }

        JsonObject jsonObj = JsonUtils.buildRequestBody(context, configProvider.getUserProperties(), userPropertyProvider, userPropertyProvider.getUserProperties().getProperties());

        for (Event event : events) {
            try {
                JsonObject eventJson = event.json;
                // This writes cid into the event's own json object, so it stays on the event
                // afterwards.
                eventJson.addProperty("cid", event.eventId);
                jsonEvents.add(eventJson);
            } catch (Throwable ignored) {
            }
        }

        JsonObject requestMeta = new JsonObject();
        requestMeta.addProperty("request_reason", uploadReason);
        requestMeta.addProperty("request_event_count", events.size());

        jsonObj.add("req_meta", requestMeta);
        jsonObj.add("events", jsonEvents);

        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Events are marked in flight before submit; both callbacks clear them, whatever the
        // outcome.
        addToQueue(events, isOneTime);

        if (DebugHelper.verboseEnabled) {
            DebugHelper.traceLine("EventMgr.upload Json:" + JsonUtils.prettyPrintJson(jsonObj.toString()));
        }
        if (jsonData != null) {
            Logger.debug("Autopilot-Submit", "request - " + JsonUtils.prettyPrintJson(jsonData.toString()));
        }

        HttpRequest2 request = new HttpRequest2(context, uploadUrl, HttpConnection.HttpMethod.POST, jsonData);
        request.setResponseListener(new HttpRequest2.ResponseListener() {
            @Override
            public void onFailure(AdError error) {
                // A failure whose code lies strictly between 200 and 300 still deletes the batch
                // from the store; any other failure keeps it stored.
                if (error.getCode() > 200 && error.getCode() < 300) {
                    eventStore.delete(events, isOneTime);
                }

                removePending(isOneTime, events);

                DebugHelper.traceLine("EventMgr.onConnectionFailed:" + error);
                Logger.debug("Autopilot-Submit", "failed - " + error);
            }

            @Override
            public void onSuccess(JsonObject jsonData) {
                DebugHelper.logElapsed("EventMgr.uploadEvents onConnectionSuccess!");
                if (DebugHelper.verboseEnabled) {
                    DebugHelper.traceLine("uploadEvents bodyJson:" + JsonUtils.toDebugString(jsonData));
                }

                String code = null;
                if (jsonData.has("meta") && jsonData.getAsJsonObject("meta").has("code")) {
                    code = jsonData.getAsJsonObject("meta").get("code").getAsString();
                }
                // Only a meta.code of 200 in the body deletes the batch; with any other answer the
                // events stay stored but are no longer counted as in flight.
                if (!TextUtils.isEmpty(code) && TextUtils.equals("200", code)) {
                    eventStore.delete(events, isOneTime);
                }

                removePending(isOneTime, events);

                if (Logger.isEnabled()) {
                    for (Event event : events) {
                        Logger.debug("Autopilot-Submit", "success - " + event.json.toString());
                    }
                }
            }
        });

        this.executor.submit(request);
    }

    @WorkerThread
    public final void uploadStoredEvents(String uploadReason, boolean isOneTime) {
        if (!AutopilotPrefs.isNewInitialUser(context)) {
            return;
        }

        List<Event> events = eventStore.getEventsToFix(isOneTime ? oneTimeEvents : normalEvents, isOneTime);
        int size = events.size();
        if (size == 0) {
            return;
        }

        DebugHelper.traceLine("start fixNeedFixEventsAndUpload");
        for (Event event : events) {
            long ts = event.timestamp;
            // Example: a stored timestamp of 1000000 with an offset of 5000 is sent as ts 995000.
            ts = ts - AutopilotPrefs.getServerTimeOffset(context);
            event.json.addProperty("ts", ts);
            // Case ids are remapped before partitioning, so the exclusion checks see the mapped
            // ids.
            resolveCaseIds(event.json);
        }
        List<Event> easyCases = new ArrayList<>();
        List<Event> complexCases = new ArrayList<>();
        partitionEvents(events, easyCases, complexCases);
        DebugHelper.logElapsed("fix finished dispatchUpload");

        // Kept events are written back before the upload, so the store holds the fixed ts and case
        // ids even if the request fails.
        eventStore.delete(complexCases, isOneTime);
        eventStore.update(easyCases, isOneTime);
        dispatchUpload(easyCases, uploadReason, isOneTime);
    }
}
