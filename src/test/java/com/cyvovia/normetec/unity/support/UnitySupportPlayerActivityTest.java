/*
 * Covers the launch activity's privacy consent, its login, the network-error screen and push
 * clicks, with ShowScreen's class setup run once and its device setup before each test.
 * Disagreeing must keep the consent view and show a toast. Agreeing must hide that view, show the
 * loading view and end with UserProfileSuccess sent to the game. A 503 from the game host must
 * open NetworkErrorActivity, whose retry logs in once GameServer runs, and a push intent must be
 * reported to the game server. sentTo scans UnityPlayer.sentMessages and reported scans
 * GameServer.reports, each holding that list's lock while it scans.
 */
package com.cyvovia.normetec.unity.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvovia.normetec.Screens;
import com.cyvovia.normetec.ShowScreen;
import com.cyvovia.normetec.farm.NetworkErrorActivity;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.yqs.cn.jsb.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;
import standin.LocalHost;

@RunWith(RobolectricTestRunner.class)
public class UnitySupportPlayerActivityTest {

    @BeforeClass
    public static void standIns() throws Exception {
        ShowScreen.startStandIns();
    }

    @Before
    public void setUp() {
        ShowScreen.setUpDevice();
    }

    @Test
    public void disagreeKeepsTheConsentView() {
        UnitySupportPlayerActivity activity = Robolectric.buildActivity(UnitySupportPlayerActivity.class).setup().get();
        View consent = activity.findViewById(R.id.privacy_view_root);
        assertEquals(View.VISIBLE, consent.getVisibility());

        activity.findViewById(R.id.privacy_disagree_button).performClick();

        // Disagreeing shows the resource text privacy_force_agree_text and leaves consent
        // unrecorded.
        assertEquals(activity.getString(R.string.privacy_force_agree_text), ShadowToast.getTextOfLatestToast());
        assertFalse(UnitySupportPlayerActivity.isAgreePrivacy(activity));
        assertEquals(View.VISIBLE, consent.getVisibility());
    }

    @Test
    public void agreeLogsInAndShowsTheGame() throws Exception {
        // Cleared so the profile search below sees only messages from this launch.
        UnityPlayer.sentMessages.clear();
        UnitySupportPlayerActivity activity = Robolectric.buildActivity(UnitySupportPlayerActivity.class).setup().get();

        activity.findViewById(R.id.privacy_agree_button).performClick();

        assertTrue(UnitySupportPlayerActivity.isAgreePrivacy(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.privacy_view_root).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unity_load_view_root).getVisibility());
        String profile = null;
        // Idles the main looper every 20 ms, for up to 60 s, so queued work such as the login
        // answer reaches the game; it stops at the first UserProfileSuccess.
        for (long end = System.currentTimeMillis() + 60000; profile == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            profile = sentTo("UserProfileSuccess");
        }
        // The payload doubles as the failure message, so a failed check shows what was received,
        // or null.
        assertTrue(profile, profile != null && profile.contains("user_id"));
    }

    @Test
    public void aLoginThatCannotReachTheServerShowsTheNetworkErrorAndItsRetryLogsIn() throws Exception {
        // the game server can't be reached: its gateway answers 503 (a dropped connection would be
        // retried by the client itself, the retry button's request then taken as a duplicate)
        LocalHost.serve("game.example", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        UnityPlayer.sentMessages.clear();
        UnitySupportPlayerActivity activity = Robolectric.buildActivity(UnitySupportPlayerActivity.class).setup().get();
        activity.findViewById(R.id.privacy_agree_button).performClick();
        // The login failure sets retryAction, and the error screen is opened only after that.
        Screens.waitUntil(() -> NetworkErrorActivity.retryAction != null);
        NetworkErrorActivity error = Screens.open(activity, NetworkErrorActivity.class);
        assertTrue(((TextView) error.findViewById(R.id.network_error_message)).getText().toString().endsWith("(1)"));

        // GameServer is started before the click, so the retried login can reach a server and get
        // through.
        GameServer.start();
        error.findViewById(R.id.network_error_retry).performClick();
        // The retry click finishes the error screen at once.
        assertTrue(error.isFinishing());
        Screens.waitUntil(() -> sentTo("UserProfileSuccess") != null);
    }

    @Test
    public void aPhoneMakersPushClickIsReported() throws Exception {
        ActivityController<UnitySupportPlayerActivity> game = Robolectric.buildActivity(UnitySupportPlayerActivity.class).setup();
        // the push SDK brings the running game up with the notification in the intent
        game.newIntent(new Intent().putExtra("body", "{\"title\":\"签到提醒\",\"content\":\"今日奖励\",\"type\":\"2\"}"));
        // Both reports must arrive: a datalog event named idiom_push_click_vendor and a push/open
        // call.
        Screens.waitUntil(() -> reported("POST datalog/events", "idiom_push_click_vendor") && reported("POST push/open", null));
    }

    /** Whether the game server got that report (with an event of that name, if given). */
    private static boolean reported(String call, String event) {
        // Locks the report list while scanning, so a report added meanwhile cannot break the
        // iteration.
        synchronized (GameServer.reports()) {
            for (JsonObject report : GameServer.reports()) {
                // A null event matches any report of that call; otherwise only the first entry of
                // body.events is compared by name.
                if (call.equals(report.get("call").getAsString()) && (event == null
                        || event.equals(report.getAsJsonObject("body").getAsJsonArray("events").get(0).getAsJsonObject().get("name").getAsString()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Package-private and static so other tests in this package can use it; it returns the payload
     * of the first message sent under that name, or null.
     */
    static String sentTo(String method) {
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages) {
                if (m[1].equals(method)) {
                    return m[2];
                }
            }
        }
        return null;
    }
}
