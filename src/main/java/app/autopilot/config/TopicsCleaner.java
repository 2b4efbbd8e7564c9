/*
 * At most once a day, removes cached resource folders that no topic still uses. The work runs on
 * TaskExecutor's serial thread each time the app goes to background. init stores the context and
 * registers with AppEvents, and must run before a background event so appContext is set.
 */
package app.autopilot.config;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.autopilot.resource.download.ResourceCacheManager;
import net.vallara.autopilot.core.resource.Resource;
import app.topic.resource.AutopilotPrefs;
import app.etl.params.Logger;

public class TopicsCleaner implements AppEvents.AppBackgroundListener{
    public Context appContext;

    public static class SingletonHolder {
        /**
         * The JVM initializes this nested class on first use, so the instance is created when
         * getInstance is first called.
         */
        @SuppressLint("StaticFieldLeak")
        public static final TopicsCleaner instance = new TopicsCleaner();

        public static TopicsCleaner getInstance() {
            return instance;
        }
    }

    public static TopicsCleaner getInstance() {
        return SingletonHolder.getInstance();
    }

    public final ArrayList<String> filterTopicResources(ArrayList<String> cachedDirs) {
        ArrayList<String> topicResources = new ArrayList<>();
        for (String dir : cachedDirs) {
            // Only folder names starting with "topic-" are used to look up the resources still in
            // use.
            if (dir.startsWith("topic-")) {
                topicResources.add(dir);
            }
        }
        return topicResources;
    }

    @Override
    public void onAppBackground() {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                cleanIfNeeded();
            }
        });
    }

    public void init(Context context) {
        appContext = context;
        AppEvents.getInstance().addAppBackgroundListener(this);
    }

    public final boolean isNewDay(Calendar calendar) {
        Calendar current = Calendar.getInstance();
        // Compares year first, then day of year, in the default time zone. Example: day 40 last
        // time and day 41 now gives true, while a clock set earlier than the last clean gives
        // false.
        return current.get(Calendar.YEAR) > calendar.get(Calendar.YEAR) || ((current.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
                && (current.get(Calendar.DAY_OF_YEAR) > calendar.get(Calendar.DAY_OF_YEAR)));
    }

    public final boolean cleanResources() {
        ArrayList<String> cachedResources = ResourceCacheManager.getInstance().listResourceFolders();
        ArrayList<String> topicResources = filterTopicResources(cachedResources);

        List<Resource> usefulKeys = new ArrayList<>();
        List<Resource> remoteTopicResources = RemoteConfig.getInstance().getResources(topicResources);
        usefulKeys.addAll(remoteTopicResources);

        List<Resource> localTopicResources = TopicManager.getInstance().getResources(topicResources);
        usefulKeys.addAll(localTopicResources);
        Logger.debug("TopicsCleaner", "cleanResourceInternal usefulResources = " + usefulKeys.toString());

        return ResourceCacheManager.getInstance().clearUselessCache(usefulKeys);
    }

    public final void cleanIfNeeded() {
        // Long.MIN_VALUE marks that no clean has ever been recorded, which forces a clean.
        long lastCleanTime = AutopilotPrefs.getResourceLastCleanDate(appContext, Long.MIN_VALUE);
        Calendar lastCleanDate = Calendar.getInstance();
        if (lastCleanTime != Long.MIN_VALUE) {
            lastCleanDate.setTimeInMillis(lastCleanTime);
        }

        if (lastCleanTime == Long.MIN_VALUE || isNewDay(lastCleanDate)) {
            // The date is saved only when cleanResources reports success, so a failed clean is
            // retried on the next background event.
            if (cleanResources()) {
                AutopilotPrefs.setResourceLastCleanDate(appContext, System.currentTimeMillis());
            }
        }
    }

}
