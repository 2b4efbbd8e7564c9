/*
 * Reports push-notification state to a backend and logs push show and click analytics. A stored
 * token plus remote config gate reportAll, which sends a settings request built from the remote
 * push strategy and then queues an engagement request carrying the token and device and network
 * details. Request bodies are cached in fields, refreshed on each build and serialized with Gson.
 * Engagement requests go through a queue on a single-thread executor: one task runs at a time and
 * its callback polls the next, so each request waits for the previous reply.
 */
package app.push;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import app.analytics.event.Analytics;
import app.game.api.ApiManager;
import app.net.callable.Callback;
import app.pet.config.DeviceUtil;
import app.pet.config.Hashes;
import ads.config.NetworkUtils;
import app.pet.config.RemoteConfig;
import app.log.CrashReporter;
import app.util.AppPreferences;
import app.remoteconfig.RemoteConfigAccess;

import com.google.gson.Gson;
import com.tormerio.app.framework.HSApplication;
import com.cyvovia.normetec.common.http.api.bean.PushCommonResponsesBean;
import com.cyvovia.normetec.common.http.api.requestbody.PushOpenRequestBody;
import com.cyvovia.normetec.common.http.api.requestbody.PushSettingRequestBody;
import com.cyvovia.normetec.common.http.api.requestbody.UserEngagementRequestBody;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class PushManager {
    /**
     * Request bodies are created lazily and reused, so fields set in an earlier build persist into
     * later ones unless overwritten.
     */
    public PushSettingRequestBody settingRequest;
    public UserEngagementRequestBody engagementRequest;
    public PushOpenRequestBody openRequest;

    /**
     * Tasks waiting for their turn; dispatchNext takes them in FIFO order.
     */
    public LinkedBlockingQueue<BasePushTask> pendingTasks = new LinkedBlockingQueue<>();
    /**
     * One worker thread, so task run methods never overlap.
     */
    public ExecutorService executor;
    /**
     * Task last taken from the queue; null means nothing is in flight and enqueue must start
     * dispatch itself.
     */
    public BasePushTask currentTask;
    /**
     * Starts at 1; getAndIncrement gives each enqueued task a distinct id.
     */
    public final AtomicInteger taskIdCounter = new AtomicInteger(1);

    public PushManager() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * The instance is created when the JVM initializes this holder class, which happens once, on
     * the first getInstance call.
     */
    public static class SingletonHolder {
        public static final PushManager instance = new PushManager();

        public static PushManager getInstance() {
            return instance;
        }
    }

    public static PushManager getManager() {
        return PushManager.SingletonHolder.getInstance();
    }

    /**
     * Start-up: reports the token saved by an earlier launch, under the conditions of reportAll.
     */
    public static void init(Application application) {
        getManager().reportAll();
    }

    /**
     * Records a show event with the push id from the parameters (-1 when absent or not an integer)
     * and the current time from formatTime.
     */
    public void trackShow(final String pushProvider, final String pushType, Map<String, String> paramters) {
        Analytics.trackEvent("idiom_push_show", "push_id", extractPushId(paramters), "push_time", formatTime(System.currentTimeMillis()));
    }

    /**
     * Chooses the click event by provider: ali_push and vendor_push log different events and any
     * other provider logs none, but every click still sends the open request built by
     * buildOpenJson.
     */
    public void trackClick(final String pushProvider, final String pushType, Map<String, String> paramters) {
        int pushId = extractPushId(paramters);
        String pushTime = formatTime(System.currentTimeMillis());
        if ("ali_push".equals(pushProvider)) {
            Analytics.trackEvent("idiom_push_click", "push_id", pushId, "push_time", pushTime);
        } else if ("vendor_push".equals(pushProvider)){
            Analytics.trackEvent("idiom_push_click_vendor", "push_id", pushId, "push_time", pushTime);
        }
        ApiManager.getInstance().sendPushBind(buildOpenJson(), new Callback<PushCommonResponsesBean>() {
            @Override
            public void onSuccess(PushCommonResponsesBean data) {
                String msg = data.getMessage();
                String message = "pushOpen success : " + msg;
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * Example: a push_id of "42" gives 42, while "abc", a missing key or a null value (parseInt
     * throws NumberFormatException on null) gives -1.
     */
    public final int extractPushId(Map<String, String> paramters) {
        int pushId = -1;
        if (paramters.containsKey("push_id")) {
            try {
                pushId = Integer.parseInt(paramters.get("push_id"));
            } catch (NumberFormatException ignore) {
            }
        }
        return pushId;
    }

    /**
     * The token must be saved before reportAll, which reads it back from preferences and returns
     * early when it is empty.
     */
    public void onTokenReceived(String token) {
        saveToken(token);
        reportAll();
    }

    public final String getToken() {
        // Returns an empty string when no token has been saved; reportAll and reportEngagement
        // treat that as no token yet.
        return AppPreferences.createDefault().getString("pref_ali_push_token", "");
    }

    /**
     * The value must print as a plain integer: 3 gives 3, while "3.0" or null (printed as "null")
     * throws NumberFormatException. Used here for the strategy's InactiveHour.
     */
    public final int parsePushId(Object obj) {
        return Integer.valueOf(String.valueOf(obj));
    }

    public final void saveToken(String token) {
        AppPreferences.createDefault().putString2("pref_ali_push_token", token);
    }

    /**
     * Target and token are rewritten on every call, so a token saved since the last click is
     * picked up.
     */
    public final String buildOpenJson() {
        if (openRequest == null) {
            openRequest = new PushOpenRequestBody();
        }
        openRequest.setTarget("DEVICE");
        openRequest.setTarget_value(getToken());
        openRequest.setUser_id(ApiManager.getInstance().getUserIdOrDefault());
        return new Gson().toJson(openRequest);
    }

    /**
     * Does nothing unless a token is stored, remote config allows push and a user id is available;
     * then the setting report is sent before the engagement task is queued.
     */
    public void reportAll() {
        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if (!RemoteConfig.isPushAllowed()) {
            return;
        }
        if (TextUtils.isEmpty(ApiManager.getInstance().getUserIdOrDefault())) {
            return;
        }
        reportPushSetting();
        reportEngagement();
    }

    /**
     * push_enable and user_id are refreshed each time; fillStrategy writes to settingRequest
     * without a null check, so it must run after the body is created here.
     */
    public final String buildSettingJson() {
        if (settingRequest == null) {
            settingRequest = new PushSettingRequestBody();
        }
        settingRequest.setPush_enable(RemoteConfig.isPushAllowed());
        settingRequest.setUser_id(ApiManager.getInstance().getUserIdOrDefault());
        fillStrategy();
        return new Gson().toJson(settingRequest);
    }

    /**
     * Picks the strategy entry by 1-based push group, so group 2 reads index 1. An empty or
     * missing list, a group past the end or a null entry returns early and leaves the hour and
     * strategy fields as an earlier call left them.
     */
    public final void fillStrategy() {
        List<Map<String, Object>> pushStrategyList = (List<Map<String, Object>>) RemoteConfigAccess
                .getList("Application", "RemotePush", "PushStrategy");
        if (pushStrategyList == null || pushStrategyList.size() == 0) {
            CrashReporter.logError("pushStrategyList is empty !!!");
            return;
        }
        int group = RemoteConfig.getPushGroup() - 1;
        if (group >= pushStrategyList.size() || pushStrategyList.get(group) == null) {
            return;
        }
        Map<String, Object> objectMap = pushStrategyList.get(group);
        String message = "fillStrategyData: " +
                "Time:" + objectMap.get("Time");
        // A missing Time entry throws NullPointerException from requireNonNull; the hours are
        // shifted and sorted by toLocalHours before being stored.
        settingRequest.setPush_hours(toLocalHours((List<Integer>) Objects.requireNonNull(objectMap.get("Time"))));
        settingRequest.setInactive_hour(parsePushId(objectMap.get("InactiveHour")));
        // strategy_id gets the raw group number, not the zero-based index used above.
        settingRequest.setStrategy_id(RemoteConfig.getPushGroup());
    }

    /**
     * The constant fields, app key, open URL, channel, open type and activities are read once, on
     * the first build; later builds keep them and refresh only user id, token, network details and
     * the general device id.
     */
    public final String buildEngagementJson() {
        if (engagementRequest == null) {
            engagementRequest = new UserEngagementRequestBody();
            engagementRequest.setTarget("DEVICE");
            engagementRequest.setPush_type("NOTICE");
            engagementRequest.setNotification_bar_type("2");
            engagementRequest.setNotify_type("BOTH");
            engagementRequest.setNotification_bar_priority("0");
            engagementRequest.setRemind("true");
            engagementRequest.setApp_key(RemoteConfigAccess.getString("Application", "AliAppId"));
            engagementRequest.setOpen_url(RemoteConfigAccess.optString("", "Application", "RemotePush", "PushOpenUrl"));
            engagementRequest.setNotification_channel(RemoteConfigAccess.optString("10000", "Application", "RemotePush", "PushChannel"));
            engagementRequest.setOpen_type(RemoteConfigAccess.optString("ACTIVITY", "Application", "RemotePush", "PushOpenType"));
            engagementRequest.setPopup_activity(RemoteConfigAccess.getString("Application", "RemotePush", "PushPopupActivity"));
            engagementRequest.setActivity(RemoteConfigAccess.getString("Application", "RemotePush", "PushActivity"));
        }

        engagementRequest.setUser_id(ApiManager.getInstance().getUserIdOrDefault());
        engagementRequest.setTarget_value(getToken());
        String message = "initUserEngagementJson user_id: " + ApiManager.getInstance().getUserIdOrDefault();

        // Device type, OS, vendor, model, screen size and ids are filled only when missing, so
        // after the first build they stay as first read.
        UserEngagementRequestBody.DeviceInfoBean deviceInfo = engagementRequest.getDevice_info();
        if (deviceInfo == null) {
            deviceInfo = new UserEngagementRequestBody.DeviceInfoBean();
            engagementRequest.setDevice_info(deviceInfo);
        }
        UserEngagementRequestBody.DeviceInfoBean.DeviceBean deviceBean = deviceInfo.getDevice();
        if (deviceBean == null) {
            deviceBean = new UserEngagementRequestBody.DeviceInfoBean.DeviceBean();
            deviceBean.setDeviceType(1);
            deviceBean.setOsType(1);
            deviceBean.setOsVersion(Build.VERSION.RELEASE);
            deviceBean.setVendor(Build.MANUFACTURER);
            deviceBean.setModel(Build.MODEL);
            deviceInfo.setDevice(deviceBean);
        }
        if (deviceBean.getScreenSize() == null) {
            UserEngagementRequestBody.DeviceInfoBean.DeviceBean.ScreenSizeBean screenSizeBean = new UserEngagementRequestBody.DeviceInfoBean.DeviceBean.ScreenSizeBean();
            screenSizeBean.setHeight(HSApplication.getAppContext().getResources().getDisplayMetrics().heightPixels);
            screenSizeBean.setWidth(HSApplication.getAppContext().getResources().getDisplayMetrics().widthPixels);
            deviceBean.setScreenSize(screenSizeBean);
        }
        if (deviceBean.getUdid() == null) {
            UserEngagementRequestBody.DeviceInfoBean.DeviceBean.UdidBean udidBean = new UserEngagementRequestBody.DeviceInfoBean.DeviceBean.UdidBean();
            // When this id is null only the Android id is set and the IMEI fields stay unset;
            // otherwise the IMEI field gets the id and its MD5 hash.
            String imei = DeviceUtil.getDeviceIdOrAndroidId();
            udidBean.setAndroidId(DeviceUtil.getAndroidId());
            if (imei != null) {
                udidBean.setImei(imei);
                udidBean.setImeiMd5(Hashes.md5(imei));
            }
            deviceBean.setUdid(udidBean);
        }

        UserEngagementRequestBody.DeviceInfoBean.NetworkBean networkBean = deviceInfo.getNetwork();
        if (networkBean == null) {
            networkBean = new UserEngagementRequestBody.DeviceInfoBean.NetworkBean();
        }
        // NetworkUtils codes are translated: 1 becomes 100, 2 to 4 pass through unchanged, any
        // other value becomes 1. Unlike the device block, network details are re-read on every
        // build.
        int networkType = NetworkUtils.getNetworkType(HSApplication.getAppContext());
        switch (networkType) {
            case 1:
                networkBean.setConnectionType(100);
                break;
            case 2:
                networkBean.setConnectionType(2);
                break;
            case 3:
                networkBean.setConnectionType(3);
                break;
            case 4:
                networkBean.setConnectionType(4);
                break;
            default:
                networkBean.setConnectionType(1);
                break;
        }
        networkBean.setOperatorType(NetworkUtils.getOperatorType(HSApplication.getAppContext()));
        networkBean.setIpv4(NetworkUtils.getIpAddress(true));
        deviceInfo.setNetwork(networkBean);

        UserEngagementRequestBody.DeviceInfoBean.GeneralBean generalBean = deviceInfo.getGeneral();
        if (generalBean == null) {
            generalBean = new UserEngagementRequestBody.DeviceInfoBean.GeneralBean();
        }
        generalBean.setDevice_id(DeviceUtil.getDeviceIdOrAndroidId());
        deviceInfo.setGeneral(generalBean);

        return new Gson().toJson(engagementRequest);
    }

    /**
     * Called from a finished task's callback on both success and failure, so a failed request does
     * not stall the queue.
     */
    public final void resumeDispatch() {
        dispatchNext();
    }

    /**
     * Sends the setting body through sendPushUnbind once, with no retry; the reply is read only
     * inside the callback.
     */
    public final void reportPushSetting() {
        ApiManager.getInstance().sendPushUnbind(buildSettingJson(), new Callback<PushCommonResponsesBean>() {
            @Override
            public void onSuccess(PushCommonResponsesBean data) {
                String msg = data.getMessage();
                String message = "api report pushSetting success : " + msg;
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * Queued instead of sent directly so engagement requests go out one at a time; the body is
     * built when the task runs on the worker thread, with the values current at that moment.
     */
    public void reportEngagement() {
        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        enqueue(new BasePushTask() {
            @Override
            public void run() {
                ApiManager.getInstance().sendPushSubscribe(buildEngagementJson(), new Callback<PushCommonResponsesBean>() {
                    @Override
                    public void onSuccess(PushCommonResponsesBean data) {
                        String msg = data.getMessage();
                        String message = "api report userEngagement success : " + msg;
                        resumeDispatch();
                    }

                    @Override
                    public void onFailure(String message) {
                        resumeDispatch();
                    }
                });
            }
        });
    }

    /**
     * Prints with ISODateTimeFormat.dateTime in the device's default zone: date, time with
     * milliseconds, and the zone offset.
     */
    public final String formatTime(long ts) {
        DateTime dateTime = new DateTime(ts, DateTimeZone.getDefault());
        DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTime();
        return dateTimeFormatter.print(dateTime);
    }

    // Shifts the configured hours back by 8, wrapping around midnight
    public final List<Integer> toLocalHours(List<Integer> utcHours) {
        // Example: [3, 10, 20] gives 3-8+24=19, 10-8=2 and 20-8=12, sorted to [2, 12, 19]. Any
        // input from 0 to 23 maps into 0 to 23; duplicates are kept.
        List<Integer> localHours = new ArrayList<>();
        for (int i = 0; i < utcHours.size(); i++) {
            localHours.add(utcHours.get(i) - 8 < 0 ? utcHours.get(i) - 8 + 24 : utcHours.get(i) - 8);
        }
        Collections.sort(localHours);
        return localHours;
    }

    /**
     * Takes the next task or null; null marks the queue as idle so the next enqueue restarts
     * dispatch. Each task's callback must call resumeDispatch or later tasks stay queued.
     */
    public final void dispatchNext() {
        currentTask = pendingTasks.poll();
        if (currentTask != null) {
            executor.execute(() -> currentTask.run());
        }
    }

    /**
     * The queue is unbounded; beyond 10 waiting tasks an error is logged but the task is still
     * kept.
     */
    public final void enqueue(BasePushTask task) {
        task.setId(taskIdCounter.getAndIncrement());
        pendingTasks.offer(task);
        if (pendingTasks.size() > 10) {
            CrashReporter.logError("PushManager#enqueue: pendingQueue.size = " + pendingTasks.size());
        }
        // Dispatch starts here only when idle; otherwise the running task's callback picks this
        // one up in turn.
        if (currentTask == null) {
            dispatchNext();
        }
    }
}
