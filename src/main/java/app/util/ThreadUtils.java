package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, now or after a delay.
 */
public class ThreadUtils {

    /**
     * Bound to the main looper, so it can be posted to from any thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runDelayed(Runnable runnable, long delayMillis) {
        // Always posted, even when called on the main thread.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Runs at once when already on the main thread, otherwise posts it there.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs synchronously here, so the caller waits for it.
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
