/*
 * Turns both times into minutes since midnight and compares them with the current minute of the
 * device clock.
 */
package app.topic.resource;

import java.util.Calendar;

/**
 * Checks the current time of day against a "HH:mm" window; a window may pass midnight.
 */
public class TimeSectionChecker {

    public static boolean isInAutopilotSection(String startTime, String endTime) {
        try {
            int start = toMinutes(startTime);
            int end = toMinutes(endTime);
            Calendar now = Calendar.getInstance();
            int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            // Example: 22:00 to 06:00 gives start 1320 above end 360, so 23:30 (1410) and 05:00
            // (300) are inside; equal start and end make an empty window.
            return start <= end ? current >= start && current < end : current >= start || current < end;
        } catch (RuntimeException e) {
            // A null time, a missing part after the colon or a non-number all end here as false.
            return false;
        }
    }

    private static int toMinutes(String time) {
        // Surrounding spaces are trimmed, so " 9:05" gives 545; anything after a second colon is
        // ignored.
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
