/*
 * Counts the started activities that are tracked and reports the transitions to
 * DefaultSessionController: foreground when the count rises from 0 to 1, background when it falls
 * from 1 to 0. An empty channel list tracks every activity, otherwise only the activities whose
 * class names are listed.
 */
package app.session2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;

/**
 * Counts the started activities and tells DefaultSessionController when the app comes to the
 * foreground and goes to the background. With channels given, only those activities count.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private final List<String> channels;
    private int startedCount;

    public ActivityLifecycleTracker(List<String> channels) {
        this.channels = channels;
    }

    private boolean isTracked(Activity activity) {
        // Matches on the fully qualified class name.
        return channels.isEmpty() || channels.contains(activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: only the start that lifts the count from 0 triggers foreground.
        if (isTracked(activity) && startedCount++ == 0) {
            DefaultSessionController.getInstance(activity.getApplication()).foreground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The greater-than-zero guard keeps an uncounted stop from driving the count negative;
        // starting A and B gives 2, stopping A gives 1, and stopping B gives 0 and reports
        // background.
        if (isTracked(activity) && startedCount > 0 && --startedCount == 0) {
            DefaultSessionController.getInstance(activity.getApplication()).background();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
