/*
 * Tracks app sessions through one process-wide instance. init loads lifetime, daily and timing
 * counters from AutopilotPrefs. The synchronized start and end paths update those counters, write
 * them back, send package-scoped broadcasts and then post listener callbacks to the main thread
 * through TaskExecutor.postMain. The inSession flag turns a repeated start or end into a no-op
 * until the opposite call arrives. init must run before a session ends, because the end path calls
 * context.getPackageName() directly.
 */
package app.autopilot.config;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.MainThread;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.autopilot.userdata.AutopilotDataProvider;
import app.autopilot.userdata.UserPropertyEditor;
import app.autopilot.userdata.UserPropertyManager;
import app.session2.SessionController;
import app.pet.config.DayUtil;
import app.topic.resource.AndroidUtils;
import app.topic.resource.AutopilotPrefs;
import app.etl.params.Logger;

public class AppEvents implements SessionController {
    public static AppEvents instance = new AppEvents();

    /**
     * Copy-on-write lists let listeners be added from any thread while a main-thread loop runs
     * over an earlier snapshot.
     */
    public CopyOnWriteArrayList<AppOpenListener> startListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<AppBackgroundListener> endListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<AppTimeListener> durationListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<SessionUpdateListener> updateListeners = new CopyOnWriteArrayList<>();
    public Context context;
    /**
     * -1 means the lifetime session count is not loaded yet; getSequenceId reads it from prefs in
     * that case, and each session start increments it.
     */
    public int sequenceId = -1;
    /**
     * Written only inside the synchronized start and end methods; volatile lets isInSession read
     * it from other threads without taking the lock.
     */
    public volatile boolean inSession = false;

    /**
     * Time of the first session start of the current day; with dailySessionCount it drives the
     * per-day counter, which resets to 1 when a start falls on a different day.
     */
    public long dayStartTime;
    public long firstLaunchTime;

    public double lastSessionDurationSeconds = 0;

    public String sessionId;
    public float totalUsageSeconds;
    /**
     * Wall-clock start of the current session; set to -1 once that session's duration has been
     * counted, so a second end cannot add it again.
     */
    public long sessionStartTime;
    public long sessionEndTime;
    public int dailySessionCount;

    public AppEvents() {
    }

    public interface AppOpenListener {
        @MainThread
        void onAppOpen();
    }

    public interface AppBackgroundListener {
        @MainThread
        void onAppBackground();
    }

    public interface AppTimeListener {
        @MainThread
        void onDuration(long duration);
    }

    public interface SessionUpdateListener {
        @MainThread
        void onSessionUpdate();
    }

    public static synchronized AppEvents getInstance() {
        return instance;
    }

    /**
     * Call before startSession so sequenceId and dailySessionCount continue from the stored values
     * instead of -1 and 0.
     */
    public void init(Context con) {
        context = con;
        firstLaunchTime = AutopilotPrefs.getFirstSessionStartTime(context);
        sessionEndTime = AutopilotPrefs.getLastSessionEndTime(context);
        totalUsageSeconds = AutopilotPrefs.getTotalUsageSeconds(context);
        sequenceId = AutopilotPrefs.getTotalSessionCount(context);
        dailySessionCount = AutopilotPrefs.getSequenceIdInCurrentDay(context);
        dayStartTime = AutopilotPrefs.getLastSessionStartDayTime(context);
    }

    public void addDurationListener(AppTimeListener listener) {
        durationListeners.add(listener);
    }

    public void addAppBackgroundListener(AppBackgroundListener listener) {
        endListeners.add(listener);
    }

    public void addAppOpenListener(AppOpenListener listener) {
        startListeners.add(listener);
    }

    @Override
    public void startSession() {
        startSessionInternal();
    }

    @Override
    public void enterBackground() {
        notifyDurationListeners(0);
    }

    @Override
    public void endSession(long millis) {
        endSessionInternal(millis);
    }

    /**
     * Ends the session with the time since it started.
     */
    public void endSession() {
        endSession(System.currentTimeMillis() - sessionStartTime);
    }

    @Override
    public void enterForeground() {
        reportSessionStats();
    }

    public void onDuration(long millis) {
        notifyDurationListeners(millis);
    }

    public void clearSessionId() {
        sessionId = null;
    }

    public final void notifyDurationListeners(final long millis) {
        TaskExecutor.postMain(new Runnable() {
            @Override
            public void run() {
                // Iterates a copy, so a listener that adds or removes listeners during its
                // callback does not change this round.
                for (AppTimeListener listener : new ArrayList<>(durationListeners)) {
                    listener.onDuration(millis);
                }
            }
        });
    }

    public double getLastSessionDuration() {
        return lastSessionDurationSeconds;
    }

    public final void updateSessionEndInfo(long sessionDurationMillis) {
        sessionEndTime = System.currentTimeMillis();
        AutopilotPrefs.setLastSessionEndTime(context, sessionEndTime);

        float sessionDurationSeconds = 0;
        // Duration is counted only when a start was recorded; otherwise the end time is still
        // saved but lastSessionDurationSeconds and the total stay unchanged. Example: 90500 ms
        // gives 90.5 seconds, which is added to totalUsageSeconds and persisted.
        if (sessionStartTime > 0) {
            lastSessionDurationSeconds = sessionDurationMillis / 1000.D;
            sessionDurationSeconds = (float) lastSessionDurationSeconds;
            totalUsageSeconds += sessionDurationSeconds;
            AutopilotPrefs.setTotalUsageSeconds(context, totalUsageSeconds);
            sessionStartTime = -1;
        }

        Logger.debug("AutopilotSessionMgr", "updateSessionInfoWhenSessionEnd(), totalUsageMillis: " + totalUsageSeconds + ", sessionDuration:" + sessionDurationSeconds);
    }

    public final void updateSessionStartInfo() {
        sessionStartTime = System.currentTimeMillis();
        sessionId = UUID.randomUUID().toString();
        sequenceId++;
        AutopilotPrefs.setTotalSessionCount(context, sequenceId);
        Logger.debug("AutopilotSessionMgr", "updateSessionInfoWhenSessionStart(), session sequence id in life time = " + sequenceId);
        // Example: a third start on the same day makes dailySessionCount 3; the first start on a
        // later day resets it to 1 and moves dayStartTime to now. Both branches persist the new
        // count.
        if (!DayUtil.isSameDay(dayStartTime, System.currentTimeMillis())) {
            dailySessionCount = 1;
            dayStartTime = System.currentTimeMillis();
            AutopilotPrefs.setLastSessionStartDayTime(context, dayStartTime);
        } else {
            dailySessionCount++;
        }
        AutopilotPrefs.setSequenceIdInCurrentDay(context, dailySessionCount);

        // First launch time is recorded once, from the first session start seen while the stored
        // value is zero or negative.
        if (firstLaunchTime <= 0) {
            firstLaunchTime = sessionStartTime;
            AutopilotPrefs.setFirstSessionStartTimeIfUnset(context, firstLaunchTime);
        }
    }

    public int getSequenceId() {
        if (sequenceId == -1) {
            sequenceId = AutopilotPrefs.getTotalSessionCount(context);
        }
        return sequenceId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isInSession() {
        return inSession;
    }

    public final void reportSessionStats() {
        UserPropertyEditor editor = UserPropertyManager.getInstance().newEditor();
        editor.setCountry(JsonUtils.normalizeValue(CountryDetector.getInstance().getCountry()));
        editor.setLanguage(AndroidUtils.getLocaleLanguage());
        // getRawOffset is in milliseconds and excludes daylight saving, so the stored value is the
        // standard offset in seconds; example: 19800000 ms becomes 19800.
        editor.setTimezone((long) (TimeZone.getDefault().getRawOffset() / 1000));
        editor.apply();

        // Update listeners run later on the main thread, after this method returns, over a
        // snapshot of updateListeners.
        TaskExecutor.postMain(new Runnable() {
            @Override
            public void run() {
                for (SessionUpdateListener listener : new ArrayList<>(updateListeners)) {
                    listener.onSessionUpdate();
                }
            }
        });
    }

    public final synchronized void startSessionInternal() {
        // A second start while a session is open is logged and ignored, so counters advance once
        // per session.
        if (inSession) {
            Logger.warn("AutopilotSessionMgr", "startSession(), duplicated session START!, thread id = " + Thread.currentThread().getId());
            return;
        }
        Logger.debug("AutopilotSessionMgr", "startSession(), start, thread id = " + Thread.currentThread().getId());
        // State and counters change before the broadcast and the posted listeners, so anything
        // reading getSessionId or getSequenceId from them sees the new session.
        inSession = true;
        updateSessionStartInfo();

        Logger.debug("AutopilotSessionMgr", "startSession(), notify session start");
        if (context != null) {
            Intent activeTopicNotify = new Intent("net.vallara.autopilot.SESSION_START");
            // setPackage limits delivery to receivers in this app's own package.
            activeTopicNotify.setPackage(context.getPackageName());
            AndroidUtils.sendBroadcastSafely(context, activeTopicNotify);
        }

        AutopilotDataProvider dataProvider = UserPropertyManager.getInstance().getUserProperties();
        Boolean optIn = dataProvider.getGdprConsent();
        // A null consent value counts as no consent, so the active-day count is left alone.
        if (optIn != null && optIn) {
            // with consent, bump the stored day counter when the stored time is not today
            boolean sameDay = DayUtil.isSameDay(dataProvider.getInstallTime(), System.currentTimeMillis());
            if (!sameDay) {
                UserPropertyEditor editor = UserPropertyManager.getInstance().newEditor();
                editor.setActiveDayCount(dataProvider.getActiveDayCount() + 1);
                editor.apply();
            }
        }

        TaskExecutor.postMain(new Runnable() {
            @Override
            public void run() {
                for (AppOpenListener listener : new ArrayList<>(startListeners)) {
                    if (listener != null) {
                        listener.onAppOpen();
                    }
                }
            }
        });

        Logger.debug("AutopilotSessionMgr", "startSession(), stop, thread id = " + Thread.currentThread().getId());
    }

    public final synchronized void endSessionInternal(long sessionTimeMillis) {
        // An end without an open session is logged and ignored, which keeps a stray end from
        // counting time twice.
        if (!inSession) {
            Logger.warn("AutopilotSessionMgr", "endSession(), duplicated session END!, thread id = " + Thread.currentThread().getId());
            return;
        }
        Logger.debug("AutopilotSessionMgr", "endSession(), start, thread id = " + Thread.currentThread().getId());
        // End info is written before inSession is cleared and before background listeners are
        // posted, so getLastSessionDuration already holds this session's value when they run.
        updateSessionEndInfo(sessionTimeMillis);
        inSession = false;

        Logger.debug("AutopilotSessionMgr", "endSession(), notify session end");
        Intent activeTopicNotify = new Intent("net.vallara.autopilot.SESSION_END");
        activeTopicNotify.setPackage(context.getPackageName());
        AndroidUtils.sendBroadcastSafely(context, activeTopicNotify);

        TaskExecutor.postMain(new Runnable() {
            @Override
            public void run() {
                for (AppBackgroundListener listener : new ArrayList<>(endListeners)) {
                    listener.onAppBackground();
                }
            }
        });

        Logger.debug("AutopilotSessionMgr", "endSession(), stop, thread id = " + Thread.currentThread().getId());
    }
}
