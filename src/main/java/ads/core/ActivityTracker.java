/*
 * Keeps two process-wide static lists of activities, one for those created and one for those
 * currently visible, fed by lifecycle callbacks. An add skips an activity already present, so each
 * activity appears at most once per list. Activities that implement SessionMarker also forward
 * their visibility changes to both session trackers: a start on resume, and a stop that carries
 * the backPressed flag.
 */
package ads.core;

import android.app.Activity;

import app.session.SessionProviderClient;
import app.session.api.SessionMarker;
import d.a.e.d.session.SessionManager;

import java.util.ArrayList;

public class ActivityTracker {

    /**
     * Public and static, so every caller sees and can change the same lists. Entries leave only
     * through onActivityDestroyed, or for resumedActivities also through setActivityVisible.
     */
    public static ArrayList<Activity> startedActivities = new ArrayList<>();
    public static ArrayList<Activity> resumedActivities = new ArrayList<>();


    public static void addStartedActivity(Activity activity){
        if(!startedActivities.contains(activity)) {
            startedActivities.add(activity);
        }
    }

    public static void addResumedActivity (Activity activity){
        if(!resumedActivities.contains(activity)) {
            resumedActivities.add(activity);
        }
    }

    public static void onActivityCreated(Activity activity) {
        addStartedActivity(activity);
    }

    /**
     * Called from onStart: the activity is visible from here on.
     */
    public static void onActivityResumed(Activity activity) {
        addResumedActivity(activity);
        if (activity instanceof SessionMarker) {
            SessionProviderClient.onActivityStart(activity);
            SessionManager.getInstance().onActivityStart(activity);
        }
    }

    /**
     * Called from onStop: the activity is no longer visible, whether it was left with back
     * (backPressed) or covered.
     */
    public static void setActivityVisible(Activity activity, boolean backPressed) {
        resumedActivities.remove(activity);
        if (activity instanceof SessionMarker) {
            SessionProviderClient.onActivityStop(activity, backPressed);
            SessionManager.getInstance().onActivityStop(activity, backPressed);
        }
    }

    public static void onActivityDestroyed(Activity activity) {
        startedActivities.remove(activity);
        resumedActivities.remove(activity);
    }

    /**
     * The instance methods work on the static lists, so all instances share one state.
     */
    public void track(Activity activity) {
        addStartedActivity(activity);
    }

    public void untrack(Activity activity) {
        onActivityDestroyed(activity);
    }
}
