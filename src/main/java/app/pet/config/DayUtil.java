package app.pet.config;

import java.util.TimeZone;

public class DayUtil {

    public static int daysBetween(long dt1, long dt2) {
        g.a.a.x.c_2 s1 = new g.a.a.b_2(dt1, g.a.a.f_2.b).d();
        g.a.a.n s2 = new g.a.a.b_2(dt2, g.a.a.f_2.b).d();
        int days = g.a.a.g_2.a(s1, s2).d();
        if (s1.b(s2)) {
            days--;
        }
        return days;
    }


    /**
     * 获取 EpochDay
     */
    public static long getEpochDay(long timestamp, TimeZone zoneId) {
        long offset = zoneId.getOffset(timestamp);
        long epochDay = (timestamp + offset) / (24 * 60 * 60 * 1000);
        return epochDay;
    }

    /**
     * 判断是否是同一天
     */
    public static boolean isSameDay(long time1, long time2, TimeZone zoneId) {
        long diff = time1 - time2;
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
