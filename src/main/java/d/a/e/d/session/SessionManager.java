/*
 * Tracks whether the app is in the foreground by counting started activities, and broadcasts
 * session start and end actions to this app only. Every activity callback posts its work to the
 * worker handler, so the counter, timer and ad-click fields are changed on that one thread. The
 * first start registers the Home key receiver and starts a session; the last stop ends it at once
 * after Home or Back, or otherwise after a 10-second timer that a later start cancels. An ad click
 * recorded shortly before a session end yields a click-to-return time when the next session
 * starts.
 */
package d.a.e.d.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.google.gson.JsonObject;

import sdk.core.SdkConfig;
import app.task2.DelayedRunnable;
import app.etl.params.AppContext;
import app.etl.params.AppExecutors;
import app.etl.params.Logger;

import java.util.HashMap;

/**
 * 跟踪应用程序活动并管理会话
 */
public class SessionManager {

    public static SessionManager instance;
    public long adClickTime;
    public HashMap<String, String> adEventInfo;
    public String adMeta;
    public int activityCounter;
    public Context context;
    public HomeKeyReceiver homeKeyReceiver;
    /**
     * Set by endSession and read by startSession to check that an ad click came just before the
     * previous end.
     */
    public long sessionEndTime;
    public DelayedRunnable delayedEndTask;
    public boolean sessionActive;


    /**
     * 实例化
     * @param context
     */
    public SessionManager(Context context) {
        this.context = context;
        homeKeyReceiver = new HomeKeyReceiver(context);
        delayedEndTask = new DelayedRunnable();
    }

    public static boolean isSessionActive() {
        return getInstance().sessionActive;
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager(AppContext.getContext());
        }
        return instance;
    }

    public final void endSession() {
        sessionEndTime = System.currentTimeMillis();
        sessionActive = false;
        Logger.debug("CommonSessionMgr", "endSession(), start, thread id = " + Thread.currentThread().getId());
        notifySession("net.acb.diverse.session.SESSION_END");
        // Cancelling the timer keeps a pending timed end from ending the session a second time.
        delayedEndTask.cancel();
        Logger.debug("CommonSessionMgr", "endSession(), stop, thread id = " + Thread.currentThread().getId());
    }

    /**
     * onActivityStart调用
     * @param activity
     */
    public void onActivityStart(final Activity activity) {
        AppExecutors.getInstance().getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("CommonSessionMgr", "onActivityStart(), start, activity = " + activity
                        + ", thread id = " + Thread.currentThread().getId());

                try {
                    // Cancels a pending timed end; when the counter is still 0 a new session start
                    // is broadcast anyway.
                    delayedEndTask.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Counter 0 means no activity was started, so this start brings the app to the
                // front.
                if (activityCounter == 0) {
                    homeKeyReceiver.register();
                    Logger.debug("CommonSessionMgr", "onActivityStart(), application goes to front, current time: "
                            + SystemClock.elapsedRealtime() + ", thread id = " + Thread.currentThread().getId());
                    startSession();
                }
                activityCounter += 1;

                Logger.debug("CommonSessionMgr", "onActivityStart(), end(), activityCounter = " + activityCounter
                        + ", thread id = " + Thread.currentThread().getId());
            }
        });
    }

    /**
     * onActivityStop调用
     * @param activity
     * @param isBackPressed
     */
    public void onActivityStop(final Activity activity, final boolean isBackPressed) {
        AppExecutors.getInstance().getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("CommonSessionMgr", "onActivityStop(), start, activity counter = " + activityCounter
                        + ", thread id = " + Thread.currentThread().getId());
                activityCounter -= 1;

                // Clamps at 0 when stops outnumber starts and logs an error.
                if (activityCounter < 0) {
                    activityCounter = 0;
                    Logger.error("CommonSessionMgr", "ERROR: activity count < 0 !!!");
                }

                if (activityCounter == 0) {
                    homeKeyReceiver.unregister();

                    // The Home flag is read after unregister, which leaves it set, so a Home press
                    // since the app came to the front ends the session at once.
                    if (homeKeyReceiver.isHomeKeyPressed() || isBackPressed) {
                        endSession();
                    } else {
                        try {
                            // 延迟10秒结束会话，若在此之前有Activity启动则取消
                            delayedEndTask.cancel();
                            // A new DelayedRunnable replaces the cancelled one, and the end task
                            // runs on the worker handler like the other session work.
                            delayedEndTask = new DelayedRunnable();
                            delayedEndTask.postOn(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.debug("CommonSessionMgr", "Trigger Session_end from timer");
                                    forceEndSession();
                                }
                            }, AppExecutors.getInstance().getWorkerHandler(), 10000);
                        } catch (Exception e) { }
                    }
                }

                Logger.debug("CommonSessionMgr", "onActivityStop(), end, activityCounter = "
                        + activityCounter + ", isHomeKeyPressed = " + homeKeyReceiver.isHomeKeyPressed()
                        + ", isBackPressed = " + isBackPressed + ", thread id = " + Thread.currentThread().getId());
            }
        });
    }

    public final void notifySession(String action) {
        try {
            Logger.debug("CommonSessionMgr", "notify session , action: " + action);
            Intent intent = new Intent(action);
            // The package restricts delivery to this app's receivers; FLAG_RECEIVER_FOREGROUND,
            // available from API 16, asks for foreground-priority delivery. Any failure is
            // swallowed.
            intent.setPackage(context.getPackageName());
            if (Build.VERSION.SDK_INT >= 16) {
                intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
            }
            context.sendBroadcast(intent);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 记录广告点击
     * @param eventInfo
     * @param meta
     * @param clickTime
     */
    public void recordAdClick(final HashMap<String, String> eventInfo, final String meta,
                              final long clickTime) {
        // Fields are written on the worker thread, the same one where startSession reads them
        // inside onActivityStart.
        AppExecutors.getInstance().getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                adClickTime = clickTime;
                adEventInfo = eventInfo;
                adMeta = meta;
            }
        });
    }

    public final void forceEndSession() {
        Logger.debug("CommonSessionMgr", "forceEndSession()");
        // Resetting the counter makes the next activity start be treated as a return to the front.
        activityCounter = 0;
        endSession();
    }

    public final void startSession() {
        Logger.debug("CommonSessionMgr", "startSession(), start, thread id = " + Thread.currentThread().getId());
        sessionActive = true;
        notifySession("net.acb.diverse.session.SESSION_START");

        long currentTime =  System.currentTimeMillis();
        long deltaToLastAdClickedTime = currentTime - adClickTime;
        // Example: a click at time T, a session end at T+1500 ms (under 2 s after the click) and a
        // return at T+120000 ms give a delta of 120000, below the 600000 ms limit, so
        // clickToReturnTime is 120000. A zero click time, a click after the end or a return after
        // 10 minutes skips the block.
        if (deltaToLastAdClickedTime > 0 && deltaToLastAdClickedTime < 1000 * 60 * 10 && adClickTime != 0
                && (sessionEndTime - adClickTime > 0 && sessionEndTime - adClickTime < 2000)) {
            JsonObject info = new JsonObject();
            info.addProperty("clickToReturnTime", deltaToLastAdClickedTime);
            if (SdkConfig.getInstance().isAdInfoEnabled()) {
                info.addProperty("infos", adMeta);
            }
            // Clearing the click time and meta keeps one click from being counted for later
            // sessions.
            adClickTime = 0;
            adMeta = null;
        }
        Logger.debug("CommonSessionMgr", "startSession(), stop, thread id = " + Thread.currentThread().getId());
    }
}
