package app.common.util;

import android.view.Choreographer;

import app.util.ThreadUtils;

public class FrameScheduler {

    /**
     * Runs the runnable on the main thread when the next frame starts.
     */
    public static void postOnNextFrame(final Runnable runnable) {
        // Choreographer is kept per Looper thread, so the callback is posted from the main thread
        // to run there.
        ThreadUtils.runOnMainThread(() -> Choreographer.getInstance().postFrameCallback(frameTimeNanos -> runnable.run()));
    }
}
