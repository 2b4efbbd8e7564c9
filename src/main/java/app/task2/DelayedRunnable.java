package app.task2;

import android.os.Handler;

public class DelayedRunnable {
    /*
        Posts a runnable to a Handler after a delay, optionally repeating it with a fixed
        period, and allows cancelling it.
     */

    public Handler handler;
    public Runnable task;
    public long delay;
    public boolean repeating;
    public boolean cancelled;

    /**
     * Cancel the scheduled runnable.
     */
    public void cancel() {
        cancelled = true;
        if ((handler != null) && (task != null)) {
            handler.removeCallbacks(task);
        }
        task = null;
    }

    /**
     * The first run waits initialDelay, then repeats every delay milliseconds until cancelled.
     */
    public void schedule(int delay, Runnable runnable, Handler handler, long initialDelay) {
        scheduleInternal(initialDelay, delay, true, handler, runnable);
    }

    public final void scheduleInternal(long delay, int periodMs, boolean repeating, Handler handler, Runnable runnable) {
        if ((this.handler != null) && (task != null)) {
            this.handler.removeCallbacks(task);
        }
        this.delay = periodMs;
        this.repeating = repeating;
        this.handler = handler;
        cancelled = false;
        // The wrapper checks the cancelled flag, so a run already queued when cancel is called
        // does nothing.
        task = new Runnable() {
            @Override
            public void run() {
                if ((!cancelled) && (task == this)) {
                    runnable.run();
                    if (DelayedRunnable.this.repeating && (task == this)) {
                        DelayedRunnable.this.handler.postDelayed(this, DelayedRunnable.this.delay);
                    }
                }
            }
        };
        // Only one runnable is tracked, so rescheduling removes the earlier one from its handler
        // and replaces it.
        this.handler.postDelayed(task, delay);
    }

    /**
     * Uses a Handler on the calling thread's looper, so the caller must be on a thread with a
     * looper.
     */
    public void post(Runnable runnable) {
        scheduleInternal(0, 0, false, new Handler(), runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        scheduleInternal(delay, 0, false, new Handler(), runnable);
    }

    public void postOn(Runnable runnable, Handler handler, long delay) {
        scheduleInternal(delay, 0, false, handler, runnable);
    }
}
