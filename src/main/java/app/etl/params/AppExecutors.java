package app.etl.params;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The SDK's two threads: the main thread and one background thread with a Looper, so tasks
 * posted to the worker run in order and may create Handlers of their own.
 */
public class AppExecutors {

    private static AppExecutors instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler workerHandler;

    private AppExecutors() {
        // There is one worker thread per instance, so a slow task delays every task posted after
        // it.
        HandlerThread thread = new HandlerThread("AppExecutors-worker");
        thread.start();
        workerHandler = new Handler(thread.getLooper());
    }

    /**
     * Synchronized so that two first calls cannot start two worker threads.
     */
    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Handler getWorkerHandler() {
        return workerHandler;
    }

    /**
     * Runs on a background thread.
     */
    public void execute(Runnable runnable) {
        workerHandler.post(runnable);
    }

    /**
     * Runs on the main thread, at once when already on it.
     */
    public void runOnMainThread(Runnable runnable) {
        // Running inline keeps the order of the caller's own code; posting would run it only after
        // the current message.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
