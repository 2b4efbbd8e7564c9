/*
 * Gives day arithmetic on millisecond timestamps: a UTC whole-day difference via Joda-Time, and
 * local calendar-day numbers used to test whether two instants share a day in a given zone.
 */
package app.pet.config;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Instant;
import org.joda.time.base.AbstractInstant;

import java.util.TimeZone;

public class DayUtil {

    public static int daysBetween(long dt1, long dt2) {
        AbstractInstant s1 = new DateTime(dt1, DateTimeZone.UTC).toInstant();
        Instant s2 = new DateTime(dt2, DateTimeZone.UTC).toInstant();
        // Joda counts whole 24-hour periods, cut toward zero; when dt1 is later, one more is taken
        // off, so 1 hour later gives 0 then -1, and exactly 24 hours later gives -1 then -2.
        int days = Days.daysBetween(s1, s2).getDays();
        if (s1.isAfter(s2)) {
            days--;
        }
        return days;
    }


    /**
     * 获取 EpochDay
     */
    public static long getEpochDay(long timestamp, TimeZone zoneId) {
        long offset = zoneId.getOffset(timestamp);
        // The offset is taken at this instant, so daylight saving is applied; for UTC+8, 16:00 UTC
        // plus 8 hours is 86,400,000 ms, which is epoch day 1.
        long epochDay = (timestamp + offset) / (24 * 60 * 60 * 1000);
        return epochDay;
    }

    /**
     * 判断是否是同一天（本地时区）
     */
    public static boolean isSameDay(long time1, long time2) {
        return isSameDay(time1, time2, TimeZone.getDefault());
    }

    /**
     * 判断是否是同一天
     */
    public static boolean isSameDay(long time1, long time2, TimeZone zoneId) {
        long diff = time1 - time2;
        // Pairs 24 hours or more apart are rejected before any zone lookup; 23:00 and 01:00 the
        // next day pass this check but differ in epoch day.
        if (diff < 24 * 1000 * 60 * 60 && diff > -24 * 1000 * 60 * 60) {
            long epochDay1 = getEpochDay(time1, zoneId);
            long epochDay2 = getEpochDay(time2, zoneId);
            if (epochDay1 == epochDay2) {
                return true;
            }
        }

        return false;
    }
}
