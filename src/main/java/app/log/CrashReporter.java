/*
 * logError wraps a message in a RuntimeException and forwards it to logException.
 */
package app.log;

public class CrashReporter {
    public static void logException(final RuntimeException ex) {
    }

    public static void logError(String error) {
        logException(new RuntimeException(error));
    }
}
