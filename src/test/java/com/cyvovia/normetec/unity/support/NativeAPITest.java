/*
 * Calls NativeAPI's static methods the way the Unity game does, against a
 * UnitySupportPlayerActivity built before each test. It checks the intents, clipboard, toast and
 * WeChat requests those calls produce. Started activities are read back with
 * getNextStartedActivity, which returns and removes the next recorded intent, so the reads follow
 * the order of the calls. The WeChat test wraps the SDK's IWXAPI in a recording proxy, then builds
 * WXEntryActivity from the started intent and reads what UnityPlayer.sentMessages received.
 */
package com.cyvovia.normetec.unity.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.social.wechat.sdk.share.helper.ClipboardHelper;

import com.cyvovia.normetec.ShowScreen;
import com.cyvovia.normetec.common.reward.RewardVideoActivity;
import com.cyvovia.normetec.task.TaskActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.unity3d.player.UnityPlayer;
import com.yqs.cn.jsb.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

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
        // setup() takes the activity through create, start and resume; the calls in each test are
        // made on this running activity.
        activity = Robolectric.buildActivity(UnitySupportPlayerActivity.class).setup().get();
    }

    @Test
    public void adsAndPagesOpenFromTheGameActivity() {
        NativeAPI.showRewardVideo("game_reward");
        // Each read takes the next started intent off the queue, so these checks must stay in the
        // order of the calls above.
        Intent reward = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardVideoActivity.class.getName(), reward.getComponent().getClassName());
        assertEquals("game_reward", reward.getStringExtra("placement"));

        NativeAPI.startTaskPage(120);
        Intent task = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(120, task.getIntExtra("TotalCoins", 0));

        NativeAPI.openMarket();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link is built from this app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
    }

    @Test
    public void shareClipboardAndToast() throws Exception {
        NativeAPI.copyTextToClipboard("AB12");
        // Runs the main looper's queued work before the clipboard and toast are read, in case the
        // copy posts its work there.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AB12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("文字已复制至剪贴板", ShadowToast.getTextOfLatestToast());
        // WeChat is not installed on this device: the game is told the share did not happen
        assertFalse(NativeAPI.startWxShare("code %s", true));
    }

    @Test
    public void textAndPictureGoToWeChatAndItsAnswerToTheGame() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering the WeChat package makes the shares below go through and return true.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        // what the app hands to the WeChat SDK, passed on to it (the helper of this test's app:
        // an earlier test in this JVM may have made one)
        ClipboardHelper.instance = null;
        List<Object> sent = new ArrayList<>();
        // The real SDK object is kept so the proxy can forward every call to it.
        IWXAPI sdk = ClipboardHelper.getInstance().api;
        Field api = ClipboardHelper.class.getField("api");
        api.setAccessible(true);
        // The proxy records the first argument of each sendReq and then forwards every method to
        // the real SDK, so return values are unchanged.
        api.set(ClipboardHelper.getInstance(), Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                sent.add(args[0]);
            }
            return method.invoke(sdk, args);
        }));

        assertTrue(NativeAPI.startWxShare("一起来猜成语", false));
        assertTrue(NativeAPI.wxSharePic("/sdcard/share.png", true));
        // The text share is the first recorded request and the picture the second, in the order of
        // the calls above.
        assertEquals("一起来猜成语", ((WXTextObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject).text);
        SendMessageToWX.Req picture = (SendMessageToWX.Req) sent.get(1);
        assertEquals("/sdcard/share.png", ((WXImageObject) picture.message.mediaObject).imagePath);
        // Passing true to wxSharePic must send the picture to the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, picture.scene);

        // WeChat answers in the app's entry screen, which tells the game that the share went out
        UnityPlayer.sentMessages.clear();
        // The next intent the application started is used to create the entry screen, and the game
        // must then receive WXShareStatusCB with "0".
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity.getApplication()).getNextStartedActivity()).create();
        assertEquals("WXShareStatusCB", UnityPlayer.sentMessages.get(0)[1]);
        assertEquals("0", UnityPlayer.sentMessages.get(0)[2]);
    }

    /** Before the game's view is attached its window has no insets: the game gets zeros, not a crash. */
    @Test
    public void safeAreaBeforeTheViewIsAttachedIsZero() {
        // Clears the static cutout first, so the insets can come only from the window of the
        // activity set below.
        NativeAPI.displayCutout = null;
        // The activity is built but not set up, so its view is not attached when the insets are
        // read.
        NativeAPI.setGameActivity(Robolectric.buildActivity(UnitySupportPlayerActivity.class).get());
        // The expected string fixes the key order as bottom, top, left, right.
        assertEquals("{\"bottom\":0,\"top\":0,\"left\":0,\"right\":0}", NativeAPI.getSafeAreaInsets());
    }
}
