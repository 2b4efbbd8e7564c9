package com.cyvovia.normetec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.game.api.ApiManager;
import app.net.callable.Callback;

import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnityHttpSupport;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import com.sun.net.httpserver.HttpHandler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import gameserver.GameServer;
import standin.LocalHost;

/**
 * What the screen tests share: the game as the Unity host runs it (its activity, logged in to the
 * game-server stand-in), the next screen it opens, and waiting for the server's answers.
 */
public final class Screens {

    /**
     * A fresh game server, a logged-in player, and the game's activity with its Unity player, which
     * NativeAPI opens the screens from (the launcher's own start is not run here).
     */
    public static UnitySupportPlayerActivity startGame() throws Exception {
        GameServer.start();
        // Clears what earlier tests left on the server, so each test starts from the same state.
        GameServer.reset();
        // Logs in before the activity exists, so the screens' requests carry a logged-in player.
        call(cb -> ApiManager.getInstance().login(cb));
        // Built but not created: only the object is needed as the activity NativeAPI opens screens
        // from.
        UnitySupportPlayerActivity game = Robolectric.buildActivity(UnitySupportPlayerActivity.class).get();
        NativeAPI.setGameActivity(game);
        UnityHttpSupport.instance.setUnityPlayer(new UnityPlayer(game));
        return game;
    }

    /** Records "METHOD path" of each request that the game server gets from now on. */
    @SuppressWarnings("unchecked")
    public static List<String> recordGameServerRequests() throws Exception {
        // The private static host map is read by reflection, so the game.example handler already
        // registered can be wrapped.
        Field field = LocalHost.class.getDeclaredField("hosts");
        field.setAccessible(true);
        HttpHandler server = ((Map<String, HttpHandler>) field.get(null)).get("game.example");
        // Synchronized, because the handler runs on the server's threads while the test reads the
        // list.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        LocalHost.serve("game.example", exchange -> {
            // Recorded before it is handed on, so a request the handler fails on is still seen.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            server.handle(exchange);
        });
        return seen;
    }

    /** Builds and shows the screen of the given class that the activity started, from its intent. */
    public static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        Intent intent;
        // Started activities of other classes are consumed and skipped, so a later open() can no
        // longer find them.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !cls.getName().equals(intent.getComponent().getClassName()));
        if (intent == null) {
            throw new AssertionError(cls.getSimpleName() + " was not opened");
        }
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Gives the screen 200 ms to run its start-up work and delayed tasks.
        idle(200);
        return activity;
    }

    /** Runs one game-server request and waits for its answer. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> T call(Consumer<Callback> request) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                result.set(data);
            }

            @Override
            public void onFailure(String message) {
                // Stored as an AssertionError so the waiting test thread can rethrow it. A success
                // with null data leaves the result unset, so the wait times out.
                result.set(new AssertionError(message));
            }
        });
        waitUntil(() -> result.get() != null);
        if (result.get() instanceof AssertionError) {
            throw (AssertionError) result.get();
        }
        // Unchecked: a result of the wrong type fails only where the caller uses it.
        return (T) result.get();
    }

    /** Whether the game has received a message for this method of its NativeCallback object. */
    public static boolean unityReceived(String method) {
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) {
                // message[1] is the method name. message[0] is the receiving object and message[2]
                // the argument, as ShowScreen prints them.
                if (message[1].equals(method)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets the main thread run until the condition holds (a minute at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // The condition is checked once more after each 20 ms step, for at most one
                // minute.
                throw new AssertionError("timed out");
            }
            idle(20);
        }
    }

    /** Runs the main thread for about that long, its clock (delays, animations) keeping pace. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            // Advances the main looper's clock 10 ms per step in step with real time, so posted
            // delays come due. A zero or negative duration still runs one step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** The first view of that class in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> cls) {
        // The view itself is checked first, then its children depth-first.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
