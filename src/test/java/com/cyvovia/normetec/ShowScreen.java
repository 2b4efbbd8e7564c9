package com.cyvovia.normetec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvovia.normetec.unity.support.NativeAPI;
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
import org.robolectric.shadows.ShadowLog;

import adserver.AdServer;
import configserver.ConfigServer;
import gameserver.GameServer;
import standin.StoreReferrer;

/**
 * The start command (not part of the normal suite: the name does not match *Test).
 * Run: mvn -q test -Dtest=ShowScreen
 * Starts the local stand-ins, opens the manifest's launcher activity as the system does, prints the
 * consent view, agrees, lets the login run against the game-server stand-in and prints the screen
 * again and every message the Unity game received. The phone is a Huawei phone whose app market
 * installed the app from a referrer, so the attribution report goes out (printed as the game
 * server took it); then the app goes to the background and comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {

    @BeforeClass
    public static void standIns() throws Exception {
        startStandIns();
    }

    @Test
    public void show() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        setUpDevice();
        // Registered before the launch, so the start finds the referrer.
        StoreReferrer.installedFrom(app.getPackageName(), "hw-campaign-0613");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup();
        Activity activity = controller.get();
        // Half a second for the first screen to lay out before it is printed.
        idleFor(500);
        System.out.println("=== application " + app.getClass().getName() + ", launcher " + cls.getName() + " ===");
        dump(activity.getWindow().getDecorView(), "");

        View agree = activity.findViewById(R.id.privacy_agree_button);
        System.out.println("=== click: " + ((TextView) agree).getText() + " ===");
        agree.performClick();
        long end = System.currentTimeMillis() + 60000;
        // Waits for either message. After a minute it goes on without failing and prints whatever
        // is there.
        while (System.currentTimeMillis() < end && !received("UserProfileSuccess") && !received("GameStatusMessageSuccess")) {
            idleFor(100);
        }
        idleFor(1000);
        dump(activity.getWindow().getDecorView(), "");
        System.out.println("=== the game has loaded its first scene: NativeAPI.hideLoading() ===");
        // Called as the game does once its first scene has loaded.
        NativeAPI.hideLoading();
        idleFor(2500);
        dump(activity.getWindow().getDecorView(), "");
        System.out.println("=== Unity view shown: " + (activity.findViewById(R.id.unity_load_view_root).isShown() ? "no" : "yes") + " ===");
        Intent started;
        // Prints and drains every activity the launcher started.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("=== opened: " + started.getComponent().getClassName() + " ===");
        }
        idleFor(1000);
        System.out.println("=== attribution reports the game server took ===");
        synchronized (GameServer.reports()) {
            for (JsonObject report : GameServer.reports()) {
                if (report.get("call").getAsString().equals("POST hwc/")) {
                    System.out.println(report.get("body"));
                }
            }
        }
        System.out.println("=== to the background (home key) and back ===");
        controller.pause().stop();
        // Android tells the process is in the background 700 ms after its last activity stops
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The analytics library logs the process's moves to the background and foreground under
        // this tag as "MoveTo…".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.startsWith("MoveTo")) {
                System.out.println("analytics: " + item.msg);
            }
        }
        controller.restart().start().resume();
        idleFor(500);
        System.out.println("=== messages sent to Unity ===");
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages) {
                System.out.println(m[0] + "." + m[1] + "(" + m[2] + ")");
            }
        }
    }

    /** The device's own id (Settings.Secure.ANDROID_ID), which every phone has and Robolectric leaves unset. */
    public static void setUpDevice() {
        // Set before the launch, because the start reads the id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Starts the local stand-in servers (stubs/server). */
    public static void startStandIns() throws Exception {
        GameServer.start();
        ConfigServer.start();
        AdServer.start();
    }

    private static boolean received(String method) {
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages) {
                if (m[1].equals(method)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs only the main-looper tasks already due. It does not move the looper's clock, so delayed
     * tasks stay pending unless something else advances it.
     */
    private static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private static void dump(View v, String indent) {
        // Gone or invisible views are skipped together with their whole subtree. Empty texts are
        // not printed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                System.out.println(indent + "TEXT: " + t);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
