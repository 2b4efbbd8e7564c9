/*
 * Checks when the framework session starts and ends as an HSActivity is started and stopped under
 * Robolectric. Each test first discards the SessionManager singleton and registers SessionProvider
 * at the package's ".framework_session" authority. It then records the SESSION_START event from
 * NotificationCenter and the SESSION_END broadcast into one list. The back-press test expects the
 * end right after stop. The other expects it only once the scheduled alarm fires.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.tormerio.app.framework.activity.HSActivity;

import java.util.ArrayList;
import java.util.List;

import lib.framework.commons.notification.NotificationCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The framework session follows the app's activities: the first one started begins it (seen on the
 * event bus and as a broadcast), leaving with back ends it at once, and leaving otherwise ends it
 * when the session-end alarm fires.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    /**
     * Both listeners append here, so the list keeps arrival order across the two channels; index 0
     * is the start and a later index the end.
     */
    private final List<String> heard = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the static singleton so session state from an earlier test does not carry over.
        SessionManager.instance = null;
        Robolectric.setupContentProvider(SessionProvider.class, app.getPackageName() + ".framework_session");
        NotificationCenter.register("hs.app.session.SESSION_START", (event, data) -> heard.add(event));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("hs.app.session.SESSION_END"));
    }

    @Test
    public void backEndsTheSessionAtOnce() {
        ActivityController<HSActivity> screen = Robolectric.buildActivity(HSActivity.class).create().start();
        // Runs the main looper's pending work so the start notification is delivered before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one entry means the start was heard once and no end has been heard yet.
        assertEquals(1, heard.size());
        assertEquals("hs.app.session.SESSION_START", heard.get(0));
        assertTrue(SessionManager.getInstance().isSessionActive());

        // The back press before stop takes the immediate-end path; the second test stops without
        // it and the session stays active.
        screen.get().onBackPressed();
        screen.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hs.app.session.SESSION_END", heard.get(1));
        assertFalse(SessionManager.getInstance().isSessionActive());
    }

    @Test
    public void otherExitEndsTheSessionWhenTheAlarmFires() {
        ActivityController<HSActivity> screen = Robolectric.buildActivity(HSActivity.class).create().start();
        screen.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SessionManager.getInstance().isSessionActive());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The stop scheduled the session-end alarm; peeking returns it without firing it, so its
        // trigger time can be checked first.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // the default session-end delay: 10 seconds
        assertEquals(10000, alarm.triggerAtTime - android.os.SystemClock.elapsedRealtime(), 1000);
        // Firing and idling deliver the alarm's work; the last entry is checked because the start
        // was recorded earlier.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SessionManager.getInstance().isSessionActive());
        assertEquals("hs.app.session.SESSION_END", heard.get(heard.size() - 1));
    }
}
