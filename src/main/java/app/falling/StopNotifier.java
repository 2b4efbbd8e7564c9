package app.falling;

import com.cyvovia.normetec.common.falling.BaseFallingSurfaceView;

/**
 * Runnable that, when run, looks up the stop listener registered on one surface view and calls
 * onStop on it. If no listener is set, running it does nothing, so it can be posted whether or not
 * anyone is listening.
 */
public class StopNotifier implements Runnable {
    public final BaseFallingSurfaceView surface;

    public StopNotifier(BaseFallingSurfaceView surfaceView) {
        surface = surfaceView;
    }

    @Override
    public void run() {
        if (BaseFallingSurfaceView.getOnStopListener(surface) != null) {
            BaseFallingSurfaceView.getOnStopListener(surface).onStop();
        }
    }
}
