/*
 * Adds one daily repeating reminder event to the device calendar through the calendar content
 * provider. addCalendarEvents takes a calendar from findCalendarId and checks it for an undeleted
 * event with the same title. Only if there is none does it insert the event, then an alert
 * reminder tied to the new event's id, so later calls add nothing more.
 */
package app.pet.config;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 系统日历中的每日提醒（需要日历读写权限，由调用方先检查）
 */
public class CalendarUtil {

    /**
     * 每天提醒的时刻（点）
     */
    public static final int REMIND_HOUR = 20;

    /**
     * 在第一个可见日历中加一条以应用名为标题、每天重复的提醒；已经加过或没有日历时不做任何事
     */
    public static void addCalendarEvents(Context context) {
        ContentResolver resolver = context.getContentResolver();
        long calendarId = findCalendarId(resolver);
        // -1 from findCalendarId means there is no visible calendar or the query returned null.
        if (calendarId < 0) {
            return;
        }
        // The app label serves both as the event title and as the key of the duplicate check
        // below.
        String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        Cursor cursor = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.CALENDAR_ID + " = ? AND " + CalendarContract.Events.TITLE + " = ? AND "
                        + CalendarContract.Events.DELETED + " = 0",
                new String[]{String.valueOf(calendarId), title}, null);
        // A null cursor skips the duplicate check and goes on to insert.
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return;
                }
            } finally {
                cursor.close();
            }
        }

        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, REMIND_HOUR);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // If today's 20:00 has passed, the first occurrence moves to tomorrow; at 21:15 the start
        // is tomorrow at 20:00, at 19:00 it is today at 20:00.
        if (start.getTimeInMillis() < System.currentTimeMillis()) {
            start.add(Calendar.DAY_OF_MONTH, 1);
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
        // A repeating event takes a DURATION instead of DTEND; PT10M is ten minutes.
        event.put(CalendarContract.Events.DURATION, "PT10M");
        event.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
        // The calendar provider requires a time zone on insert; the device's current zone keeps
        // 20:00 local.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        // Without the new event's uri there is no id to attach a reminder to.
        if (eventUri == null) {
            return;
        }

        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        // Zero minutes: the alert fires at the event's start.
        reminder.put(CalendarContract.Reminders.MINUTES, 0);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }

    /**
     * Takes the first visible calendar the query returns.
     */
    public static long findCalendarId(ContentResolver resolver) {
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.VISIBLE + " = 1", null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
