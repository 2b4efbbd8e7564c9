/*
 * Shows a one-time test alert screen, for a topic chosen by remote config, when the app opens.
 * init stores the first context it gets and registers an app-open listener. On each open, while
 * the manager is enabled, the listener posts showAlertIfNeeded to a TaskExecutor thread. That
 * method checks the shown flag, the topic, the topic's optional time window and its body, then
 * starts TestAlertActivity, reports a show event and sets the shown flag so later opens skip the
 * alert.
 */
package app.autopilot.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import net.vallara.autopilot.rtot.TestAlertActivity;

import app.topic.resource.AutopilotPrefs;
import app.topic.resource.TimeSectionChecker;

public class TestAlertManager {
    /**
     * Set once by init. Later init calls are ignored while this is non-null.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    /**
     * A static switch, on by default, that is checked on each app open before any work is posted.
     */
    public static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        TestAlertManager.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    @SuppressLint("StaticFieldLeak")
    public static final TestAlertManager INSTANCE = new TestAlertManager();

    public static TestAlertManager getInstance() {
        return INSTANCE;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public void init(Context context) {
        if (appContext != null) {
            return;
        }
        // The context is stored as passed, not converted to its application context.
        appContext = context;
        AppEvents.getInstance().addAppOpenListener(new AppEvents.AppOpenListener() {
            @Override
            @MainThread
            public void onAppOpen() {
                if (!isEnabled()) {
                    return;
                }
                TaskExecutor.postConcurrent(new Runnable() {
                    @Override
                    public void run() {
                        TestAlertManager.showAlertIfNeeded(getAppContext());
                    }
                });
            }
        });
    }

    public static void showAlertIfNeeded(Context context) {
        if (context == null) {
            return;
        }
        if (AutopilotPrefs.isRtotShown(context)) {
            return;
        }
        String topicId = getAlertKey(context);
        if (TextUtils.isEmpty(topicId)) {
            return;
        }
        String startTime = "";
        String endTime = "";
        // A failure while reading either time is swallowed and leaves that time empty, which the
        // next check treats as no time limit.
        try {
            startTime = TopicManager.getInstance().getVariationValue(topicId, "start_time");
            endTime = TopicManager.getInstance().getVariationValue(topicId, "end_time");
        } catch (Throwable e) {
        }
        // The time window applies only when both the start and end times are non-empty.
        boolean timeGood = TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime) || TimeSectionChecker.isInAutopilotSection(startTime, endTime);

        if (!timeGood) {
            return;
        }

        String alertBody = TopicManager.getInstance().getVariationValue(topicId, "body");
        if (TextUtils.isEmpty(alertBody)) {
            return;
        }
        // Once the activity is started and the show event tracked, the shown flag is set, which
        // stops any later call from showing the alert again.
        TestAlertActivity.start(context, topicId);
        EventReporter.getInstance().trackTopicEventAsync(context, topicId, "show", null, "", null);
        AutopilotPrefs.setRtotShown(context, true);
    }

    /**
     * The context argument is not used; the topic comes from RemoteConfig.
     */
    public static String getAlertKey(Context context) {
        return RemoteConfig.getInstance().getResourcePreloadTopic();
    }
}
