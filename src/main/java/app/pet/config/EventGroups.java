/*
 * Holds three event-name lists and two concatenations built from them at class load, allEvents
 * from base then extra and mergedEvents from base, extra and legacy, plus a check for both
 * calendar permissions.
 */
package app.pet.config;

import android.content.pm.PackageManager;

import app.util.PermissionUtils;

import com.tormerio.app.framework.HSApplication;

public class EventGroups {

    public static final String[] baseEvents = {};

    public static final String[] extraEvents = {};

    public static final String[] legacyEvents = {};

    /**
     * The sizes are taken from the lists declared above, which are already set because static
     * fields initialize in textual order.
     */
    public static String[] allEvents = new String[baseEvents.length + extraEvents.length];
    public static String[] mergedEvents = new String[baseEvents.length + extraEvents.length + legacyEvents.length];

    static {
        // Base names fill the front, and extra names follow from index baseEvents.length; the same
        // order is kept in mergedEvents, with legacy names after both.
        System.arraycopy(baseEvents, 0, allEvents, 0, baseEvents.length);
        for (int i = 0; i < extraEvents.length; i++) {
            allEvents[i + baseEvents.length] = extraEvents[i];
        }

        System.arraycopy(baseEvents, 0, mergedEvents, 0, baseEvents.length);
        for (int i = 0; i < extraEvents.length; i++) {
            mergedEvents[i + baseEvents.length] = extraEvents[i];
        }
        for (int i = 0; i < legacyEvents.length; i++) {
            mergedEvents[i + baseEvents.length + extraEvents.length] = legacyEvents[i];
        }
    }

    /**
     * Both WRITE_CALENDAR and READ_CALENDAR must be granted; either one missing gives false.
     */
    public static boolean hasCalendarPermission() {
        return PermissionUtils.getPermissionStatus(HSApplication.getAppContext(), "android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED
                && PermissionUtils.getPermissionStatus(HSApplication.getAppContext(), "android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED;
    }
}
