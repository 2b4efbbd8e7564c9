package app.etl.params;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tormerio.app.framework.HSApplication;

import java.util.UUID;

import ads.core.ActivityTracker;

/**
 * The ad SDK's view of the application: the application context, the ad session id, the tracked
 * activities, the analytics listener and the ad limits from remote config.
 */
public class AppContext {

    public interface AnalyticsListener {
        void logEvent(String event, Bundle params);
    }

    /**
     * Receives the SDK's analytics events (FirebaseEventLogger); nothing is reported while null.
     */
    public static AnalyticsListener Settings2;

    private static final AppContext instance = new AppContext();
    private static final ActivityTracker activityTracker = new ActivityTracker();
    /**
     * Read and written only in the two synchronized methods, so both see the same value under the
     * class lock.
     */
    private static String sessionId;

    public int maxShowTimes;
    public int maxClickTimes;

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return HSApplication.getAppContext();
    }

    public static Context get() {
        return getContext();
    }

    /**
     * The current ad session id; a new one is made when there is none.
     */
    public static synchronized String getSessionId() {
        // The first call creates the id, and later calls return that same id until createSessionId
        // replaces it.
        if (sessionId == null) {
            return createSessionId();
        }
        return sessionId;
    }

    /**
     * Makes a new ad session id, which getSessionId then returns.
     */
    public static synchronized String createSessionId() {
        sessionId = UUID.randomUUID().toString();
        return sessionId;
    }

    public static ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    public void registerActivity(Activity activity) {
        activityTracker.track(activity);
    }

    /**
     * The activity that shows the ads is visible from now on.
     */
    public void attachActivity(Activity activity) {
        ActivityTracker.onActivityResumed(activity);
    }

    /**
     * Only stores the limits; nothing in this class checks counts against them.
     */
    public void setAdLimits(int maxShowTimes, int maxClickTimes) {
        this.maxShowTimes = maxShowTimes;
        this.maxClickTimes = maxClickTimes;
    }

    public String getAppName() {
        Context context = getContext();
        // loadLabel gives the package name when the app has no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * No Slack webhook is set up for this app, so SlackUtils sends no alert.
     */
    public String getSlackWebhookUrl() {
        return null;
    }
}
