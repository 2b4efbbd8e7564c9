/*
 * Runs the autopilot client against ConfigServer through AutopilotProvider. User properties and a
 * customer user id go out with a refresh. A case matching those properties comes back as the
 * topic's variation, and app and topic events are uploaded once the activity stops. Later tests
 * build on the client state the first test leaves. The last test makes its own provider and holds
 * the engine's start, checking that a call which needs the engine waits for it. uploaded and
 * waitFor read the server's recorded events and poll with the main looper idled.
 */
package net.vallara.autopilot.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import app.remoteconfig.RemoteConfigAccess;
import autopilot.Autopilot;
import autopilot.ConfigStore;
import autopilot.Preferences;
import configserver.ConfigServer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * From the app's start, the autopilot client reaches the engine only through AutopilotProvider's
 * handlers: a user property and the customer user id go to the config server with the refresh,
 * the server's case comes back as the topic's variation, and app and topic events are uploaded when
 * the app goes to the background.
 *
 * The app starts its autopilot client once per process, so clientCallsReachTheEngineAndComeBack
 * runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AutopilotProviderTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ConfigServer.start();
    }

    @Test
    public void clientCallsReachTheEngineAndComeBack() throws Exception {
        JsonObject variations = new JsonObject();
        variations.addProperty("Application/QuizSwitch", "false");
        // The case's audience map applies it only to users whose user_source is "scan", which the
        // preferences below set.
        ConfigServer.addCase("topic-app-config", "case-scan", Collections.singletonMap("user_source", "scan"), variations);

        // CALL_EDIT_CUSTOM_AUDIENCE, CALL_SET_CUSTOMER_USERID
        Preferences preferences = Autopilot.getInstance().createPreferences();
        preferences.edit().setEnabled(true).putString("user_source", "scan").apply();
        // "user-42" is the customer user id checked later in the refresh request.
        preferences.open(RuntimeEnvironment.getApplication(), "user-42");
        RemoteConfigAccess.fetchRemote(true);

        // CALL_GET_VARIATION_TO_TEST_NOW, CALL_GET_TOPIC_STATUS
        final ConfigStore store = Autopilot.getInstance().createStore("topic-app-config");
        // The null default keeps the condition false until the variation's string has arrived.
        waitFor(() -> "false".equals(store.getString("Application/QuizSwitch", null)));
        // The stored string "false" is read back as a boolean, and a missing key gives the
        // caller's default.
        assertEquals(false, store.getBoolean("Application/QuizSwitch", true));
        assertEquals(7.0, store.getDouble("Application/Missing", 7.0), 0);
        waitFor(() -> store.getStatus().hasGotVariation());
        List<JsonObject> refreshes = ConfigServer.refreshes();
        // The latest request is the one that carries the properties set above.
        JsonObject refresh = refreshes.get(refreshes.size() - 1);
        assertEquals("scan", refresh.getAsJsonObject("custom_audience").get("user_source").getAsString());
        assertEquals("user-42", refresh.get("customer_user_id").getAsString());
        // CALL_SET_GDPR and CALL_SET_PUBLISHER_DATA, sent by the app's start
        assertTrue(refresh.get("isAuthorized").getAsBoolean());
        assertTrue(refresh.getAsJsonObject("attribution").get("complete").getAsBoolean());

        // CALL_MANUAL_SESSION_START, CALL_LOG_APP_EVENT, CALL_LOG_TOPIC_EVENT, CALL_SET_SESSION_DURATION,
        // CALL_GET_SESSION_END_DELAY, then CALL_SET_SESSION_DURATION_END once the delay has passed
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        Autopilot.getInstance().createTracker().logEventWithValue("coins_add", 30.0);
        store.logEvent("config_seen");
        Thread.sleep(500);
        // Stopping the only started activity puts the app in the background, which starts the
        // event upload.
        activity.pause().stop();
        waitFor(() -> uploaded("coins_add") != null && uploaded("config_seen") != null);
        assertEquals(30.0, uploaded("coins_add").get("val").getAsDouble(), 0);
        assertEquals("topic-app-config", uploaded("config_seen").getAsJsonObject("data").get("tp_id").getAsString());
        assertTrue(uploaded("main_app_open") != null);
        // Advances the main looper's clock by 31 seconds, so delayed work posted there runs
        // without waiting in real time.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        waitFor(() -> uploaded("main_app_close") != null);
    }

    @Test
    public void editWithTwoPropertiesSendsBoth() throws Exception {
        // the app's start has set user_source to "default"
        Autopilot.getInstance().createPreferences().edit().putString("user_source", "scan").putDouble("reward_nohp_count", 2).apply();
        RemoteConfigAccess.fetchRemote(true);
        final JsonObject[] audience = new JsonObject[1];
        // Earlier refreshes may lack the new property, so the wait reads the latest request each
        // time until one carries reward_nohp_count.
        waitFor(() -> {
            List<JsonObject> refreshes = ConfigServer.refreshes();
            audience[0] = refreshes.isEmpty() ? null : refreshes.get(refreshes.size() - 1).getAsJsonObject("custom_audience");
            return audience[0] != null && audience[0].has("reward_nohp_count");
        });
        // The other property from the same edit must be in that request's audience too.
        assertEquals("scan", audience[0].get("user_source").getAsString());
    }

    @Test
    public void engineStartMakesACallMadeMeanwhileWait() throws Exception {
        final AutopilotProvider provider = new AutopilotProvider();
        // The thread snapshot separates the engine thread this provider starts from one the app
        // may have started earlier.
        java.util.Set<Thread> before = new java.util.HashSet<>(Thread.getAllStackTraces().keySet());
        provider.attachInfo(RuntimeEnvironment.getApplication(), null);
        Thread engine = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && "AutopilotEngineThread".equals(thread.getName())) {
                engine = thread;
            }
        }
        Thread first = new Thread(() -> provider.call("CALL_GET_SESSION_ID", null, null));
        Thread second = new Thread(() -> provider.call("CALL_GET_SHARED_PREF", null, new android.os.Bundle()));
        // the engine's start stops at AppEvents while the first call waits for it; the second call
        // waits too, as its handler needs the started engine
        synchronized (app.autopilot.config.AppEvents.class) {
            first.start();
            // Waits until the engine thread is blocked on that lock, so both calls are made while
            // the engine is still starting.
            while (engine.getState() != Thread.State.BLOCKED) {
                Thread.sleep(10);
            }
            second.start();
            // Given 500 ms, the second call must still be waiting.
            second.join(500);
            assertTrue(second.isAlive());
        }
        // Once the lock is released, both calls must finish within 60 seconds.
        first.join(60000);
        second.join(60000);
        assertFalse(second.isAlive());
    }

    /**
     * Returns the first uploaded event with that name, or null when none has arrived yet.
     */
    private static JsonObject uploaded(String name) {
        for (JsonObject event : ConfigServer.events()) {
            if (name.equals(event.get("name").getAsString())) {
                return event;
            }
        }
        return null;
    }

    /**
     * Polls every 20 ms for up to 60 seconds, idling the main looper between checks, and throws
     * AssertionError on timeout.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
