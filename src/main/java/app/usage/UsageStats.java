package app.usage;

/**
 * The app's usage report of a session start.
 */
public class UsageStats {

    /**
     * Called on every session start. The app names no event for this report, so nothing is sent.
     */
    public static void reportActiveDays() {
    }
}
