/*
 * Drives the app's game-server client against a local server that is started once per class and
 * reset before each test. Requests answer asynchronously, so await and waitFor run the main looper
 * until a callback or a Unity message arrives, and a failure callback becomes an AssertionError on
 * the test thread. Messages the client sends to Unity are read back from UnityPlayer.sentMessages,
 * which is cleared before each test. The last test runs the shared body cipher on several threads
 * at once.
 */
package app.game.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.cyvovia.normetec.common.http.api.bean.TaskListBean;
import com.cyvovia.normetec.common.http.api.bean.TaskProcessBean;
import com.cyvovia.normetec.common.http.api.bean.TaskRewardBean;
import com.cyvovia.normetec.common.http.api.bean.WalletBean;
import com.cyvovia.normetec.common.http.api.bean.WithdrawBean;
import com.cyvovia.normetec.common.http.api.bean.WithdrawHistoryBean;
import com.cyvovia.normetec.ShowScreen;
import com.cyvovia.normetec.unity.support.UnityHttpSupport;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.yqs.cn.jsb.R;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.callable.Callback;
import gameserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game-server client (ApiManager, GameApi2 through UnityHttpSupport) against the local
 * stand-in server, through the app's AES body protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class GameServerClientTest {

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    @Before
    public void freshServer() {
        // Resetting keeps one test's server state from reaching the next test.
        GameServer.reset();
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void aFinishedTaskPaysItsReward() {
        await(ApiManager.getInstance()::login);
        // The task at index 2 of the daily tasks is expected in status 1; one submitted step moves
        // it to status 2, and claiming it then reports its reward_value as the current coin value.
        TaskListBean.DataBean.DailyTasksBean share = await(ApiManager.getInstance()::getTaskList).getData().getDaily_tasks().get(2);
        assertEquals(1, share.getStatus());
        TaskProcessBean step = await(cb -> ApiManager.getInstance().submitTaskProcess(share.getId(), cb));
        assertEquals(2, step.getData().getStatus());
        TaskRewardBean reward = await(cb -> ApiManager.getInstance().getTaskRewardById(share.getId(), cb));
        assertEquals(0, reward.getCode());
        assertEquals((int) share.getReward_value(), reward.getData().getCurrent_coin_value());
    }

    @Test
    public void withdrawTakesTheCashAndShowsInTheHistory() {
        await(ApiManager.getInstance()::login);
        await(GameApi2.getInstance()::claimNewUserReward);
        WalletBean wallet = await(ApiManager.getInstance()::getWallet);
        // In this double comparison 0.3f widens to about 0.30000001; the 1e-6 delta absorbs the
        // difference.
        assertEquals(0.3f, wallet.getData().getRed_packet(), 1e-6);
        assertEquals(1, wallet.getData().getWithdraw_config().get(0).getStatus());

        // The withdrawal must then appear as the first history record, and the wallet, read again,
        // must report 0 current pig coins.
        WithdrawBean withdraw = await(cb -> ApiManager.getInstance().withdraw(0.3f, cb));
        assertEquals(0, withdraw.getCode());
        WithdrawHistoryBean history = await(ApiManager.getInstance()::getWithdrawHistory);
        assertEquals(0.3, history.getData().getWithdraw_record().get(0).getCash_num(), 1e-6);
        assertEquals(0, await(ApiManager.getInstance()::getWallet).getData().getCurrent_pig_coin());
    }

    @Test
    public void profileCode50104ClearsTheLogin() {
        // a player who logged in before, whose session the server no longer has
        ApiManager.getInstance().saveLoginType(0);
        // The reset server never issued this token; the agree click lets the game start its
        // requests, and the client must then clear the token and change the login type from 0 to
        // -1.
        ApiManager.getInstance().saveUserToken("expired");
        ShowScreen.setUpDevice();
        Robolectric.buildActivity(UnitySupportPlayerActivity.class).setup().get().findViewById(R.id.privacy_agree_button).performClick();
        waitFor(() -> ApiManager.getInstance().getUserToken().isEmpty());
        assertEquals(-1, ApiManager.getInstance().getLoginType());
    }

    @Test
    public void aFailedRequestReachesTheFailureMessage() {
        await(ApiManager.getInstance()::login);
        // With a UnityPlayer set, the failure text is sent as a Unity message, which awaitMessage
        // finds in sentMessages.
        UnityHttpSupport.instance.setUnityPlayer(new UnityPlayer(RuntimeEnvironment.getApplication()));
        UnityHttpSupport.instance.getDailyTaskReward(999); // no such task
        assertEquals("Not Found", awaitMessage("GetDailyTaskRewardFailure"));
    }

    @Test
    public void aRequestWhoseUrlIsBeingRetriedIsStillAnswered() throws Exception {
        await(ApiManager.getInstance()::login);
        // the connection breaks, so the first check-in request is retried in the background
        standin.LocalHost.serve("game.example", exchange -> exchange.close());
        try {
            AtomicReference<String> first = new AtomicReference<>();
            GameApi2.getInstance().getCheckIn(answer(first));
            waitFor(() -> first.get() != null);
            AtomicReference<String> second = new AtomicReference<>();
            GameApi2.getInstance().getCheckIn(answer(second));
            waitFor(() -> second.get() != null);
            assertEquals("failure", second.get());
        } finally {
            // The server is started only once per class, so it is started again here for later
            // tests to reach instead of the closing handler.
            GameServer.start();
        }
    }

    /**
     * Records only which callback fired.
     */
    static Callback<com.google.gson.JsonObject> answer(AtomicReference<String> result) {
        return new Callback<com.google.gson.JsonObject>() {
            @Override
            public void onSuccess(com.google.gson.JsonObject data) {
                result.set("success");
            }

            @Override
            public void onFailure(String message) {
                result.set("failure");
            }
        };
    }

    /** Runs the call and the main looper until its callback answers. */
    static <T> T await(Consumer<Callback<T>> call) {
        // One reference holds either the data or an AssertionError, so a single non-null check
        // ends the wait; a success that carries null data is never seen, and the wait fails after
        // 60 s.
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new Callback<T>() {
            @Override
            public void onSuccess(T data) {
                result.set(data);
            }

            @Override
            public void onFailure(String message) {
                result.set(new AssertionError("request failed: " + message));
            }
        });
        waitFor(() -> result.get() != null);
        // Rethrowing here fails the test with the message of the failed request.
        if (result.get() instanceof AssertionError) {
            throw (AssertionError) result.get();
        }
        @SuppressWarnings("unchecked") T data = (T) result.get();
        return data;
    }

    static String awaitMessage(String method) {
        AtomicReference<String> message = new AtomicReference<>();
        // The loop keeps the last matching message; the lock on the list is held so that another
        // thread adding a message cannot break the iteration.
        waitFor(() -> {
            synchronized (UnityPlayer.sentMessages) {
                for (String[] sent : UnityPlayer.sentMessages) {
                    if (sent[1].equals(method)) {
                        message.set(sent[2]);
                    }
                }
            }
            return message.get() != null;
        });
        return message.get();
    }

    static void waitFor(java.util.function.BooleanSupplier done) {
        // The deadline is 60 s; each pass runs the tasks queued on the main looper, where the
        // callbacks arrive, then sleeps 10 ms to give background threads time.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void theBodyCipherWorksOnManyThreadsAtOnce() throws Exception {
        app.net.codec.AesCipher aes = app.net.codec.AesCipher.getInstance();
        java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newFixedThreadPool(8);
        java.util.List<java.util.concurrent.Future<Boolean>> runs = new java.util.ArrayList<>();
        for (int t = 0; t < 8; t++) {
            // Each thread gets a body built from 50 + t repeats of a two-character string, so
            // bodies of 8 different lengths pass through the one shared cipher; one round trip is
            // checked on the test thread before its thread starts.
            String body = "{\"task_id\":" + t + ",\"note\":\"" + String.join("", java.util.Collections.nCopies(50 + t, "成语")) + "\"}";
            assertEquals(body, aes.decrypt(aes.encrypt(body)));
            runs.add(pool.submit(() -> {
                for (int i = 0; i < 500; i++) {
                    if (!body.equals(aes.decrypt(aes.encrypt(body)))) return false;
                }
                return true;
            }));
        }
        for (java.util.concurrent.Future<Boolean> run : runs) {
            // get also rethrows any exception raised on a thread, which fails the test.
            assertTrue(run.get());
        }
        pool.shutdown();
    }
}
