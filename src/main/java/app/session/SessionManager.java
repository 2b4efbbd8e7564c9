/*
 * Tracks app sessions from activity start and stop callbacks. The first visible activity opens a
 * session and the last one to stop closes it: at once after a home or back press, otherwise after
 * a remotely configured delay. The session count, first start time, last end time and total usage
 * seconds are kept in PrefsStore, so they survive restarts. Each start or end is announced by
 * package-scoped broadcasts, a NotificationCenter notification and a content-change notification
 * carrying the session id. While broadcasting is off, a start is remembered and replayed when it
 * is switched back on.
 */
package app.session;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tormerio.app.framework.HSApplication;

import app.analytics.event.Analytics;
import app.info.AppVersionInfo;
import app.usage.UsageStats;
import d.a.e.d.prefs.PrefsStore;
import app.remoteconfig.RemoteConfigAccess;
import app.task2.DelayedRunnable;
import lib.framework.commons.notification.NotificationCenter;

public class SessionManager {
    /**
     * Created lazily by getInstance with the application context.
     */
    public static SessionManager instance;
    public long lastSessionEndMillis;
    public long firstSessionStartMillis;
    public long sessionStartMillis;
    public float totalUsageSeconds;
    /**
     * One-based running count of sessions since install, read from and written back to PrefsStore
     * when a session starts.
     */
    public int sessionId;
    /**
     * Set after the first end, so the version record is written once per process. Until then,
     * isUpgraded and isVersionChanged compare against the record from an earlier run.
     */
    public boolean versionInfoSaved;
    /**
     * Number of started but not yet stopped activities. Zero means no activity is visible.
     */
    public int activityCount;
    public boolean sessionActive = false;
    public Context context;
    public HomeKeyMonitor homeKeyMonitor;
    public DelayedRunnable delayedTask;
    public AlarmManager mAlarmManager;
    public PendingIntent sessionEndIntent;

    // 广播开关；关闭期间开始的Session由pendingSessionStart标记，开启时补发
    public Boolean broadcastEnabled = true;
    /**
     * Non-null only when a session started while broadcasts were off. The object carries no data.
     */
    public Object pendingSessionStart = null;

    public SessionManager(Context context) {
        this.context = context;
        firstSessionStartMillis = PrefsStore.getInstance(context).getLong("hs.app.session.first_session_start_time", 0);
        lastSessionEndMillis = PrefsStore.getInstance(context).getLong("hs.app.session.last_session_end_time", 0);
        totalUsageSeconds = PrefsStore.getInstance(context).getFloat("hs.app.session.total_usage_seconds", 0f);

        homeKeyMonitor = new HomeKeyMonitor(context);
        mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        delayedTask = new DelayedRunnable();
        Intent intent = new Intent("hs.app.session.PENDING_SESSION_END");
        intent.setPackage(context.getPackageName());
        // The same PendingIntent is used to set and to cancel the timeout alarm, so each cancel
        // matches the alarm set in onActivityStop.
        sessionEndIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Registers the Autopilot receiver once, when the singleton is built.
        AutopilotSessionHelper.register(context);

        // 超时闹钟到点时结束Session
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                forceEndSession();
            }
        }, new IntentFilter("hs.app.session.PENDING_SESSION_END"));
    }

    public synchronized static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager(HSApplication.getAppContext());
        }
        return instance;
    }

    public synchronized void endSession() {
        if (!sessionActive) {
            return;
        }

        // Saved before the end is announced, so getters such as getTotalUsageSeconds already
        // include this session.
        saveSessionInfo();

        Analytics.flushEvents();

        sessionActive = false;

        synchronized (broadcastEnabled) {
            if (broadcastEnabled) {
                Intent intent = new Intent("hs.app.session.SESSION_END");
                intent.setPackage(context.getPackageName());
                intent.putExtra("hs.app.session.SESSION_ID", sessionId);
                sendSessionBroadcast(intent);

                if (!RemoteConfigAccess.optBoolean(false, new String[]{})) {

                    Intent intentD = new Intent("hs.diverse.session.SESSION_END");
                    intentD.setPackage(context.getPackageName());
                    sendSessionBroadcast(intentD);
                }

                ContentResolver resolver = context.getContentResolver();
                Uri uri = SessionProviderClient.getSessionEndUri(context);
                // The session id becomes a path segment. Session 5, for example, notifies the end
                // URI followed by /5, so observers can tell which session ended.
                uri = uri.buildUpon().appendEncodedPath(String.valueOf(sessionId)).build();
                resolver.notifyChange(uri, null);
            }
            // Cleared whether or not broadcasts are on, so a start that was never announced is not
            // replayed after its session has ended.
            pendingSessionStart = null;
        }

        // Cancels any pending timeout so it cannot end a later session.
        mAlarmManager.cancel(sessionEndIntent);
        delayedTask.cancel();
    }

    public synchronized void onActivityStart(Activity activity) {
        try {
            // Replacing the delayed task and cancelling the alarm stops a timeout from the
            // previous stop from ending the session the user has just returned to. Failures are
            // logged, so the count still updates.
            delayedTask.cancel();
            delayedTask = new DelayedRunnable();
            mAlarmManager.cancel(sessionEndIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the step up from zero visible activities starts monitoring and a session. Later
        // activities just raise the count.
        if (activityCount == 0) {
            homeKeyMonitor.start();

            startSession();
        }

        activityCount++;
    }

    public synchronized void onActivityStop(Activity activity, boolean isBackPressed) {
        activityCount--;
        // Clamped so an unmatched stop cannot drive the count negative and block the next start.
        if (activityCount < 0) {
            activityCount = 0;
        }

        if (activityCount == 0) {
            homeKeyMonitor.stop();

            // 按下Home键或返回键时直接结束Session，不延时
            if (homeKeyMonitor.isHomeKeyPressed() || isBackPressed) {
                endSession();
            } else {
                // Session超时处理
                int delay = RemoteConfigAccess.optInt(10, new String[]{}) * 1000;
                // With the default of 1, an elapsed-realtime wakeup alarm sends the pending-end
                // broadcast handled in the constructor. Any other value posts a task to the main
                // looper instead.
                if (RemoteConfigAccess.optInt(1, new String[]{}) == 1) {
                    try {
                        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, sessionEndIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    delayedTask.postOn(new Runnable() {
                        @Override
                        public void run() {
                            // Goes through the session provider rather than calling this instance
                            // directly.
                            SessionProviderClient.forceEndSession();
                        }
                    }, new Handler(Looper.getMainLooper()), delay);
                }
            }
        }
    }

    /**
     * The system send is tried first and a failure is only logged, so the in-app notification
     * below is still sent.
     */
    public final void sendSessionBroadcast(Intent intent) {
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 应用内的监听者在消息总线上收同名通知
        NotificationCenter.sendNotification(intent.getAction());
    }

    public void setBroadcastEnabled(boolean enabled) {
        synchronized (broadcastEnabled) {
            // Only a switch from off to on replays a start, using the current sessionId. An end
            // suppressed while broadcasts were off is not replayed.
            if (!broadcastEnabled && enabled) {
                if (pendingSessionStart != null) {
                    Intent intent = new Intent("hs.app.session.SESSION_START");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("hs.app.session.SESSION_ID", sessionId);
                    sendSessionBroadcast(intent);

                    if (!RemoteConfigAccess.optBoolean(false, new String[]{})) {

                        Intent intentD = new Intent("hs.diverse.session.SESSION_START");
                        intentD.setPackage(context.getPackageName());
                        sendSessionBroadcast(intentD);
                    }

                    pendingSessionStart = null;
                }
            }

            broadcastEnabled = enabled;
        }
    }

    public synchronized void forceEndSession() {
        // Zeroing the count treats every activity as stopped, and setting sessionActive to true
        // lets endSession get past its early return.
        activityCount = 0;
        sessionActive = true;
        endSession();
    }

    public int getSessionId() {
        return sessionId;
    }

    public long getSessionStartMillis() {
        return sessionStartMillis;
    }

    public long getFirstSessionStartMillis() {
        return firstSessionStartMillis;
    }

    public long getLastSessionEndMillis() {
        return lastSessionEndMillis;
    }

    public float getTotalUsageSeconds() {
        return totalUsageSeconds;
    }

    public boolean isFirstSession() {
        // True only while session number 1, the first since install, is active.
        return isSessionActive() && 1 == sessionId;
    }

    public boolean isVersionChanged() {
        if (!isSessionActive()) {
            return false;
        }

        // The stored record is the one written at the end of an earlier session. If parse returns
        // null, the result is false.
        AppVersionInfo lastVersionInfo = AppVersionInfo.parse(PrefsStore.getInstance(context).getString("hs.app.session.LAST_VERSION_INFO", null));
        // Compares only the OS version field against the current OS version.
        return lastVersionInfo != null && !AppVersionInfo.getOsVersion().equals(lastVersionInfo.osVersion);

    }

    public boolean isUpgraded() {
        if (!isSessionActive()) {
            return false;
        }

        AppVersionInfo lastVersionInfo = AppVersionInfo.parse(PrefsStore.getInstance(context).getString("hs.app.session.LAST_VERSION_INFO", null));
        // A stored versionCode of 41 and a current one of 42 counts as an upgrade. An equal or
        // lower current code does not.
        return lastVersionInfo != null && AppVersionInfo.getVersionCode() > lastVersionInfo.versionCode;

    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public final void loadSessionInfo() {
        sessionStartMillis = System.currentTimeMillis();
        // A stored count of 4 gives sessionId 5, which is written back at once, so the count
        // advances even if this session never reaches saveSessionInfo.
        sessionId = PrefsStore.getInstance(context).getInt("hs.app.session.total_session_count", 0) + 1;
        PrefsStore.getInstance(context).putInt("hs.app.session.total_session_count", sessionId);
        // Zero or less means no first session has been recorded yet.
        if (firstSessionStartMillis <= 0) {
            firstSessionStartMillis = sessionStartMillis;
            PrefsStore.getInstance(context).putLong("hs.app.session.first_session_start_time", firstSessionStartMillis);
        }
    }

    public final void saveSessionInfo() {
        long sessionEndMillis = System.currentTimeMillis();
        // A start at 1000 ms and an end at 4500 ms add 3.5 seconds to the running total.
        float sessionDuration = (float) (sessionEndMillis - sessionStartMillis) / 1000f;
        totalUsageSeconds += sessionDuration;
        PrefsStore.getInstance(context).putFloat("hs.app.session.total_usage_seconds", totalUsageSeconds);
        lastSessionEndMillis = sessionEndMillis;
        PrefsStore.getInstance(context).putLong("hs.app.session.last_session_end_time", lastSessionEndMillis);
        if (!versionInfoSaved) {
            AppVersionInfo versionInfo = new AppVersionInfo();
            versionInfo.versionCode = AppVersionInfo.getVersionCode();
            versionInfo.appVersion = AppVersionInfo.getVersionName();
            versionInfo.osVersion = AppVersionInfo.getOsVersion();

            PrefsStore.getInstance(context).putString("hs.app.session.LAST_VERSION_INFO", versionInfo.toString());

            versionInfoSaved = true;
        }
    }

    public final void startSession() {
        // Stops a second start while one is open, so sessionId and the stored count advance once
        // per session.
        if (sessionActive) {
            return;
        }
        sessionActive = true;
        // Loaded before the broadcasts, so the session id sent out is the new one.
        loadSessionInfo();

        Analytics.flushEvents();
        UsageStats.reportActiveDays();

        synchronized (broadcastEnabled) {
            if (broadcastEnabled) {
                Intent intent = new Intent("hs.app.session.SESSION_START");
                intent.setPackage(context.getPackageName());
                intent.putExtra("hs.app.session.SESSION_ID", sessionId);
                sendSessionBroadcast(intent);

                if (!RemoteConfigAccess.optBoolean(false, new String[]{})) {

                    Intent intentD = new Intent("hs.diverse.session.SESSION_START");
                    intentD.setPackage(context.getPackageName());
                    sendSessionBroadcast(intentD);
                }

                ContentResolver resolver = context.getContentResolver();
                Uri uri = SessionProviderClient.getSessionStartUri(context);
                uri = uri.buildUpon().appendEncodedPath(String.valueOf(sessionId)).build();
                resolver.notifyChange(uri, null);

                pendingSessionStart = null;
            } else {
                // Marks an unannounced start for setBroadcastEnabled to replay.
                pendingSessionStart = new Object();
            }
        }
    }
}
