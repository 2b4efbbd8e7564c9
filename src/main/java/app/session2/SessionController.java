package app.session2;

/**
 * Receives the session steps of the host app.
 */
public interface SessionController {
    /**
     * Called when a new session begins.
     */
    void startSession();

    /**
     * Leaving the foreground ends the span begun by enterForeground.
     */
    void enterBackground();

    /**
     * @param millis the time the session lasted
     */
    void endSession(long millis);

    void enterForeground();
}
