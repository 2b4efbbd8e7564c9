/*
 * Tracks whether an express ad view is really on screen and tells a listener when that changes.
 * Three triggers added by start lead to updateVisibility, which reruns the full isViewVisible
 * check and stores the result in visibleState: the view's pre-draw pass, screen and system-dialog
 * broadcasts, and pause or resume of the hosting activity. Pre-draw triggers are throttled: while
 * a 500 ms delay task is pending they only set pendingRecheck. stop removes the hooks and resets
 * the state.
 */
package ad.express.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewTreeObserver;

import app.etl.params.AdLoadTask;
import app.etl.params.AppExecutors;
import app.etl.params.BroadcastHelper;
import app.etl.params.Logger;
import app.task2.DelayedRunnable;

import java.lang.reflect.Field;

public class ExpressVisibilityChecker implements AdLoadTask {

    public ExpressAdView adView;
    public Activity activity;
    public DelayedRunnable delayTask;
    public ExpressVisibilityChecker.VisibilityListener listener;
    /**
     * -1 means not yet checked, 0 hidden and 1 visible; -1 makes the next check report a change
     * whatever its result.
     */
    public int visibleState = -1;
    /**
     * Gates updateVisibility, so checks that arrive before start or after stop do nothing.
     */
    public volatile boolean started = false;
    /**
     * Set when a pre-draw check arrives while delayTask is pending, so that one catch-up check
     * runs when the delay ends.
     */
    public boolean pendingRecheck;
    public ViewTreeObserver.OnPreDrawListener preDrawListener =
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ExpressVisibilityChecker.this.postCheck();
                    return true;
                }
            };

    public Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Only the activity hosting the ad view matters; pause and resume of other
                    // activities are ignored.
                    if (activity == ExpressVisibilityChecker.this.activity) {
                        ExpressVisibilityChecker.this.updateVisibility();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (activity == ExpressVisibilityChecker.this.activity) {
                        ExpressVisibilityChecker.this.updateVisibility();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }
            };

    public ExpressVisibilityChecker(ExpressAdView adView, VisibilityListener listener) {
        this.adView = adView;
        this.activity = findActivity(adView);
        this.listener = listener;
    }

    /**
     * Walks the view's context down through ContextWrapper base contexts until it finds an
     * Activity. If there is none, it repeats with the parent view up the tree, and returns null
     * once the root is passed without a match.
     */
    public static Activity findActivity(View view) {
        Activity result = null;
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                result = (Activity) context;
                return result;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        if (view.getParent() != null && view.getParent() instanceof View) {
            return findActivity((View) view.getParent());
        }
        return result;
    }

    /**
     * Returns true only if every check passes, in this order: an activity is known, a root view
     * exists, the view is VISIBLE (0), the screen is on, the view is attached, every ancestor View
     * is VISIBLE, part of the view is on screen, and the activity's mResumed flag is true. Each
     * failed check logs its reason and the elapsed time.
     */
    public static boolean isViewVisible(View view, Activity activity) {

        boolean visible = false;
        long time = System.currentTimeMillis();
        if (activity == null) {
            Logger.debug("ExpressVisibleCheck",
                    "checkVisible() Visible = " + visible + ", reason = mActivity, time = " + (System.currentTimeMillis() - time));
            return visible;
        } else if (view.getRootView() == null) {
            Logger.debug("ExpressVisibleCheck",
                    "checkVisible() Visible = " + visible + ", reason = getRootView, time = " + (System.currentTimeMillis() - time));
            return visible;
        } else if (view.getVisibility() != 0) {
            Logger.debug("ExpressVisibleCheck",
                    "checkVisible() Visible = " + visible + ", reason = getVisibility, time = " + (System.currentTimeMillis() - time));
            return visible;
        }

        // If the power service lookup throws, the screen counts as off and the view as hidden.
        boolean powerManager = false;
        try {
            powerManager = ((PowerManager) activity.getSystemService("power")).isScreenOn();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (!powerManager) {
            Logger.debug("ExpressVisibleCheck",
                    "checkVisible() Visible = " + visible + ", reason = isScreenOn, time = " + (System.currentTimeMillis() - time));
            return visible;
        }

        // the view counts as attached while its mAttachInfo field is set
        boolean attachedToWindow = false;
        // Fields are matched by name suffix; if none matches or reading it fails, attachedToWindow
        // stays false.
        Field[] declaredFields = View.class.getDeclaredFields();
        for (int index = 0; index < declaredFields.length; ++index) {
            if (declaredFields[index].getName().endsWith("mAttachInfo")) {
                declaredFields[index].setAccessible(true);
                try {
                    Object value = declaredFields[index].get(view);
                    if (value != null) {
                        attachedToWindow = true;
                    }
                } catch (IllegalAccessException exception) {
                    exception.printStackTrace();
                }
            }
        }

        if (!attachedToWindow) {
            Logger.debug("ExpressVisibleCheck",
                    "checkVisible() Visible = " + visible + ", reason = isAttachedToWindow, time = " + (System.currentTimeMillis() - time));
            return visible;
        }

        View parentView = view;
        // Stops at the first parent that is not a View, such as the view root. A GONE or INVISIBLE
        // ancestor hides the view even when the view itself is VISIBLE.
        while (parentView.getParent() != null && parentView.getParent() instanceof View) {
            parentView = (View) parentView.getParent();
            if (parentView.getVisibility() != 0) {
                Logger.debug("ExpressVisibleCheck", "checkVisible() Visible = " + visible + ", reason = " + parentView + "not visible, time = " + (System.currentTimeMillis() - time));
                return visible;
            }
        }

        // False when no part of the view lies inside the visible window, for example when it is
        // scrolled fully out of a list.
        if (!view.getGlobalVisibleRect(new Rect())) {
            Logger.debug("ExpressVisibleCheck",
                    "checkVisible() Visible = " + visible + ", reason = getGlobalVisibleRect, time = " + (System.currentTimeMillis() - time));
            return visible;
        }

        declaredFields = Activity.class.getDeclaredFields();
        for (int index = 0; index < declaredFields.length; ++index) {
            if (declaredFields[index].getName().endsWith("mResumed")) {
                declaredFields[index].setAccessible(true);
                try {
                    // Returns at the first readable match. If reading throws, the loop keeps
                    // searching, and with no match the method ends by returning false.
                    visible = ((Boolean) declaredFields[index].get(activity));
                    Logger.debug("ExpressVisibleCheck",
                            "checkVisible() Visible = " + visible + ", reason = mResumed, time = " + (System.currentTimeMillis() - time));
                    return visible;
                } catch (IllegalAccessException exception) {
                    exception.printStackTrace();
                }
            }
        }

        Logger.debug("ExpressVisibleCheck",
                "checkVisible() Visible = " + visible + " time = " + (System.currentTimeMillis() - time));
        return visible;
    }


    /**
     * new Handler() binds to the calling thread's looper, which for a pre-draw callback is the UI
     * thread, so the check runs after the current draw pass rather than inside it.
     */
    public final void postCheck() {
        Handler handler = new Handler();
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (ExpressVisibilityChecker.this.delayTask == null) {
                            ExpressVisibilityChecker.this.updateVisibility();
                        } else {
                            ExpressVisibilityChecker.this.pendingRecheck = true;
                        }
                    }
                });
    }

    public void clearActivity() {
        if (activity != null) {
            activity = null;
        }
    }

    public final void updateVisibility() {
        if (!started) {
            return;
        }
        boolean visible = isViewVisible(adView, activity);
        // Notifies only on the first check after start and on real flips. For example, state 1
        // with a hidden result becomes 0 and fires one callback, while a second hidden result
        // stays silent.
        if (visibleState == -1 || visible != (visibleState == 1)) {
            Logger.debug("ExpressVisibleChange", "Visible Change! Visible = " + visible);
            visibleState = visible ? 1 : 0;
            listener.onVisibilityChanged();
        }

        // The earlier delay is cancelled so that only the newest window decides when the catch-up
        // check runs.
        if (delayTask != null) {
            delayTask.cancel();
        }

        // further checks within 500 ms are merged into one re-check
        delayTask = new DelayedRunnable();
        delayTask.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared first so the catch-up updateVisibility can open a new 500 ms window of
                // its own.
                ExpressVisibilityChecker.this.delayTask = null;
                if (ExpressVisibilityChecker.this.pendingRecheck) {
                    ExpressVisibilityChecker.this.updateVisibility();
                    ExpressVisibilityChecker.this.pendingRecheck = false;
                }
            }
        }, 500);
    }

    public boolean isVisible() {
        return visibleState == 1;
    }

    public void onActivityChanged() {
        refreshActivity();
    }

    /**
     * Re-resolves the hosting activity from the view's context and parents, for when the view may
     * now sit in a different activity.
     */
    public void refreshActivity() {
        activity = findActivity(adView);
    }

    /**
     * Each hook is removed before it is added, so calling start twice still leaves a single
     * registration.
     */
    public void start() {
        started = true;
        adView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        adView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        BroadcastHelper.register(this, filter);
        ((Application) adView.getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        ((Application) adView.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void stop() {
        // Resetting to -1 makes the first check after the next start notify the listener.
        started = false;
        visibleState = -1;
        if (delayTask != null) {
            delayTask.cancel();
            delayTask = null;
        }

        BroadcastHelper.unregister(this);
        adView.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
        ((Application) adView.getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Posted to the main handler so that the view is read, and the listener told, on the UI
        // thread.
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ExpressVisibilityChecker.this.updateVisibility();
            }
        });
    }

    public interface VisibilityListener {
        void onVisibilityChanged();
    }
}
