/*
 * Starts the app from its launcher intent, taps the consent button and waits until Unity receives
 * UserProfileSuccess. One test first registers a store referrer, then reads the attribution body
 * the game server recorded for "POST hwc/". The other stops the activity, lets the process count
 * as backgrounded, brings it back and checks that Unity received OnApplicationToForground with an
 * argument.
 */
package com.cyvovia.normetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.yqs.cn.jsb.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import gameserver.GameServer;
import standin.StoreReferrer;

/**
 * The app as the system starts it from its launcher: the store's install attribution after the
 * consent, and the process going to the background and coming back.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessStartTest {

    @BeforeClass
    public static void standIns() throws Exception {
        ShowScreen.startStandIns();
    }

    private static ActivityController<? extends Activity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device id has to be set before the activity is built.
        ShowScreen.setUpDevice();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        controller.get().findViewById(R.id.privacy_agree_button).performClick();
        Screens.waitUntil(() -> Screens.unityReceived("UserProfileSuccess"));
        return controller;
    }

    @Test
    public void aHuaweiInstallReportsItsReferrerAfterTheConsent() throws Exception {
        // Registered before launch so the referrer is there when the consent leads to the report.
        StoreReferrer.installedFrom(RuntimeEnvironment.getApplication().getPackageName(), "hw-campaign-7");
        launch();
        // The report arrives after the consent, so it is polled until attribution() stops
        // returning null.
        Screens.waitUntil(() -> attribution() != null);
        assertEquals("hw-campaign-7", attribution().get("campaign_id").getAsString());
        assertEquals("huawei", attribution().get("media_source").getAsString());
    }

    @Test
    public void comingBackFromTheBackgroundTellsTheGame() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        controller.pause().stop();
        // the process counts as in the background 700 ms after its last activity stops
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Restart then start and resume bring the stopped activity back as a return to the
        // foreground.
        controller.restart().start().resume();
        // Gives the main looper 200 ms to deliver the foreground message.
        Screens.idle(200);
        String seconds = null;
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) {
                // Keeps the third field of the last matching message; it stays null if no such
                // message arrived.
                seconds = message[1].equals("OnApplicationToForground") ? message[2] : seconds;
            }
        }
        assertNotNull(seconds);
    }

    private static JsonObject attribution() {
        // Locks the shared report list while reading it, since it is added to while the test
        // polls.
        synchronized (GameServer.reports()) {
            for (JsonObject report : GameServer.reports()) {
                if (report.get("call").getAsString().equals("POST hwc/")) {
                    return report.getAsJsonObject("body");
                }
            }
        }
        return null;
    }
}
