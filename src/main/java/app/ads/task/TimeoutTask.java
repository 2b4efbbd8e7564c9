/*
 * Dispatcher that waits for its tasks to be removed and then calls a single Callback through
 * finish. startDelayed can arm a timer that cancels the remaining tasks and finishes when it
 * fires. Removing the last task also finishes and cancels the timer.
 */
package app.ads.task;

import app.task2.DelayedRunnable;
import app.task2.Task;
import app.task2.TaskDispatcher;

/**
 * 时间延迟计时任务
 *
 */
public class TimeoutTask extends TaskDispatcher {

    public DelayedRunnable timer;


    public interface Callback {
       public void onFinish();
    }

    public Callback callback;

    public TimeoutTask(int total) {
        super(total, false);
    }

    public static void onTimerFired(TimeoutTask mgr) {
        mgr.finish();
    }

    // delay > 0：超时后取消剩余任务；delay == 0：立即取消；delay < 0：不设超时
    public void startDelayed(long delay, Callback cb) {
        callback = cb;
        // A restart cancels the previous timer first so it cannot fire during the new run.
        if (timer != null) {
            timer.cancel();
        }
        // With no tasks the callback fires at once and the dispatcher is not resumed.
        if (getTaskCount() == 0) {
            finish();
        } else {
            if (delay > 0) {
                timer = new DelayedRunnable();
                timer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelAll();
                        onTimerFired(TimeoutTask.this);
                    }
                }, delay);
            } else if (delay == 0) {
                // With a delay of 0, tasks are canceled and the callback runs before resume is
                // called.
                cancelAll();
                finish();
            }
            resume();
        }
    }

    public void start(Callback cb) {
        startDelayed(-1, cb);
    }

    @Override
    public void removeTask(Task task) {
        super.removeTask(task);
        if (getTaskCount() == 0) {
            finish();
        }
    }

    public final void finish() {
        if (timer != null) {
            timer.cancel();
        }
        if (callback != null) {
            callback.onFinish();
        }
    }
}
