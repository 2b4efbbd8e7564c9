package core.toolkit.task;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TaskRunner {

    /**
     * Runs the tasks in list order on the calling thread; each DelayedTask is instead posted to
     * the main thread and runs DelayedTask.DELAY_MILLIS later.
     */
    public static void runAll(List<? extends Task> tasks) {
        // Bound to the main looper, so delayed tasks run on the main thread whatever thread calls
        // this.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (Task task : tasks) {
            if (task instanceof DelayedTask) {
                mainHandler.postDelayed(task, DelayedTask.DELAY_MILLIS);
            } else {
                // An exception here stops the loop. Later tasks never run, including delayed ones
                // not yet posted.
                task.run();
            }
        }
    }
}
