/*
 * Checks config look-ups through RemoteConfigAccess, first against the bundled local config and
 * then against values that a config-server refresh delivers. ConfigServer is started once for the
 * class. The first test registers a case with variations for topic-app-config and calls
 * fetchRemote(true). It then polls with waitFor until the new value shows, idling the main looper
 * so posted callbacks and notifications run. The second test points the refresh host at a
 * LocalHost handler and calls ConfigServer.start() again in finally. The third edits a copy of the
 * stored config and calls upgradeConfig on it.
 */
package app.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.Callable;

import app.autopilot.config.AutopilotTopic;
import autopilot.Autopilot;
import autopilot.ConfigStore;
import configserver.ConfigServer;
import lib.framework.commons.notification.NotificationCenter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the app's start: the config look-ups through RemoteConfigProvider give the bundled
 * config_local.la, the value that the config server's refresh brings, and the defaults of missing
 * keys.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigAccessTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // Runs once before the first test of the class, so every test here shares the same server.
        ConfigServer.start();
    }

    @Test
    public void readsLocalConfigServerValuesAndDefaults() throws Exception {
        assertEquals("http://game.example/", RemoteConfigAccess.getString("Application", "BaseUrl"));
        // Only the key's length is checked, not its content.
        assertEquals(16, RemoteConfigAccess.getString("Application", "SecretKey").length());
        // The default 9 differs from the expected 3, so a pass shows the bundled value was read
        // and not the fallback.
        assertEquals(3, RemoteConfigAccess.optInt(9, "Application", "RateLevel"));
        // The default is false, so true can only come from the local config.
        assertTrue(RemoteConfigAccess.optBoolean(false, "Application", "RankSwitch"));
        // Read through Number, so the check holds whether the map keeps the JSON number as an
        // integer or a floating type.
        assertEquals(200, ((Number) RemoteConfigAccess.getMap("Application", "AD").get("MaxShowTimes")).intValue());
        // The path can be any depth; here five keys lead to a list that must hold three entries.
        assertEquals(3, RemoteConfigAccess.getList("Application", "Config", "Idiom", "PropUnlocks", "tree").size());
        // missing keys and hidden (empty) paths give the caller's default
        assertFalse(RemoteConfigAccess.exists("Application", "CrossPromotion"));
        assertEquals(100, RemoteConfigAccess.optInt(100, "Application", "CrossPromotion", "OpenLevel"));
        // An empty key path is treated like a missing key, so the default comes back; the zero
        // delta demands an exact match.
        assertEquals(0.005f, RemoteConfigAccess.optFloat(0.005f, new String[0]), 0f);
        // The default "x" is not used here because the local config has this key.
        assertEquals("示例客服号", RemoteConfigAccess.optString("x", "Application", "RedWithdraw", "WeChatID"));
        // getString without a default gives an empty string for a missing key, not null.
        assertEquals("", RemoteConfigAccess.getString("Application", "Missing"));

        JsonObject variations = new JsonObject();
        // Variations are keyed by slash-joined paths and carry string values that the client
        // parses. "7" is later read as the int 7, and the CrossPromotion string becomes a nested
        // object whose OpenLevel reads as 20.
        variations.addProperty("Application/RateLevel", "7");
        variations.addProperty("Application/CrossPromotion", "{\"IsOpen\":true,\"OpenLevel\":20,\"Apps\":[{\"AppName\":\"成语消消乐\"}]}");
        // The third argument is null, so no audience map goes with this case.
        ConfigServer.addCase("topic-app-config", "case-rate-7", null, variations);
        // One-element arrays let the lambdas and the anonymous listener set flags that the test
        // reads afterwards.
        final boolean[] loaded = {false};
        NotificationCenter.register("hs.commons.config.CONFIG_LOAD_FINISHED", (name, data) -> loaded[0] = true);
        // a topic's own listener hears that its topic was fetched
        final boolean[] topicFetched = {false};
        // Cast to AutopilotTopic so the listener field can be set on the store before the refresh
        // starts.
        AutopilotTopic topic = (AutopilotTopic) Autopilot.getInstance().createStore("topic-app-config");
        topic.listener = new ConfigStore.Callback() {
            @Override
            public void onSuccess() {
                topicFetched[0] = true;
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onTopicsReadyToPreload() {
            }
        };

        // The refresh runs asynchronously; its effects are only checked through the waitFor polls
        // below.
        RemoteConfigAccess.fetchRemote(true);

        // The fallback 3 equals the local value, so the condition only turns true once the
        // variation 7 has been applied.
        waitFor(() -> RemoteConfigAccess.optInt(3, "Application", "RateLevel") == 7);
        // Checked after the wait, because the load-finished notification is expected by the time
        // the new value is readable.
        assertTrue(loaded[0]);
        waitFor(() -> topicFetched[0]);
        assertTrue(RemoteConfigAccess.exists("Application", "CrossPromotion"));
        assertEquals(20, RemoteConfigAccess.optInt(100, "Application", "CrossPromotion", "OpenLevel"));
        // an app entry without pictures goes to the game with an empty PicUrl list
        assertTrue(com.cyvovia.normetec.unity.support.NativeAPI.getCrossPromotionCfg(),
                com.cyvovia.normetec.unity.support.NativeAPI.getCrossPromotionCfg().contains("\"AppName\":\"成语消消乐\",\"PackageName\":\"null\",\"ApkUrl\":\"null\",\"PicUrl\":[]"));
        // the rest stays as the local config has it
        assertEquals(10, RemoteConfigAccess.optInt(0, "Application", "HintFreeUntil"));
        // The latest refresh request must list the topic in its capacity array, showing that the
        // store created above was sent to the server.
        List<JsonObject> refreshes = ConfigServer.refreshes();
        assertTrue(refreshes.get(refreshes.size() - 1).getAsJsonArray("capacity").toString().contains("topic-app-config"));
    }

    @Test
    public void refreshesAnsweredWithoutMetaOrDataLetTheNextRefreshGo() throws Exception {
        final java.util.concurrent.atomic.AtomicInteger refreshes = new java.util.concurrent.atomic.AtomicInteger();
        // Takes over the refresh host. Every request gets status 200 and a short JSON body, and
        // only paths ending in /get bump the counter.
        standin.LocalHost.serve("ap.autopilot.example", exchange -> {
            exchange.getRequestBody().close();
            int refresh = exchange.getRequestURI().getPath().endsWith("/get") ? refreshes.incrementAndGet() : 0;
            // the first refresh gets an answer without meta, the second one without data
            byte[] reply = (refresh == 1 ? "{}" : "{\"meta\":{\"code\":200}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        try {
            // Three refreshes in a row. The first is answered with {} and the later ones with meta
            // but no data. Each must still let the next request out, or waitFor times out.
            for (int refresh = 1; refresh <= 3; refresh++) {
                int before = refreshes.get();
                Thread.sleep(500);
                RemoteConfigAccess.fetchRemote(true);
                // before is read ahead of the sleep and the fetch, so only a request sent after
                // this fetch can satisfy the wait.
                waitFor(() -> refreshes.get() > before);
            }
        } finally {
            // Puts ConfigServer back in place for the refresh host, even when a wait above fails.
            ConfigServer.start();
        }
    }

    @Test
    public void anUpgradeKeepsAStoredTopicThatHadNoEvents() {
        app.autopilot.config.RemoteConfig config = app.autopilot.config.RemoteConfig.getInstance();
        // Works on a deep copy, so the stored config changes only through setCurrentConfig.
        JsonObject stored = config.currentConfig.deepCopy();
        // Stands for a stored topic that was saved without an events member.
        stored.getAsJsonObject("topics").getAsJsonObject("topic-app-config").remove("events");
        config.setCurrentConfig(stored);
        config.upgradeConfig();
        JsonObject topic = config.currentConfig.getAsJsonObject("topics").getAsJsonObject("topic-app-config");
        // the topic stays, with the events of the bundled config (none)
        assertTrue(topic != null && topic.has("events"));
    }

    /**
     * Polls every 20 ms for up to 60 seconds and throws AssertionError on timeout. It idles the
     * main looper between checks so work posted there by the refresh can run.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
