/*
 * Sets up process-wide state and third-party SDKs when the app process starts. attachBaseContext
 * runs first: it stores this object in appContext and parses the current, first and previous
 * launch records into LaunchInfo objects. onCreate then loads or creates the installation UUID and
 * initialises the SDKs. In the main process it also registers lifecycle callbacks that count live
 * activities and gate AppInitializer, and afterwards it applies GDPR settings and forwards
 * customer id changes. The static fields are read through the static getters and stay null until
 * these two callbacks set them.
 */
package com.tormerio.app.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.base.app.alerts.types.AlertTypes;
import core.framework.platform.device.DeviceIdProvider;
import app.push.PushManager;
import app.pet.config.AppUtil;
import app.session.AutopilotSessionHelper;
import lib.framework.commons.notification.NotificationCenter;
import app.init.AppInitializer;
import app.info.AppVersionInfo;
import d.a.e.d.prefs.PrefsStore;
import com.bun.miitmdid.core.JLibrary;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.vallara.apevent.AcbAPEvent;
import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.h5game.AcbH5GameManager;
import net.vallara.trident.AcbAPTrident;
import net.sdk.AdsManager;
import app.remoteconfig.RemoteConfigAccess;
import app.info.ContentProviderUtils;
import app.info.DebugMode;
import app.info.LaunchInfoManager;
import app.info.util.SafeRunner;

import org.json.JSONException;
import org.json.JSONObject;

public class HSApplication extends Application {
    /**
     * Set to this application in attachBaseContext before anything else reads it; isMainProcess
     * and the ActivityManager fallback in readProcessName depend on it.
     */
    public static Context appContext;
    public static String channel;
    public static HSApplication instance;
    public static String installationUuid;

    /**
     * Each of the three is null when the matching record is empty or lacks a required field (see
     * fromJson).
     */
    public static LaunchInfo currentLaunchInfo;
    public static LaunchInfo installLaunchInfo;
    public static LaunchInfo lastLaunchInfo;
    public static String processName;
    /**
     * Null until isMainProcess first runs, then holds its answer for the rest of the process.
     */
    public static Boolean mainProcess;

    /**
     * Number of activities created and not yet destroyed in the main process, moved by the
     * lifecycle callbacks registered in onCreate.
     */
    public int activityCount = 0;

    /**
     * Returns an empty channel here; attachBaseContext reads it once, before onCreate, so an
     * override cannot rely on state set in onCreate.
     */
    public String getChannel() {
        return "";
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static LaunchInfo getCurrentLaunchInfo() {
        return currentLaunchInfo;
    }

    public static String getProcessName() {
        // An empty or null result is read again on the next call, so a failed lookup is retried.
        if (TextUtils.isEmpty(processName)) {
            processName = readProcessName();
        }
        return processName;
    }

    public static LaunchInfo getInstallLaunchInfo() {
        return installLaunchInfo;
    }

    public static String getInstallationUuid() {
        return installationUuid;
    }

    public static LaunchInfo getLastLaunchInfo() {
        return lastLaunchInfo;
    }

    /**
     * Each call registers another wrapper with DeviceIdProvider; only the first id argument is
     * passed on and the reason code is dropped.
     */
    public static void addCustomerUserIdListener(final CustomerUserIdListener listener) {
        DeviceIdProvider.addListener(new DeviceIdProvider.Listener() {
            @Override
            public void onIdChanged(String oldId, int reason) {
                listener.onCustomerUserIdChanged(oldId);
            }
        });
    }

    /**
     * Post-increment returns the count before the change: with no live activities this returns 0
     * and leaves 1. The decrement below works the same way.
     */
    public static int incrementActivityCount(HSApplication application) {
        return application.activityCount++;
    }

    public static int decrementActivityCount(HSApplication application) {
        return application.activityCount--;
    }

    public static int getActivityCount(HSApplication application) {
        return application.activityCount;
    }

    /**
     * Reuses the stored UUID when present, otherwise creates a random one and persists it, so it
     * stays the same across launches until preferences are cleared.
     */
    public final void initInstallationUuid() {
        PrefsStore prefsStore = PrefsStore.getInstance(appContext);
        installationUuid = prefsStore.getString("hs.app.application.installation_uuid", "");
        if (TextUtils.isEmpty(installationUuid)) {
            installationUuid = UUID.randomUUID().toString();
            prefsStore.putString("hs.app.application.installation_uuid", installationUuid);
        }
    }

    public static boolean isMainProcess() {
        if (mainProcess == null) {
            // An unknown (empty) name counts as main. With package com.example, a process named
            // com.example is main and com.example:push is not.
            mainProcess = TextUtils.isEmpty(getProcessName()) || TextUtils.equals(getProcessName(), appContext.getPackageName());
        }

        return mainProcess;
    }

    public static String readProcessName() {
        String processName = null;

        try {
            // The name in /proc/<pid>/cmdline is followed by NUL characters; trim strips them
            // because it drops every character up to U+0020.
            int pid = android.os.Process.myPid();
            File file = new File("/proc/" + pid + "/cmdline");
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            processName = bufferedReader.readLine();
            processName = processName.trim();
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(processName)) {
            // Fallback: find this pid among the running app processes; the result stays null if
            // the list is null or has no match.
            ActivityManager activityManager = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
            if (appProcessList != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
                    if (appProcess.pid == pid) {
                        processName = appProcess.processName;
                        break;
                    }
                }
            }
        }

        return processName;
    }

    @Override
    public void attachBaseContext(Context base) {
        // appContext is set first so code reached from here can use it; launch data is loaded
        // before the three records are read and parsed from their JSON text.
        super.attachBaseContext(base);
        appContext = this;
        channel = getChannel();
        LaunchInfoManager.initAppInfo(this, channel);
        LaunchInfoManager.loadLaunchInfo(this);
        currentLaunchInfo = LaunchInfo.fromJson(LaunchInfoManager.getCurrentLaunch().toString());
        installLaunchInfo = LaunchInfo.fromJson(LaunchInfoManager.getFirstLaunch().toString());
        lastLaunchInfo = LaunchInfo.fromJson(LaunchInfoManager.getLastLaunch().toString());
        DebugMode.checkDebuggable();
    }

    public final void setAdsGdprInfo() {
        SafeRunner.runSafely(new Runnable() {
            @Override
            public void run() {
                AdsManager.getInstance().setGdprInfo(5, 1);
            }
        }, "AcbAds not found", "AcbAds should be upgraded to support GDPR");
    }

    public static void setGdprConsentViaAutopilot() {
        // Two separate try blocks, so a failing provider call does not skip the second write;
        // every Throwable, including a missing class, is swallowed.
        try {
            Bundle extras = new Bundle();
            extras.putBoolean("EXTRA_KEY_GDPR_STATE_VALUE", true);
            ContentProviderUtils.callWithRetry(appContext, AutopilotProvider.getProviderUri(appContext),
                    "CALL_SET_GDPR", null, extras);
        } catch (Throwable ignored) {
        }
        // Writes the consent flag into the PREFS_AUTO_PILOT boolean through a provider whose
        // authority is the package name plus a fixed suffix, e.g.
        // com.example.net.vallara.autopilot.PreferenceProvider.
        try {
            Bundle extras = new Bundle();
            extras.putString("EXTRA_FILE_NAME", "PREFS_AUTO_PILOT");
            extras.putString("EXTRA_KEY", "prefs_key_is_gdpr_consent_granted");
            extras.putBoolean("EXTRA_VALUE", true);
            ContentProviderUtils.callWithRetry(appContext, Uri.parse("content://" + appContext.getPackageName() + ".net.vallara.autopilot.PreferenceProvider"),
                    "METHOD_PUT_BOOLEAN", null, extras);
        } catch (Throwable ignored) {
        }
    }

    public static void setH5GdprConsent() {
        SafeRunner.runSafely(new Runnable() {
            @Override
            public void run() {
                AcbH5GameManager.setGDPRConsentGranted(true);
            }
        }, "libAcbH5Game not found", "");
    }

    /**
     * Each SDK gets its own runSafely call, so a missing library does not stop the next one; a
     * fresh AcbAPTrident is built for the call.
     */
    public static void setGdprConsentForSdks() {
        // Acb SDK
        SafeRunner.runSafely(new Runnable() {
            @Override
            public void run() {
                AcbAPEvent.setGdprConsentGranted(true);
            }
        }, "libAPEvent not found", "");

        SafeRunner.runSafely(new Runnable() {
            @Override
            public void run() {
                AcbAPTrident apTrident = new AcbAPTrident(getAppContext());
                apTrident.setGdprConsentGranted(true);
            }
        }, "libAPTrident not found", "");
    }

    public final void applyGdprSettings() {
        // Provider-based and H5 consent are set only in the main process; SDK and ad settings are
        // applied in every process. The consent setters here all pass true, with no condition.
        if (HSApplication.isMainProcess()) {
            setGdprConsentViaAutopilot();
            setH5GdprConsent();
        }
        setGdprConsentForSdks();
        setAdsGdprInfo();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Calling getProcessName here fills the process name cache before isMainProcess reads it
        // below.
        String startLog = "Application onCreate start, process name = " + getProcessName();
        ContentProviderUtils.markStartTime();
        LaunchInfoManager.init(this);
        instance = this;
        initInstallationUuid();
        AppUtil.getInstalledTime();

        // Only Exception is caught here, so an Error from this call still ends startup, while the
        // two SDK blocks below catch any Throwable.
        try {
            JLibrary.InitEntry(getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AcbAPEvent.initialize(this);
        } catch (Throwable ignored) {
        }

        try {
            AcbAPTrident apTrident = new AcbAPTrident(getAppContext());
            apTrident.initialize(this);
        } catch (Throwable ignored) {
        }
        if (HSApplication.isMainProcess()) {
            AlertTypes.init();

            /**
             * 小于Android4.0，不支持Activity生命周期
             */
            if(Build.VERSION.SDK_INT >= 14){
                registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {

                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        decrementActivityCount(HSApplication.this);
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        // A count of 0 means this is the first activity since process start or
                        // since every earlier one was destroyed; the sampling below is decided
                        // once and persisted.
                        if (getActivityCount(HSApplication.this) == 0) {
                            if (!PrefsStore.getInstance().contains("com.hs.should.send.flyer")) {
                                // randomInt is 0 to 99 and the flag is randomInt < num: num 30
                                // gives true for about 30 percent of installs, 100 always, 0
                                // never.
                                Random random = new Random(System.currentTimeMillis());
                                int randomInt = random.nextInt(100);
                                int num = RemoteConfigAccess.optInt(100, new String[]{"libCommons", "Analytics", "FlyerSendProbability"});
                                PrefsStore.getInstance().putBoolean("com.hs.should.send.flyer", randomInt < num);
                            }
                            // When true, AppInitializer.init runs on every transition from zero
                            // live activities.
                            if (PrefsStore.getInstance().getBoolean("com.hs.should.send.flyer", true)) {
                                AppInitializer.init(getContext());
                            }
                        }

                        incrementActivityCount(HSApplication.this);
                    }
                });
            }

            try {
                AcbH5GameManager.initialize(this);
            } catch (Throwable ignored) {
            }
        }
        applyGdprSettings();
        AutopilotSessionHelper.sendEnableBroadcast();
        NotificationCenter.sendNotification("HS_APPLICATION_CREATED");

        addCustomerUserIdListener(new CustomerUserIdListener() {
            @Override
            public void onCustomerUserIdChanged(String customerUserID) {
                // Each consumer gets its own try, so one failing SDK does not stop the id reaching
                // the others.
                try {
                    AcbAPEvent.setCustomerUserId(customerUserID);
                } catch (Throwable ignored) {
                }
                try {
                    Bundle extras = new Bundle();
                    extras.putString("EXTRA_KEY_CUSTOMER_USERID_VALUE", customerUserID);
                    ContentProviderUtils.callWithRetry(getContext(), AutopilotProvider.getProviderUri(getContext()),
                            "CALL_SET_CUSTOMER_USERID", null, extras);
                } catch (Throwable ignored) {
                }
                try {
                    AcbAPTrident apTrident = new AcbAPTrident(getAppContext());
                    apTrident.setCustomerUserId(customerUserID);
                } catch (Throwable ignored) {
                }
                try {
                    AcbH5GameManager.setCustomerUserID(customerUserID);
                } catch (Throwable ignored) {
                }
            }
        });

        // The analytics key and secret come from remote config; the channel comes from
        // AppVersionInfo rather than the channel field. Any init failure is swallowed.
        String appKey = RemoteConfigAccess.getString("libCommons", "Analytics", "UMAppKey");
        String secret = RemoteConfigAccess.getString("libCommons", "Analytics", "UMSecret");
        try {
            UMConfigure.init(appContext, appKey, AppVersionInfo.getChannel(appContext), UMConfigure.DEVICE_TYPE_PHONE, secret);
        } catch (Throwable ignored) {
        }

        // Push is initialised here unless remote config sets InitByApp to true; it defaults to
        // false, so by default it runs.
        if (!RemoteConfigAccess.optBoolean(false, new String[]{"libCommons", "Push", "InitByApp"})) {
            PushManager.init(this);
        }
    }

    public static class LaunchInfo {
        public static String launchIdKey = "launchId";
        public static String appVersionCodeKey = "appVersionCode";
        public static String appVersionKey = "appVersion";
        public static String osVersionKey = "osVersion";

        public int launchId;
        public int appVersionCode;
        public String appVersion;
        public String osVersion;

        /**
         * Returns null for empty text, malformed JSON, or a missing launchId, appVersion or
         * osVersion; appVersionCode falls back to -1, so
         * {"launchId":3,"appVersion":"1.2","osVersion":"9"} gives appVersionCode -1.
         */
        public static LaunchInfo fromJson(String json) {
            if (TextUtils.isEmpty(json)) {
                return null;
            }

            LaunchInfo launchInfo = null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                LaunchInfo parsed = new LaunchInfo();
                parsed.launchId = jsonObject.getInt(launchIdKey);
                parsed.appVersionCode = jsonObject.optInt(appVersionCodeKey, -1);
                parsed.appVersion = jsonObject.getString(appVersionKey);
                parsed.osVersion = jsonObject.getString(osVersionKey);
                launchInfo = parsed;
            } catch (JSONException e) {
            }

            return launchInfo;
        }

        /**
         * org.json drops a key put with a null value, so a null appVersion or osVersion writes
         * text that fromJson turns into null; if put throws, the result is empty.
         */
        @Override
        public String toString() {
            String result = "";

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(launchIdKey, this.launchId);
                jsonObject.put(appVersionCodeKey, appVersionCode);
                jsonObject.put(appVersionKey, this.appVersion);
                jsonObject.put(osVersionKey, this.osVersion);

                result = jsonObject.toString();
            } catch (JSONException e) {
            }

            return result;
        }
    }

    public interface CustomerUserIdListener {
        void onCustomerUserIdChanged(String customerUserID);
    }
}
