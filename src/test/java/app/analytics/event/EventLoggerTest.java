package app.analytics.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyvovia.normetec.profile.WalletActivity;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.google.gson.JsonObject;

import gameserver.GameServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Events of a screen and of the Unity game reach the game server's ES log endpoint, encrypted with
 * the ES key, each in a payload with the fields common to every event.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {

    /**
     * The server is started once for the whole class, before any activity is built.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    @Test
    public void screenAndGameEventsReachTheLogEndpoint() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class).putExtra("from", "profile");
        Robolectric.buildActivity(WalletActivity.class, intent).setup();
        // Event parameters travel as a JSON string; the assertion below reads level back as the
        // number 3.
        NativeAPI.logEvent("idiom_level_pass", "{\"level\":3}");

        JsonObject wallet = waitForEvent("Pocket_Show");
        assertEquals("profile", wallet.getAsJsonArray("events").get(0).getAsJsonObject().get("from").getAsString());
        assertEquals("Android", wallet.get("os_type").getAsString());
        JsonObject game = waitForEvent("idiom_level_pass");
        assertEquals(3, game.getAsJsonArray("events").get(0).getAsJsonObject().get("level").getAsInt());
    }

    /** The decrypted ES log payload that carries the named event. */
    private static JsonObject waitForEvent(String name) throws Exception {
        // Polls for up to 60 seconds, about 3000 rounds at 20 ms each, then fails with an
        // AssertionError that names the event.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // The scan holds the list's monitor, so a writer that locks the same list cannot
            // change it mid-iteration.
            synchronized (GameServer.reports()) {
                for (JsonObject report : GameServer.reports()) {
                    JsonObject body = report.getAsJsonObject("body");
                    // A report matches only when it is a POST to datalog/events and the first
                    // event in its body has the wanted name; later events in the same batch are
                    // not checked.
                    if ("POST datalog/events".equals(report.get("call").getAsString())
                            && name.equals(body.getAsJsonArray("events").get(0).getAsJsonObject().get("name").getAsString())) {
                        return body;
                    }
                }
            }
            // Under Robolectric the main looper runs queued tasks only when idled, so this lets
            // the app's posted logging work move forward between polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        throw new AssertionError("no ES log of " + name);
    }
}
