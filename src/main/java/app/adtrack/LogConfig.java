/*
 * Static logging settings; logTag is the tag passed with each log call in TrackReporter.
 */
package app.adtrack;

public class LogConfig {

    public static String logTag = "AdCaffe";

    public static String logPrefix = "";

    public static int timeoutMillis = 5000;
}
