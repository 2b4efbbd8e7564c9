/*
 * Supplies fixed settings: the location and server endpoints, a version key string, and an enabled
 * flag that is always true.
 */
package app.topic.resource;

public class AutopilotConstants {
    public static String getLocationUrl() {
        return "http://location.autopilot.example";
    }

    public static String getServerHost() {
        return "http://ap.autopilot.example";
    }


    public static String getVersionKey() {
        return "cn.vallara.autopilot.version";
    }

    public static boolean isEnabled() {
        return true;
    }
}
