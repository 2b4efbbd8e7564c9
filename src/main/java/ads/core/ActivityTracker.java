package ads.core;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityTracker {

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
}
