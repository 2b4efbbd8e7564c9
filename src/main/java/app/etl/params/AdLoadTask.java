package app.etl.params;

import android.content.Context;
import android.content.Intent;

/**
 * An ad part that follows system and session broadcasts through BroadcastHelper.
 */
public interface AdLoadTask {
    /**
     * Runs on the main thread, through the receiver that BroadcastHelper registers for this task.
     */
    void onReceive(Context context, Intent intent);
}
