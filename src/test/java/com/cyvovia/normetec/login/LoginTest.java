/*
 * Tests WeChat sign-in from the login page the game opens. Registering a package named
 * com.tencent.mm makes the app find WeChat installed. The button tap is expected to start
 * WXEntryActivity, and creating that activity delivers the answer. The test then checks that a
 * non-empty code is stored in ApiManager, the login page has finished, and the last Unity message
 * is WeChatLoginResult carrying that same code.
 */
package com.cyvovia.normetec.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import app.game.api.ApiManager;

import com.cyvovia.normetec.Screens;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.yqs.cn.jsb.R;
import com.yqs.cn.jsb.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void weChatSignInHandsTheCodeToTheGame() throws Exception {
        UnitySupportPlayerActivity game = Screens.startGame();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Adds the package to the shadow package manager, so any lookup of that package name
        // succeeds.
        shadowOf(app.getPackageManager()).installPackage(weChat);

        NativeAPI.showWXLoginActivity();
        LoginActivity page = Screens.open(game, LoginActivity.class);
        page.findViewById(R.id.button_login_wechat).performClick();

        // WeChat answers the sign-in in the app's entry activity
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Only create() is run; that is enough for the answer to be handled, as the following
        // checks show.
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        Screens.idle(100);

        String code = ApiManager.getInstance().getWeChatCode();
        assertTrue(code.length() > 0);
        assertTrue(page.isFinishing());
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("WeChatLoginResult", last[1]);
        assertEquals(code, last[2]);
    }
}
