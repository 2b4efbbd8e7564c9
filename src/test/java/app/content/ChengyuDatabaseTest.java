package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.data.AppDatabase;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

/**
 * The idiom database: downloaded from the game-server stand-in at the URL of remote config
 * Application/Chengyu/ChengyuDBURL, opened with Room, read by the Unity game through NativeAPI.
 */
@RunWith(RobolectricTestRunner.class)
public class ChengyuDatabaseTest {

    /** Unity calls NativeAPI on its own thread, not on the main one. */
    private final ExecutorService unity = Executors.newSingleThreadExecutor();

    @Test
    public void aReadBeforeTheDownloadAsksForItThenTheGameGetsTheText() throws Exception {
        GameServer.start();
        // a fresh process: nothing opened yet (other tests in this JVM may have started the app)
        NormeTecApplication.isDbReady = false;
        // Together with isDbReady, no opened database and no repository, so the first read finds
        // nothing to read.
        AppDatabase.instance = null;
        ContentRepository.instance = null;
        AtomicInteger asked = new AtomicInteger();
        // Counts the download_db broadcasts; a read with no database must send at least one.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked.incrementAndGet();
            }
        }, new IntentFilter("download_db"));
        // Only constructed, never created; NativeAPI just needs an activity to hold.
        NativeAPI.setGameActivity(Robolectric.buildActivity(UnitySupportPlayerActivity.class).get());

        // first launch: nothing downloaded yet
        assertEquals("", call(() -> NativeAPI.getQuestionById(1)));
        // Lengths are compared because a file still being written is shorter than the one served.
        File served = new File("stubs/server/gameserver/chengyu.db");
        File downloaded = RuntimeEnvironment.getApplication().getDatabasePath("chengyu.db");
        // the whole file: earlier tests' applications, still on the event bus in this JVM, download too
        waitFor(() -> asked.get() > 0 && NormeTecApplication.isDbReady && downloaded.length() == served.length());

        assertEquals("示例题一：哪个成语说的是专心？", call(() -> NativeAPI.getQuestionById(1)));
        assertEquals("示例题二：哪个成语说的是心里不安？", call(() -> NativeAPI.getQuestionById(2)));
        assertEquals("示例释义：只有一个心思，形容专心。", call(() -> NativeAPI.getExplanation("一心一意")));
        assertEquals("示例释义：形容心里慌乱不安。", call(() -> NativeAPI.getExplanation("七上八下")));
        assertEquals("一心一意,七上八下,十全十美,三心二意", call(() -> NativeAPI.getBubbleDataById(1)));
        assertEquals("九牛一毛,五湖四海,四面八方,百发百中", call(() -> NativeAPI.getBubbleDataById(2)));

        // an id the database does not hold
        assertEquals("", call(() -> NativeAPI.getQuestionById(999)));
    }

    private String call(Callable<String> nativeCall) throws Exception {
        // Runs on the single Unity thread and blocks until it answers; an exception arrives
        // wrapped in ExecutionException.
        return unity.submit(nativeCall).get();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Fails after 60 seconds rather than hanging.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("not in time", System.currentTimeMillis() < end);
            // The download and the database opening post their steps to the main looper, which
            // runs only when idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
