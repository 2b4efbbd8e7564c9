/*
 * Each task gets an anonymous receiver that forwards every broadcast to it, and the static map
 * keyed by task is how unregister finds that receiver again; both methods lock the class, so the
 * map and the system registrations change together.
 */
package app.etl.params;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers AdLoadTasks for broadcasts on the application context, one receiver per task; a task
 * registered again has its earlier registration replaced.
 */
public class BroadcastHelper {

    private static final Map<AdLoadTask, BroadcastReceiver> receivers = new HashMap<>();

    public static synchronized void register(final AdLoadTask task, IntentFilter filter) {
        unregister(task);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                task.onReceive(context, intent);
            }
        };
        receivers.put(task, receiver);
        AppContext.getContext().registerReceiver(receiver, filter);
    }

    public static synchronized void unregister(AdLoadTask task) {
        // A task with no entry is skipped here, so unregistering an unknown or already-removed
        // task does nothing instead of making unregisterReceiver throw for a receiver that is not
        // registered.
        BroadcastReceiver receiver = receivers.remove(task);
        if (receiver != null) {
            AppContext.getContext().unregisterReceiver(receiver);
        }
    }
}
