/*
 * Base for lifecycle sources: background and foreground go to the matching SessionController
 * calls, onDelay to endSession with the delay, onDestroy to startSession; with no listener set,
 * every callback does nothing.
 */
package autopilot;

import app.session2.SessionController;

public abstract class Lifecycle2 {

    public SessionController listener;

    public void onBackground() {
        if (listener != null)
            listener.enterBackground();
    }

    public void onForeground() {
        if (listener != null)
            listener.enterForeground();
    }

    public void onDelay(long delayMillis) {
        if (listener != null)
            listener.endSession(delayMillis);
    }

    public void onDestroy() {
        if (listener != null)
            listener.startSession();
    }

    public void setListener(SessionController listener) {
        this.listener = listener;
    }
}
