/*
 * Sets up the process when the app starts and keeps the user and session state that the rest of
 * the app reads through public static fields. attachBaseContext restores the stored first version
 * code. onCreate starts push in every process, but only the main process runs initStartup and
 * registers the foreground/background observer. initStartup loads saved preferences, records
 * first-launch data, and hands a list of SDK and config tasks to TaskRunner. Later, the
 * config-loaded notification opens the database or downloads it, and applies the ad limits. The
 * isDbReady and isDbDownloading flags are shared by the broadcast receiver, onEvent and the worker
 * thread that downloads the database.
 */
package com.cyvovia.normetec;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.TraceCompat;
import android.text.TextUtils;
import android.util.Log;

import core.cloud.server.config.store.ServerConfig;

import core.framework.platform.push.PushToken;
import core.framework.platform.push.client.PushClient;
import app.info.AppVersionInfo;
import core.framework.platform.device.DeviceIdProvider;
import lib.framework.commons.notification.NotificationCenter;
import d.a.e.d.listener.Listener;
import app.etl.params.EventData;
import core.framework.commons.model.InstallSource;

import app.packages.PackageUtils;
import ad.strategy.AdStrategy;
import app.normetec.config.ConfigManager;
import app.normetec.config.ConfigUpdateReceiver;
import app.normetec.config.LocalConfig;
import app.analytics.event.Analytics;
import app.game.api.ApiManager;
import app.net.callable.Callback;
import net.dralafen.ResponseCacheManager;
import app.push.PushManager;
import app.pet.config.DayUtil;
import app.pet.config.DeviceUtil;
import app.pet.config.FileUtil;
import app.content.AppExecutors;
import app.content.ContentRepository;

import core.toolkit.task.DelayedTask;
import core.toolkit.task.Task;
import core.toolkit.task.TaskRunner;
import app.util.AppPreferences;

import com.alibaba.sdk.android.push.CommonCallback;
import com.tormerio.app.framework.HSApplication;
import com.cyvovia.normetec.common.http.api.bean.PushUserLoginBean;
import com.cyvovia.normetec.common.http.api.bean.UserProfileBean;
import com.cyvovia.normetec.data.AppDatabase;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnityHttpSupport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.etl.params.AppContext;
import autopilot.Autopilot;
import autopilot.Preferences;
import autopilot.SdkConfig;
import app.remoteconfig.RemoteConfigAccess;

import okhttp3.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import net.vallara.AcbAdsProvider;

/**
 * Implements Listener so that onEvent receives the three notification names that
 * addSessionObservers registers.
 */
public class NormeTecApplication extends HSApplication implements Listener {

    public static boolean isHttpLogEnabled = false;
    /**
     * Set to true once the database is opened from an existing file or after a download succeeds;
     * the receiver checks it to avoid a second download.
     */
    public static boolean isDbReady = false;
    /**
     * Volatile because a worker thread clears it while the main thread reads it; it is set only
     * inside the synchronized block in downloadChengyuDb.
     */
    public static volatile boolean isDbDownloading = false;

    public static String channel2 = "";
    public static int versionCode = 0;
    public static String versionName = "";
    /**
     * Stays 0 until attachBaseContext reads it. On first launch it becomes the current
     * versionCode. It becomes -1 when a later launch finds no stored value, and -1 makes
     * attachBaseContext reset the Autopilot preferences at each start.
     */
    public static int firstVersionCode = 0;
    public static String installSource = "";

    public AppExecutors threadPool;

    /**
     * Has no Looper argument, so it binds to the thread that builds the Application, the main
     * thread, and the Unity call runs there. Message code 10001 carries a package name in obj.
     * onMoveToForeground posts it from a background thread.
     */
    @SuppressLint("HandlerLeak")
    public android.os.Handler pushHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message message) {
            if (message.what == 10001) {
                UnityPlayer.UnitySendMessage("NativeCallback", "CrossPromotionSuccess", (String) message.obj);
                Log.e("NormeTecApplication", "CrossPromotionSuccess, " + (String) message.obj);
            }
        }
    };
    public static String userId = "";
    public static String deviceId = "";
    public static String uuid = "";

    /**
     * Filled by setUserProfile; -1 means no profile has been applied yet.
     */
    public static int checkpoint = -1;
    public static int guessCheckpoint = -1;
    public static long firstOpenTime = 0;
    /**
     * Set only in the main process, just before initStartup runs.
     */
    public static long realStartTime;
    public static long eventCount = 0;
    public static long lastLoginTime = 0;
    public static long currentLoginTime = 0;
    public static int loginDayCount = 0;
    public static int totalCoinValue = 0;
    public static int hp = 0;
    public static String myInviteCode = "";
    public static int isInvited = -1;
    public static String extraDeviceInfo = "";

    public static int acByServer = -1;
    public static String country = "";
    public static int withDrawSigninDays = 0;
    public static float totalKoiProcess = 0;
    public static float todayKoiProcess = 0;
    public static String entranceSource = "";
    public static float phoneCrumbProgress = 0;
    public static float redPacketCoins = 0;

    public static String customerUserId = "";
    public static int customerUserIdType = -1;
    public static String huaweiReferrer = "";
    public static int claimableTaskCount = 0;

    public static boolean isFirstOpen = false;
    public static boolean isLoading = true;
    public static int interstitialSwitch = 0;
    public static int userRole = 0;

    public static String myInviter = "";
    public static int inviteWay = -1;

    /**
     * Registered with LocalBroadcastManager in initStartup for
     * ResponseCacheManager.downloadDbName. It starts a download only when the database is neither
     * ready nor already downloading; a null intent is ignored.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            String format = "try to download db, ready: %s, download: %s";
            String msg = String.format(format, isDbReady, isDbDownloading);
            if (ResponseCacheManager.downloadDbName.equals(action)) {
                if (!isDbDownloading && !isDbReady) {
                    downloadChengyuDb();
                }
            }
        }
    };

    /**
     * Null until setUserProfile; the profile getters below return defaults while it is null.
     */
    public UserProfileBean userProfile;
    /**
     * -1 means the app has not gone to the background yet, so onMoveToForeground skips the
     * duration and the Unity callback.
     */
    public long lastBackgroundTime = -1;
    /**
     * Null until setUnityPlayer; the foreground callback to Unity is sent only once this is set.
     */
    public UnityPlayer unityPlayer = null;
    public static boolean isLogEnabled = true;

    /**
     * Appended to by loadInstalledApps at startup and when a pending download package is checked
     * on return to the foreground.
     */
    public static List<String> installedAppList = new ArrayList<>();

    // Day index of the given time in the given time zone
    public static long getDayNumber(long time, TimeZone timeZone) {
        // Adds the zone offset in effect at that instant (daylight saving included), then divides
        // by the milliseconds in a day. Example: time 90,000,000 in a +3,600,000 zone gives
        // 93,600,000 / 86,400,000 = day 1.
        return (timeZone.getOffset(time) + time) / 86400000;
    }

    public boolean hasUserProfile() {
        return this.userProfile != null;
    }

    /**
     * Runs only when the remote switch Application/AliPush/Switch is true, and its default is
     * false. When a device token arrives, it creates the notification channel and passes the token
     * to PushManager. A failure is tracked, with a null error code reported as 0.
     */
    public final void initAliPush() {
        boolean aliPush = RemoteConfigAccess.optBoolean(false, "Application", "AliPush", "Switch");
        if (!aliPush) {
            return;
        }
        PushClient.getInstance().init(getApplicationContext());
        PushClient.getInstance().getDeviceToken(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                String msg = String.format("getDeviceToken = %s", PushToken.getToken());
                createNotificationChannel();
                bindPushToken();
            }

            @Override
            public void onFailed(String s, String s1) {
                String msg = String.format("getDeviceToken onFailed, errorCode: %s, errorMessage: %s",
                        s, s1);
                Analytics.trackEvent("ali_push_init_failed",
                        "error_code", s != null ? Integer.parseInt(s) : 0, "error_msg", s1);
            }
        });
    }

    /**
     * Starts Autopilot with an empty purchase list and enables its preferences. It then registers
     * a listener that, for each customer user id, opens preferences under that id, gives the id to
     * the ad provider and stores it with its id type. It tries the push login next. Last, it sets
     * user_source to scan only when the InviteSwitchForOrganic remote flag is on and installSource
     * contains organic. Otherwise it sets default. installSource is filled by loadUserPrefs, which
     * initStartup calls before it queues this task.
     */
    public final void initUserSourceTracking() {
        ArrayList<String> purchaseList = new ArrayList<>();
        SdkConfig config = new SdkConfig.Builder(this, purchaseList).build();
        Autopilot.getInstance().initialize(config);
        Preferences prep = Autopilot.getInstance().createPreferences();
        Preferences.Editor editor = prep.edit();
        editor.setEnabled(true);
        editor.apply();
        addCustomerUserIdListener(customerUserID -> {
            String msg = String.format("onGetCustomerUserID: %s", customerUserID);
            Preferences pref = Autopilot.getInstance().createPreferences();
            pref.open(NormeTecApplication.this, customerUserID);
            AcbAdsProvider.setCustomerUserId(customerUserID);
            customerUserId = customerUserID;
            customerUserIdType = DeviceIdProvider.getDeviceIdType();
        });
        this.pushUserLogin();
        Preferences.Editor editor2;
        if (RemoteConfigAccess.optBoolean(false, "Application", "InviteSwitchForOrganic") && installSource.contains("organic")) {
            editor2 = Autopilot.getInstance().createPreferences().edit();
            editor2.putString("user_source", "scan");
        } else {
            editor2 = Autopilot.getInstance().createPreferences().edit();
            editor2.putString("user_source", "default");
        }
        editor2.apply();
    }

    public final void initStartup() {
        // Created first because downloadChengyuDb and openAppDatabase both use these executors.
        threadPool = new AppExecutors();

        // Registered before any download can start, so the broadcast that asks for a download is
        // not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver,
                new IntentFilter(ResponseCacheManager.downloadDbName));

        boolean isFirstLaunch = AppPreferences.createDefault().getBoolean(
                "pref_first_open_app", true);
        // On the first launch the database is not checked here; the CONFIG_LOAD_FINISHED handler
        // in onEvent opens it or downloads it later.
        if (!isFirstLaunch) {
            if (FileUtil.checkDatabase()) {
                openAppDatabase();
                isDbReady = true;
            } else {
                downloadChengyuDb();
            }
        }
        // Runs before the tasks, so the static user fields, installSource among them, are filled
        // when the tasks start.
        this.loadUserPrefs();
        extraDeviceInfo = DeviceUtil.getRemoteId();

        List tasks = new ArrayList<>();
        tasks.add(new Task("initAutopilot", NormeTecApplication.this::initUserSourceTracking));
        tasks.add(new Task("HSApplication#onShowPrivacy", () -> {
            super.onCreate();
        }));

        tasks.add(new Task("AddObservers", this::addSessionObservers));
        tasks.add(new Task("initUmeng", NormeTecApplication.this::initUmeng));
        tasks.add(new Task("initConfig", NormeTecApplication.this::initConfigs));
        tasks.add(new Task("registerAutopilotListener", NormeTecApplication.this::initEventTracker));
        tasks.add(new DelayedTask("checkAppInstallStatus", this::loadInstalledApps));

        // The first-launch flag has not been written since the read above, so both reads agree. On
        // first launch the time and current versionCode are stored and isFirstOpen is set. On a
        // later launch with no stored first version, for example an upgrade from a build that
        // never wrote the key, the stored 0 becomes -1.
        SharedPreferences pref =
                getSharedPreferences("first_version_code", Context.MODE_PRIVATE);
        if (AppPreferences.createDefault().getBoolean(
                "pref_first_open_app", true)) {
            AppPreferences.createDefault().putBoolean2(
                    "pref_first_open_app", false);
            firstOpenTime = System.currentTimeMillis();
            AppPreferences.createDefault().putLong2(
                    "pref_first_open_app_time", firstOpenTime);
            pref.edit().putInt("pref_first_version_code", versionCode).apply();
            firstVersionCode = versionCode;
            isFirstOpen = true;

        } else if (firstVersionCode <= 0) {
            pref.edit().putInt("pref_first_version_code", -1).apply();
            firstVersionCode = -1;
        }

        // Runs after the first-launch bookkeeping, so the stored first-open values are in place
        // when the tasks start.
        TaskRunner.runAll(tasks);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

        SharedPreferences pref =
                getSharedPreferences("first_version_code", Context.MODE_PRIVATE);
        firstVersionCode = pref.getInt("pref_first_version_code", 0);
        versionCode = AppVersionInfo.getVersionCode();
        versionName = AppVersionInfo.getVersionName();
        // -1 is written by initStartup when a launch finds no stored first version; from then on
        // every start resets the Autopilot preferences.
        if (firstVersionCode == -1) {
            Autopilot.getInstance().createPreferences().reset();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TraceCompat.beginSection("NormeTecApplication#onShowPrivacy");
        try {
            String packageName = this.getPackageName();
            String currentProcessName = getProcessName();
            initAliPush();
            if (TextUtils.equals(currentProcessName, packageName)) {
                realStartTime = System.currentTimeMillis();
                String format = "[LSP] game start at %s";
                String msg = String.format(format, realStartTime);
                initStartup();
                registerLifecycleObserver();
            } else {
                super.onCreate();
            }
        } finally {
            TraceCompat.endSection();
        }
    }

    /**
     * Registers this object for the names that onEvent handles; until this task runs, none of
     * those events reach the app.
     */
    public final void addSessionObservers() {
        NotificationCenter.register("hs.app.session.SESSION_START", this);
        NotificationCenter.register("hs.commons.config.CONFIG_LOAD_FINISHED", this);
        NotificationCenter.register("notification_get_server_config", this);
    }

    public final void initUmeng() {
        UMConfigure.setLogEnabled(false);

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setProcessEvent(true);
    }

    /**
     * Loads the bundled and local configs before it starts the remote fetch.
     */
    public final void initConfigs() {
        LocalConfig.ensureLoaded();
        ConfigManager.getInstance().loadLocalConfig();
        RemoteConfigAccess.fetchRemote(true);
    }

    /**
     * Reads the saved user fields into the statics and counts a new login day when the clock has
     * moved to a different calendar day since the last login. Example: last login at 23:30 and now
     * 00:10 the next day gives a 40-minute gap but different day numbers, so the count goes up by
     * one. On the very first launch the last login is 0, which is more than a day earlier, so the
     * count goes from 0 to 1. Both values are saved at once.
     */
    public final void loadUserPrefs() {
        long now = System.currentTimeMillis();
        userId = AppPreferences.createDefault().getString("pref_user_id", "none");
        deviceId = DeviceUtil.getDeviceId();
        uuid = getInstallationUuid();
        channel2 = AppVersionInfo.getChannel(this);
        installSource = InstallSource.getInstallSource(this);
        this.eventCount = AppPreferences.createDefault().getLong("pref_event_count", 0);
        this.firstOpenTime = AppPreferences.createDefault().getLong("pref_first_open_app_time", 0);
        this.lastLoginTime = AppPreferences.createDefault().getLong("pref_last_login_time", 0);
        this.currentLoginTime = now;
        this.loginDayCount = AppPreferences.createDefault().getInt("pref_login_day_count", 0);
        if (now > this.lastLoginTime && !isSameDay(this.lastLoginTime, now, TimeZone.getDefault())) {
            ++this.loginDayCount;
        }
        this.acByServer = AppPreferences.createDefault().getInt("pref_ac_by_server_status", -1);
        this.country = DeviceUtil.getCountryCode(this);
        AppPreferences.createDefault().putLong2("pref_last_login_time", now);
        AppPreferences.createDefault().putInt2("pref_login_day_count", this.loginDayCount);

        huaweiReferrer = AppPreferences.createDefault().getString("pref_huawei_referrer", "");
    }

    /**
     * Any exception is caught and printed, so a failure leaves the list with only the entries
     * added before it.
     */
    public final void loadInstalledApps() {
        try {
            List<PackageInfo> packageInfoList = PackageUtils.listInstalledPackages(this);

            if (packageInfoList.size() > 0) {
                for (PackageInfo pi : packageInfoList) {
                    // skip system apps
                    boolean b = (pi.applicationInfo.flags & 1) != 0;
                    if (!b) {
                        installedAppList.add(pi.packageName);
                    }
                }
            }
            String msg = "installedAppList size(): " + installedAppList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void createNotificationChannel() {
        // Notification channels exist only from Android 8.0 (API 26), so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // The channel id comes from remote config with the default 10000. Creating a channel
            // whose id already exists changes only its name and description, not its lights,
            // vibration or importance.
            String channelId = RemoteConfigAccess.optString("10000", "Application", "PushChannel");
            CharSequence channelName = "notification channel";
            String description = "notification description";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.setDescription(description);
            // 设置通知出现时闪光灯闪烁
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // 设置通知出现时震动
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Copies the profile data into the static fields first and stores the profile last, so
     * hasUserProfile turns true only when the fields are filled. A null profile or null data
     * throws NullPointerException.
     */
    public void setUserProfile(UserProfileBean userProfile) {
        this.userId = userProfile.getData().getUser_id();
        this.totalCoinValue = userProfile.getData().getTotal_coin_value();
        this.checkpoint = userProfile.getData().getCheckpoint();
        this.hp = userProfile.getData().getHp();
        this.myInviteCode = userProfile.getData().getInvite_code();
        this.guessCheckpoint = userProfile.getData().getGuess_checkpoint();
        this.isInvited = userProfile.getData().getIs_invited();

        this.myInviter = userProfile.getData().getMy_inviter();
        this.inviteWay = userProfile.getData().getInvite_way();

        this.userProfile = userProfile;
    }

    /**
     * Does nothing when no profile has been set.
     */
    public void setWxId(String wxId) {
        if (this.userProfile == null) {
            return;
        }
        this.userProfile.getData().setWx_id(wxId);
    }

    public String getWxId() {
        if (this.userProfile == null) {
            return null;
        }
        return this.userProfile.getData().getWx_id();
    }

    /**
     * This getter and the two below return 0 when no profile is set, so callers cannot tell that
     * apart from a real level 0.
     */
    public int getTreeLevel() {
        if (this.userProfile == null) {
            return 0;
        }
        return this.userProfile.getData().getTree_level();
    }

    public int getHouseLevel() {
        if (this.userProfile == null) {
            return 0;
        }
        return this.userProfile.getData().getHouse_level();
    }

    public int getPetLevel() {
        if (this.userProfile == null) {
            return 0;
        }
        return this.userProfile.getData().getPet_level();
    }

    /**
     * Points AppContext.Settings2 at FirebaseAnalytics logEvent, so events sent through that hook
     * go to Firebase.
     */
    public final void initEventTracker() {
        new ConfigUpdateReceiver(getAppContext());
        AppContext.Settings2 = FirebaseAnalytics.getInstance(this)::logEvent;
    }

    /**
     * ProcessLifecycleOwner reports start and stop for the whole app process, not for each
     * activity. Its stop event arrives after a short delay when the last activity stops, so
     * switching between activities does not count as going to the background.
     */
    public final void registerLifecycleObserver() {
        LifecycleObserver observer = new LifecycleObserver() {
            @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
            public void onMoveToBackground() {
                lastBackgroundTime = System.currentTimeMillis();
                if (isLogEnabled) {
                    Analytics.trackEvent("MoveToBackground");
                }
            }

            @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
            public void onMoveToForeground() {
                long backgroundTime = 0;
                // Example: backgrounded at 1,000,000 ms and back at 1,065,500 ms gives 65 seconds.
                // A negative value, such as after a clock change, is clamped to 0.
                if (lastBackgroundTime > 0) {
                    int backgroundSeconds =
                            (int) ((System.currentTimeMillis() - lastBackgroundTime) / 1000);
                    backgroundTime = backgroundSeconds >= 0 ? backgroundSeconds : 0;
                    if (unityPlayer != null) {
                        UnityPlayer.UnitySendMessage("NativeCallback", "OnApplicationToForground",
                                Integer.toString((int) backgroundTime));
                    }
                }
                if (isLogEnabled) {
                    Analytics.trackEvent("MoveToForeground",
                            "background_time", (int) backgroundTime);
                }


                // A non-empty value is a package whose download was started earlier. The thread
                // refreshes the installed list and, if the package is now installed, posts code
                // 10001 with a 3000 ms delay.
                final String downloadingPkg =
                        AppPreferences.createDefault().getString("pref_downloading_pkg", "");
                if (!TextUtils.isEmpty(downloadingPkg)) {
                    new Thread() {
                        @Override
                        public void run() {
                            loadInstalledApps();
                            if (NativeAPI.isAppInstalled(downloadingPkg)) {
                                Message msg = new Message();
                                msg.what = 10001;
                                msg.obj = downloadingPkg;
                                pushHandler.sendMessageDelayed(msg, 3000);
                            }
                        }
                    }.start();
                    // Cleared right away on the main thread, without waiting for the thread, so
                    // each pending package is checked at most once.
                    AppPreferences.createDefault().putString2("pref_downloading_pkg", "");
                }
            }
        };
        ProcessLifecycleOwner.get().getLifecycle().addObserver(observer);
    }

    /**
     * Called after push registration succeeds and after the push login succeeds, so PushManager
     * receives the token in both cases.
     */
    public void bindPushToken() {
        PushManager.getManager().onTokenReceived(PushToken.getToken());
    }

    /**
     * Returns at once when a user id already exists. Otherwise it logs in for push. On result code
     * 0 it stores the returned id as the default and binds the token to it. A non-zero code is
     * tracked with that code, and a request failure is tracked with -1.
     */
    public final void pushUserLogin() {
        String uid = ApiManager.getInstance().getUserIdOrDefault();
        if (!TextUtils.isEmpty(uid)) {
            return;
        }
        ApiManager.getInstance().pushLogin(new Callback<PushUserLoginBean>() {
            @Override
            public void onSuccess(PushUserLoginBean bean) {
                int code = bean.getCode();
                if (code == 0) {
                    String uid = bean.getData().getUser_id();
                    String msg = String.format("pushUserLogin success = %s", uid);
                    ApiManager.getInstance().setDefaultUserId(uid);
                    bindPushToken();
                } else {
                    Analytics.trackEvent("notification_login_failed",
                            "error_code", code, "error_msg", bean.getMessage());
                }
            }

            @Override
            public void onFailure(String msg) {
                Analytics.trackEvent("notification_login_failed",
                        "error_code", -1, "error_msg", msg);
            }
        });
    }

    /**
     * After the login the user id exists, so the push token and settings saved earlier can be
     * reported for this user.
     */
    public void onLoginSuccess() {
        PushManager.getManager().reportAll();
    }

    /**
     * Compares with the in-memory currentLoginTime, not the stored last login, and saves the count
     * only when it went up. pref_last_login_time is not written here. Example: currentLoginTime
     * 22:00 and a call at 08:00 the next day gives a 10-hour gap on different days, so the count
     * rises and is saved.
     */
    public void updateLoginDayCount() {
        long last = this.currentLoginTime;
        int lastCount = this.loginDayCount;
        this.currentLoginTime = System.currentTimeMillis();
        long now = this.currentLoginTime;
        if (now > last && !isSameDay(last, now, TimeZone.getDefault())) {
            ++this.loginDayCount;
        }
        if (this.loginDayCount > lastCount) {
            AppPreferences.createDefault().putInt2("pref_login_day_count", this.loginDayCount);
        }
    }

    /**
     * Both times must be less than 24 hours apart in either direction and fall on the same day
     * number. Example: 09:00 and 10:00 on one day gives true, while two times a full day or more
     * apart always give false.
     */
    public static boolean isSameDay(long a, long b, TimeZone tz) {
        long diff = a - b;
        return diff < 1000 * 60 * 60 * 24 && diff > 0 - 1000 * 60 * 60
                * 24 && getDayNumber(a, tz) == getDayNumber(b, tz);
    }

    /**
     * Returns 0 when the first open time is unset or not in the past.
     */
    public int getDaysSinceFirstOpen() {
        long now = System.currentTimeMillis();
        long firstTime = this.firstOpenTime;
        if (!(now > firstTime && firstTime > 0)) {
            return 0;
        }
        // Shifts now by a fixed 28,800,000 ms (eight hours), whatever the device time zone, and
        // subtracts the remainder. Example: now = 176,400,000 gives (176,400,000 + 28,800,000) %
        // 86,400,000 = 32,400,000, so the day start is 144,000,000.
        long zeroInveralStart = (now + 28800000L) % 86400000L;
        long oneDateZeroTime = now - zeroInveralStart;

        // Uses the same shifted day start for the first open time, so daysBetween compares two day
        // boundaries rather than raw times.
        long firstOpenTimeStart = firstTime - (28800000L + firstTime) % 86400000L;
        return DayUtil.daysBetween(firstOpenTimeStart, oneDateZeroTime);
    }

    @Override
    public void onEvent(String name, EventData eventData) {
        if ("hs.app.session.SESSION_START".equals(name)) {
            Analytics.trackRetentionDay1();
        } else {
            if ("hs.commons.config.CONFIG_LOAD_FINISHED".equals(name)) {
                // Also covers the first launch, where initStartup did not check the database.
                if (FileUtil.checkDatabase()) {
                    openAppDatabase();
                    isDbReady = true;
                } else {
                    downloadChengyuDb();
                }

                AdStrategy.getInstance().loadStrategyData();

                // Ad limits come from remote config, with defaults of 200 shows and 20 clicks; the
                // interstitial switch defaults to 0.
                int maxShowTimes = RemoteConfigAccess.optInt(
                        200, "Application", "AD", "MaxShowTimes");
                int maxClickTimes = RemoteConfigAccess.optInt(
                        20, "Application", "AD", "MaxClickTimes");
                AppContext.getInstance().setAdLimits(maxShowTimes, maxClickTimes);
                interstitialSwitch = RemoteConfigAccess.optInt(
                        0, "Application", "AD", "InterstitialSwitch");
                String msg = "adconig adMaxShowTimes: " + maxShowTimes + ", adMaxClickTimes: " + maxClickTimes;
                Log.e("NormeTecApplication", msg);
            } else {
                if ("notification_get_server_config".equals(name)) {
                    String msg = "get server config success";
                    Log.e("NormeTecApplication", msg);
                    // The shared server config is refreshed before the Unity HTTP layer, so Unity
                    // reloads the new values.
                    ServerConfig.refresh();
                    UnityHttpSupport.instance.refreshServerConfig();
                }
            }
        }
    }

    /**
     * The check and set happen under the class lock, so the receiver, initStartup and onEvent
     * cannot each queue a download. The flag is volatile for readers that do not take the lock.
     */
    public final void downloadChengyuDb() {
        synchronized (NormeTecApplication.class) {
            if (isDbDownloading) {
                return;
            }
            isDbDownloading = true;
        }
        threadPool.getWorkerExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String url = RemoteConfigAccess.optString("", "Application", "Chengyu", "ChengyuDBURL");
                String msg = "download chengyu db url: " + url;
                // When no URL is configured, the method clears the downloading flag and returns, so
                // a later broadcast can try again.
                if (TextUtils.isEmpty(url)) {
                    isDbDownloading = false;
                    return;
                }
                Request request = null;
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                request = builder.build();
                String outputFilePath = new File(FileUtil.getDatabasePath()).getAbsolutePath();
                // The flag is set above, before this task is queued, and it is cleared on
                // both the success and the failure path.
                File file = ResponseCacheManager.getInstance().downloadToFile(request, outputFilePath);
                // On success isDbReady is set and the database opened before the flag is cleared,
                // so a broadcast that arrives meanwhile still sees a download in progress. On
                // failure the URL is tracked.
                if (file != null) {
                    msg = "success to download file: " + file.getAbsolutePath();
                    isDbReady = true;
                    openAppDatabase();
                    isDbDownloading = false;
                } else {
                    isDbDownloading = false;
                    msg = "fail to download file: " + outputFilePath;
                    Log.e("NormeTecApplication", msg);
                    Analytics.trackEvent("chengyu_download_fail", "url", url);
                }
            }
        });
    }

    /**
     * Passes threadPool, so it must be called after initStartup has created the executors.
     */
    public final AppDatabase openAppDatabase() {
        AppDatabase appDatabase = AppDatabase.getInstance(this, this.threadPool);
        return appDatabase;
    }

    /**
     * Asks AppDatabase for its instance on each call instead of keeping one here.
     */
    public ContentRepository getRepository() {
        return ContentRepository.getInstance(openAppDatabase(), this.threadPool);
    }

    /**
     * Once set, returning to the foreground also notifies Unity of the time spent in the
     * background.
     */
    public void setUnityPlayer(UnityPlayer unityPlayer) {
        this.unityPlayer = unityPlayer;
    }


    @Override
    public String getChannel() {
        return "config.ya";
    }

    /**
     * Returns an empty string when no profile is set.
     */
    public String getCreatedTime() {
        if (this.userProfile == null) {
            return "";
        }
        return this.userProfile.getData().getCreated();
    }
}
