package com.cyvovia.normetec.unity.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.content.ContentRepository;

import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.data.AppDatabase;
import com.cyvovia.normetec.ShowScreen;
import com.cyvovia.normetec.common.reward.RewardVideoActivity;
import com.cyvovia.normetec.task.TaskActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The calls the Unity game makes, by group, on the running launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class NativeAPITest {

    @BeforeClass
    public static void standIns() throws Exception {
        ShowScreen.startStandIns();
    }

    private UnitySupportPlayerActivity activity;

    @Before
    public void setUp() {
        ShowScreen.setUpDevice();
        activity = Robolectric.buildActivity(UnitySupportPlayerActivity.class).setup().get();
    }

    @Test
    public void configValuesComeFromRemoteConfig() {
        assertTrue(NativeAPI.bIsShopStarOpen());
        assertTrue(NativeAPI.redWithdrawWeChatShow());
    }

    @Test
    public void contentTextComesFromTheDownloadedDatabase() throws Exception {
        // as in a fresh process: no database singletons left from an earlier test's Application
        AppDatabase.instance = null;
        ContentRepository.instance = null;
        NormeTecApplication.isDbReady = false;
        ((NormeTecApplication) activity.getApplication()).downloadChengyuDb();
        for (long end = System.currentTimeMillis() + 10000; !NormeTecApplication.isDbReady && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the game calls from its own thread, not the Android main thread
        String question = onGameThread(() -> NativeAPI.getQuestionById(1));
        assertEquals("示例题一：哪个成语说的是专心？", question);
        assertEquals("示例释义：只有一个心思，形容专心。", onGameThread(() -> NativeAPI.getExplanation("一心一意")));
        assertEquals("", onGameThread(() -> NativeAPI.getQuestionById(-1)));
    }

    private static String onGameThread(Callable<String> call) throws Exception {
        FutureTask<String> task = new FutureTask<>(call);
        new Thread(task, "UnityMain").start();
        return task.get();
    }

    @Test
    public void adsAndPagesOpenFromTheGameActivity() {
        NativeAPI.showRewardVideo("game_reward");
        Intent reward = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardVideoActivity.class.getName(), reward.getComponent().getClassName());
        assertEquals("game_reward", reward.getStringExtra("placement"));

        NativeAPI.startTaskPage(120);
        Intent task = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(120, task.getIntExtra("TotalCoins", 0));
    }

    @Test
    public void shareClipboardAndToast() throws Exception {
        NativeAPI.copyTextToClipboard("AB12");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AB12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("文字已复制至剪贴板", ShadowToast.getTextOfLatestToast());
        // WeChat is not installed on this device: the game is told the share did not happen
        assertFalse(NativeAPI.startWxShare("code %s", true));
    }
}
