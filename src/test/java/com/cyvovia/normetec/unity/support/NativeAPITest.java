package com.cyvovia.normetec.unity.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyvovia.normetec.ShowScreen;
import com.cyvovia.normetec.common.reward.RewardVideoActivity;
import com.cyvovia.normetec.task.TaskActivity;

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
