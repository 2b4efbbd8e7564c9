package app.session2;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.info.ContentProviderUtils;
import autopilot.Lifecycle2;

import net.vallara.autopilot.core.AutopilotProvider;

/**
 * The lifecycle of the app's activities: a session starts with the first activity and ends when
 * the app has stayed in the background for the session end delay of the config.
 */
public class DefaultSessionController extends Lifecycle2 {
    /**
     * One controller per process. The Application passed on the first call is the one kept.
     */
    private static DefaultSessionController instance;

    private final Application application;
    /**
     * Bound to the main looper, so the session end runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null while an end is scheduled. A return to the foreground in that time cancels it.
     */
    private Runnable pendingEnd;
    private boolean inSession;
    /**
     * Foreground time summed over the session, in milliseconds.
     */
    private long sessionTime;
    private long foregroundTime;

    private DefaultSessionController(Application application) {
        this.application = application;
    }

    /**
     * synchronized, so two threads cannot create two controllers.
     */
    public static synchronized DefaultSessionController getInstance(Application application) {
        if (instance == null) {
            instance = new DefaultSessionController(application);
        }
        return instance;
    }

    /**
     * The first activity started: a return within the delay keeps the session.
     */
    public void foreground() {
        // Back within the delay: the end is cancelled, and the session continues with its time
        // kept.
        if (pendingEnd != null) {
            handler.removeCallbacks(pendingEnd);
            pendingEnd = null;
        } else if (!inSession) {
            inSession = true;
            sessionTime = 0;
            if (listener != null) {
                listener.startSession();
            }
        }
        foregroundTime = System.currentTimeMillis();
        onForeground();
    }

    /**
     * The last activity stopped.
     */
    public void background() {
        // Adds this stay in the foreground; e.g. foreground at 1000 ms and background at 4000 ms
        // add 3000.
        sessionTime += System.currentTimeMillis() - foregroundTime;
        onBackground();
        pendingEnd = new Runnable() {
            @Override
            public void run() {
                pendingEnd = null;
                inSession = false;
                // onDelay gets the total foreground time of the session that ended.
                onDelay(sessionTime);
            }
        };
        // A delay of 0 still goes through the handler, so the end runs on a later turn of the main
        // loop, not during this call.
        handler.postDelayed(pendingEnd, getSessionEndDelay());
    }

    private long getSessionEndDelay() {
        // Asked each time the app goes to the background, so a changed config applies to the next
        // end.
        Bundle result = ContentProviderUtils.callWithRetry(application, AutopilotProvider.getProviderUri(application), "CALL_GET_SESSION_END_DELAY", null, null);
        // A null result, with no answer from the provider, is treated as -1 too.
        long delay = result == null ? -1 : result.getLong("EXTRA_GET_SESSION_END_DELAY", -1);
        // -1: the config sets no delay, the session ends at once
        return Math.max(delay, 0);
    }
}
