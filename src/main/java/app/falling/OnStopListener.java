package app.falling;

/**
 * Single-method callback that StopNotifier calls through the listener registered on a surface.
 */
public interface OnStopListener {
    void onStop();
}
