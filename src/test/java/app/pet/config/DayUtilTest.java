package app.pet.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class DayUtilTest {

    public static long at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void sameDayFollowsTheLocalCalendarDay() {
        assertTrue(DayUtil.isSameDay(at(10, 0, 1), at(10, 23, 59)));
        assertFalse(DayUtil.isSameDay(at(10, 23, 59), at(11, 0, 1)));
        // Same time of day a day apart is a different day.
        assertFalse(DayUtil.isSameDay(at(10, 12, 0), at(11, 12, 0)));
        // Never-set time 0 is not today.
        assertFalse(DayUtil.isSameDay(0L, at(10, 12, 0)));
    }
}
