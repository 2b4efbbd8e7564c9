/*
 * Forwards remote config broadcasts to the topic listeners held in listeners. The constructor
 * registers one receiver on the application context for four actions. Only fetch-finished and
 * ready-to-preload are acted on; each calls onSuccess or onTopicsReadyToPreload on each listener
 * whose topic id is in the intent's topic list.
 */
package app.autopilot.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TopicDispatcher {
    private Context context;

    public TopicDispatcher(Context context) {
        this.context = context.getApplicationContext();

        IntentFilter filter = new IntentFilter();
        filter.addAction("net.vallara.autopilot.CONFIG_FETCH_FINISHED");
        filter.addAction("net.vallara.autopilot.TOPICS_READY_TO_PRELOAD_RESOURCE");
        filter.addAction("net.vallara.autopilot.SESSION_START");
        filter.addAction("net.vallara.autopilot.SESSION_END");

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                // Session start and end pass the filter but fall to default and are ignored.
                switch (action) {
                    case "net.vallara.autopilot.CONFIG_FETCH_FINISHED":
                    case "net.vallara.autopilot.TOPICS_READY_TO_PRELOAD_RESOURCE": {
                        dispatchTopics(action, intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        this.context.registerReceiver(receiver, filter);
    }

    @MainThread
    private void dispatchTopics(final String action, final Intent intent) {
        // A missing or empty id array ends the dispatch without calling any listener.
        String[] receivedIds = intent.getStringArrayExtra("EXTRA_UPDATE_TOPICS");
        if (receivedIds == null || receivedIds.length == 0) {
            return;
        }

        // Matching uses String.equals through List.contains, so ids must match exactly, case
        // included. Topics with no listener are skipped.
        List<String> topicIds = Arrays.asList(receivedIds);

        for (AutopilotTopic topic: listeners) {
            if (topic.getListener() != null) {
                if (topicIds.contains(topic.getTopicId())) {
                    if ("net.vallara.autopilot.CONFIG_FETCH_FINISHED".equals(action)) {
                        topic.getListener().onSuccess();
                    } else if ("net.vallara.autopilot.TOPICS_READY_TO_PRELOAD_RESOURCE".equals(action)) {
                        topic.getListener().onTopicsReadyToPreload();
                    }
                }
            }
        }
    }

    /**
     * A copy-on-write list: each dispatch iterates a snapshot. Listeners added or removed during a
     * broadcast take effect on the next one without a ConcurrentModificationException.
     */
    List<AutopilotTopic> listeners = new CopyOnWriteArrayList<>();
}
