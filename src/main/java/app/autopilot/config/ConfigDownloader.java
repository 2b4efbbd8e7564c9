/*
 * Runs one remote config download at a time for a set of topic rules and reports the outcome to a
 * listener. submit either starts a request or parks it in a single pending slot. startRequest
 * builds a DownloadRequest from the task and posts it to a Handler on the given Looper, which runs
 * download. download builds the JSON body with buildTopicPayload, POSTs it, and routes the reply
 * to notifySuccess or notifyFailure. Those run on TaskExecutor's serial queue, clear the busy
 * state, then start the pending task. release cancels the running fetch and drops the pending one.
 */
package app.autopilot.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import net.vallara.autopilot.utils.WarningAlertActivity;

import org.json.JSONObject;

import app.topic.rules.TopicRule;
import app.autopilot.userdata.AutopilotDataProvider;
import app.autopilot.userdata.UserProperties;
import app.autopilot.userdata.UserPropertyManager;
import app.http.request.connection.HttpConnection;
import app.http.request2.HttpRequest2;
import app.topic.resource.AndroidUtils;
import app.topic.resource.AutopilotPrefs;
import app.topic.resource.DebugHelper;
import app.etl.params.AdError;
import app.etl.params.Logger;

public class ConfigDownloader {
    private Context appContext;
    private Handler handler;
    /**
     * Holds at most one waiting task. A submit while busy overwrites it, so only the newest
     * waiting task ever runs.
     */
    private DownloadTask pending;
    private UserPropertyManager cacheHolder;

    /**
     * True from startRequest until resetState. It decides both whether submit parks a task and
     * whether completion callbacks reach the listener.
     */
    private boolean downloading = false;
    private DownloadRequest current;
    /**
     * The running HTTP request, kept so message 2 can cancel it. It is replaced on each download
     * and not cleared afterwards.
     */
    private HttpRequest2 fetchTask = null;

    public ConfigDownloader(Context context, Looper looper) {
        appContext = context.getApplicationContext();
        cacheHolder = UserPropertyManager.getInstance();
        // Download and cancel both run on the looper's thread, so a cancel is handled in order
        // with the downloads queued before it.
        handler = new Handler(looper, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 1: run a queued download, 2: cancel the running fetch
                switch(msg.what) {
                    case 1: {
                        final DownloadRequest request = (DownloadRequest) msg.obj;
                        download(request);
                    }
                    break;
                    case 2: {
                        if(fetchTask != null) {
                            fetchTask.cancel();
                        }
                    }
                    break;
                }
                return false;
            }
        });
    }

    /**
     * Sorts each rule's topic into lan_topics when isSpLanEnabled is true, otherwise into
     * capacity, and maps each topic with a non-empty case id into scene. Example: A (not SpLan,
     * case "c1") and B (SpLan, no case) give capacity [A], lan_topics [B], scene {A: "c1"}. The
     * user fields are then added to the body from JsonUtils.buildRequestBody.
     */
    private JsonObject buildTopicPayload(Map<String, TopicRule> requests, JsonObject liveTopics) {
        JsonArray capacity = new JsonArray();
        JsonObject scene = new JsonObject();
        JsonArray lanTopics = new JsonArray();
        for (TopicRule request : requests.values()) {
            String topic = request.getTopicId();
            String xCase = request.getCaseId();

            if (request.isSpLanEnabled()) {
                lanTopics.add(topic);
            } else {
                capacity.add(topic);
            }

            if (!TextUtils.isEmpty(xCase)) {
                scene.addProperty(topic, xCase);
            }
        }

        // Every rule lands in one of the two arrays, so both are empty only when the map is empty.
        // The null return makes download report success with no body.
        if (capacity.size() <= 0 && lanTopics.size() <= 0) {
            return null;
        }

        // This local shadows the field of the same name. From here on, cacheHolder means the
        // provider returned by getUserProperties.
        AutopilotDataProvider cacheHolder = this.cacheHolder.getUserProperties();
        JsonObject userProperty = JsonUtils.buildRequestBody(appContext, cacheHolder, cacheHolder, liveTopics);
        userProperty.addProperty("json_id", cacheHolder.getLanguage());
        userProperty.addProperty("is_install_day", AutopilotPrefs.isInstalledToday(appContext));
        userProperty.addProperty("ap_segment", cacheHolder.getSdkVersion());

        boolean isGdprIssue = cacheHolder.isRooted();
        // gdpr_once_declined is sent only when isRooted returns true. A false value is left out of
        // the body.
        if (isGdprIssue) {
            userProperty.addProperty("gdpr_once_declined", isGdprIssue);
        }

        // capacity and lan_topics are omitted when empty, while scene is always sent, possibly as
        // {}.
        if(capacity.size() > 0) {
            userProperty.add("capacity", capacity);
        }

        userProperty.add("scene", scene);

        if (lanTopics.size() > 0) {
            userProperty.add("lan_topics", lanTopics);
        }

        return userProperty;
    }

    /**
     * Does nothing when idle. The cancel goes through the handler, but the state is reset at once.
     * A result already posted for the cancelled request then finds downloading false and skips its
     * listener.
     */
    public void release() {
        if(downloading) {
            handler.sendEmptyMessage(2);
            resetState();
            pending = null;
        }
    }

    /**
     * Hands the request to the looper thread as message 1, so download runs there, not on the
     * caller's thread.
     */
    private void enqueue(final DownloadRequest request) {
        DebugHelper.startTiming("Prepare to Download ---------------------- >>>>>>>>>>>>>>");
        Message msg = handler.obtainMessage(1);
        msg.obj = request;
        handler.sendMessage(msg);
    }

    /**
     * The listener fires only while downloading is still true, and json may be null when no topics
     * were requested. startPending runs either way, so a task parked during the request starts
     * next.
     */
    private void notifySuccess(final DownloadRequest request, final JsonObject json) {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                if(downloading) {
                    ProgressListener callback = request.placement;
                    if(callback != null) {
                        callback.onComplete(json, request.initiativeRequests, request.adPool);
                    }
                    resetState();
                }

                startPending();
            }
        });
    }

    /**
     * Same flow as notifySuccess, passing the AdError and data provider to onFailure.
     */
    private void notifyFailure(final DownloadRequest request, final AdError error) {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                if(downloading) {
                    ProgressListener callback = request.placement;
                    if(callback != null) {
                        callback.onFailure(error, request.adPool);
                    }
                    resetState();
                }

                startPending();
            }
        });
    }

    private void setPending(DownloadTask task) {
        this.pending = task;
    }

    /**
     * Always logs the message. The alert screen opens only in debuggable builds, and a null
     * message becomes an empty string for both.
     */
    private void showWarning(String message) {
        if (message == null) {
            message = "";
        }
        Logger.warn("Autopilot-Warning", message);
        if (AndroidUtils.isDebuggable(appContext)) {
            WarningAlertActivity.start(appContext, message);
        }
    }

    /**
     * Empties the slot before submitting the task. With downloading already reset by the caller,
     * submit starts it right away.
     */
    private void startPending() {
        if(pending == null) {
            return;
        }

        DownloadTask next = pending;
        pending = null;
        submit(next);
    }

    /**
     * Outcomes: an empty URL fails with code 0, and no topics succeeds with a null JSON. An
     * exception while building the body fails with -1. Otherwise the POST reply decides the
     * result.
     */
    @WorkerThread
    private void download(final DownloadRequest request) {
        DebugHelper.traceLine("SafeBox Log:" + System.currentTimeMillis());
        String url = request.url;
        DebugHelper.logElapsed("downloadConfig url:" + url);

        if(TextUtils.isEmpty(url)) {
            DebugHelper.traceLine("getRemoteDownloadUrl is Empty:" + url);
            notifyFailure(request, new AdError(0, "RemoteDownloadUrl is Empty"));
            return;
        }

        JSONObject payload;
        try {

            // Live topics are the data provider's current user properties, read at download time.
            JsonElement requestJson = buildTopicPayload(request.initiativeRequests, request.adPool.getUserProperties().getProperties());
            if (requestJson == null) {
                notifySuccess(request, null);
                return;
            }
            // The Gson tree is serialized and parsed again into an org.json JSONObject, the type
            // passed to HttpRequest2. A parse error lands in the catch below.
            payload = new JSONObject(requestJson.toString());
        } catch (Exception e) {
            DebugHelper.traceLine("ConfigMgr.err:" + e.getMessage());
            notifyFailure(request, new AdError(-1, "createServerApiRequestJson err:" + e.getMessage()));
            return;
        }

        if (DebugHelper.verboseEnabled) {
            DebugHelper.traceLine("DownloadConfig request Json:" + JsonUtils.toPrettyString(payload));
        }

        DebugHelper.traceLine("PrefsUtils.isOldUser():" + AutopilotPrefs.isNewInitialUser(appContext) + " PrefsUtils.hasGotDataFromServerCount():" + AutopilotPrefs.getHasConnectedToServerCount(appContext));

        Logger.debug("Autopilot-Fetch-Request", "Request - " + url + "\n" + JsonUtils.prettyPrintJson(payload.toString()));

        // Kept in fetchTask so a later release can cancel it through message 2.
        fetchTask = new HttpRequest2(appContext, url, HttpConnection.HttpMethod.POST, payload);
        fetchTask.setResponseListener(new HttpRequest2.ResponseListener() {
            @Override
            public void onSuccess(JsonObject bodyJson) {
                Logger.debug("Autopilot-Fetch-Response", "Success\n" + JsonUtils.prettyPrintJson(bodyJson.toString()));

                DebugHelper.logElapsed("Download task onConnectionSuccess!");

                try {
                    if (DebugHelper.verboseEnabled) {
                        DebugHelper.traceLine("Download task bodyJson:" + JsonUtils.toDebugString(bodyJson));
                    }

                    // Only the data object goes to the listener. The server-contact count in prefs
                    // is incremented before the listener sees it.
                    JsonObject data = bodyJson.getAsJsonObject("data");
                    if (data != null) {
                        AutopilotPrefs.incrementHasConnectedToServerCount(appContext);
                        DebugHelper.traceLine("SafeBox Log:" + System.currentTimeMillis());
                        notifySuccess(request, data);
                    } else {
                        notifyFailure(request, new AdError(-1, "Response body has no data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(AdError result) {
                Logger.debug("Autopilot-Fetch-Response", "Failed - " + result);

                // A meta code of 409 shows the server's error message as a warning. The failure is
                // reported to the listener in every case.
                Map<String, Object> extras = result.getExtras();
                if (extras != null) {
                    if (extras.containsKey("meta_code")) {
                        if ((int) extras.get("meta_code") == 409) {
                            String errorMessage = (String) extras.get("error_message");
                            showWarning(errorMessage);
                        }
                    }
                }

                notifyFailure(request, result);
            }
        });
        fetchTask.start();
    }

    /**
     * While a download runs, the task waits in the single pending slot and replaces any earlier
     * one. Otherwise it starts now.
     */
    public void submit(DownloadTask task) {
        DebugHelper.traceLine("SafeBox Log:" + System.currentTimeMillis());
        if(downloading){
            setPending(task);
        }else{
            startRequest(task);
        }
    }

    private void resetState() {
        downloading = false;
        current = null;
    }

    /**
     * The DownloadRequest is built here. So filterTopics, getDataProvider and getRequestUrl are
     * read when the download starts, not when the task is submitted.
     */
    private void startRequest(final DownloadTask task) {
        downloading = true;
        current = task.build();
        enqueue(current);
    }

    /**
     * Inputs for one download. placement is the listener told of the result and may be null.
     */
    public static class DownloadRequest {
        final String url;
        final Map<String, TopicRule> initiativeRequests;
        final AutopilotDataProvider adPool;
        final ProgressListener placement;

        public DownloadRequest(Map<String, TopicRule> initiativeRequests, AutopilotDataProvider adPool, ProgressListener placement, String url) {
            this.initiativeRequests = initiativeRequests;
            this.adPool = adPool;
            this.placement = placement;

            this.url = url;
        }
    }

    /**
     * Called on TaskExecutor's serial queue. root is null when no topics needed fetching.
     */
    public interface ProgressListener {
        void onComplete(final JsonObject root, Map<String, TopicRule> topicRules, AutopilotDataProvider dataProvider);
        void onFailure(AdError result, AutopilotDataProvider dataProvider);
    }

    /**
     * Holds the source and request, and builds the DownloadRequest only when the download starts.
     */
    public static class DownloadTask {
        private final ConfigSource source;
        private final ProgressListener callback;
        private final RefreshConfigRequest request;

        public DownloadTask(ConfigSource source, RefreshConfigRequest request, ProgressListener callback) {
            this.source = source;
            this.request = request;
            this.callback = callback;
        }

        public DownloadRequest build() {
            return new DownloadRequest(source.filterTopics(request), source.getDataProvider(), callback, source.getRequestUrl());
        }
    }

    /**
     * Supplies the URL, the data provider and the topic rules. filterTopics decides which rules go
     * into the request body.
     */
    public interface ConfigSource {
        String getRequestUrl();
        AutopilotDataProvider getDataProvider();
        Map<String, TopicRule> filterTopics(RefreshConfigRequest request);
    }
}
