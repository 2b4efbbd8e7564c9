/*
 * Tests the settings page that NativeAPI.startSettingPage opens, one flow per test. They cover
 * logout, two-step account deletion, WeChat binding from the bind screen, the modify-info page,
 * the terms web page and the real-name check. Tests that need a login or a WeChat code save them
 * through ApiManager first, so that clearing them can be checked.
 */
package com.cyvovia.normetec.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.RealNameDialog;
import app.game.api.ApiManager;

import com.cyvovia.normetec.Screens;
import com.cyvovia.normetec.login.LoginActivity;
import com.cyvovia.normetec.login.LogoutDialogFragment;
import com.cyvovia.normetec.login.UnregisterDialogConfirmFragment;
import com.cyvovia.normetec.login.UnregisterDialogFragment;
import com.cyvovia.normetec.login.WebLoadExActivity;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;
import com.yqs.cn.jsb.R;
import com.yqs.cn.jsb.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void logoutClearsTheLoginAndOpensTheLoginPage() throws Exception {
        UnitySupportPlayerActivity game = Screens.startGame();
        ApiManager.getInstance().saveUserToken("token");
        ApiManager.getInstance().saveWeChatCode("code");
        NativeAPI.startSettingPage("", "name", false, true, false);
        SettingsActivity settings = Screens.open(game, SettingsActivity.class);

        settings.findViewById(R.id.logout).performClick();
        // Gives the dialog fragment's commit time to run before it is looked up by tag.
        Screens.idle(300);
        LogoutDialogFragment dialog = (LogoutDialogFragment) settings.getSupportFragmentManager().findFragmentByTag("LogoutDialogFragment");
        dialog.getView().findViewById(R.id.ok).performClick();

        // Logout leaves empty strings, not nulls, for both the token and the WeChat code.
        assertEquals("", ApiManager.getInstance().getUserToken());
        assertEquals("", ApiManager.getInstance().getWeChatCode());
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The extra key is read exactly as spelled; the login page gets it as true when opened
        // from logout.
        assertTrue(login.getBooleanExtra("INTENET_EXTRA_FROM_LOGOUT", false));
    }

    @Test
    public void theAccountIsDeletedInTwoSteps() throws Exception {
        UnitySupportPlayerActivity game = Screens.startGame();
        ApiManager.getInstance().saveUserToken("token");
        NativeAPI.startSettingPage("", "name", false, false, false);
        SettingsActivity settings = Screens.open(game, SettingsActivity.class);

        settings.findViewById(R.id.unregister_account).performClick();
        Screens.idle(300);
        UnregisterDialogFragment first = (UnregisterDialogFragment) settings.getSupportFragmentManager().findFragmentByTag("UnregisterDialogFragment");
        // agree works once its 20 s countdown is over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
        // The button is reached through the fragment's agreeButton field rather than by id.
        first.agreeButton.performClick();
        Screens.idle(500);
        UnregisterDialogConfirmFragment confirm = (UnregisterDialogConfirmFragment) settings.getSupportFragmentManager().findFragmentByTag("UnregisterDialogConfirmFragment");
        assertNotNull(confirm);

        confirm.getView().findViewById(R.id.agree).performClick();
        // Confirming clears the token asynchronously, and afterwards the game activity, not the
        // login page, is started.
        Screens.waitUntil(() -> "".equals(ApiManager.getInstance().getUserToken()));
        assertEquals(UnitySupportPlayerActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weChatIsBoundAfterSigningIn() throws Exception {
        UnitySupportPlayerActivity game = Screens.startGame();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        NativeAPI.startSettingPage("", "name", false, false, false);
        SettingsActivity settings = Screens.open(game, SettingsActivity.class);

        settings.findViewById(R.id.bind_account).performClick();
        // The bind screen is built by hand from the intent settings started, so the test holds its
        // controller and can pause and resume it.
        ActivityController<SettingsBindAccountActivity> bind = Robolectric.buildActivity(
                SettingsBindAccountActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        TextView weixin = bind.get().findViewById(R.id.tv_bind_weixin);
        // Before binding, the WeChat row reads settings_modify_bind.
        assertEquals(settings.getString(R.string.settings_modify_bind), weixin.getText().toString());
        bind.get().findViewById(R.id.modify_weixin).performClick();
        // Pausing here lets resume() below replay the return to this screen, which is what
        // triggers the binding and the refresh.
        bind.pause();
        LoginActivity login = Screens.open(bind.get(), LoginActivity.class);
        login.findViewById(R.id.button_login_wechat).performClick();
        // The WeChat answer arrives in WXEntryActivity, which is built from the intent the
        // application started.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).create();
        Screens.idle(100);
        assertTrue(login.isFinishing());

        // back on the bind screen, the new code is bound and the row redrawn from the profile
        bind.resume();
        Screens.waitUntil(() -> settings.getString(R.string.settings_modify_binded).equals(weixin.getText().toString()));
        // Once the account is bound, the row's arrow is hidden as well.
        assertEquals(View.GONE, bind.get().findViewById(R.id.iv_arrow_weixin).getVisibility());
    }

    @Test
    public void modifyInfoShowsTheAccountAndSaves() throws Exception {
        UnitySupportPlayerActivity game = Screens.startGame();
        NativeAPI.startSettingPage("", "小明", false, true, false);
        SettingsActivity settings = Screens.open(game, SettingsActivity.class);

        settings.findViewById(R.id.modify_info).performClick();
        SettingsModifyInfoActivity page = Screens.open(settings, SettingsModifyInfoActivity.class);
        // The name passed to startSettingPage is the one this page shows.
        assertEquals("小明", ((TextView) page.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(page.getString(R.string.settings_modify_binded), ((TextView) page.findViewById(R.id.tv_bind_weixin)).getText().toString());
        assertEquals(page.getString(R.string.settings_modify_bind), ((TextView) page.findViewById(R.id.tv_bind_mobile)).getText().toString());
        // Save finishes the page right away.
        page.findViewById(R.id.save).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theTermsPageLoadsTheConfiguredAddress() throws Exception {
        UnitySupportPlayerActivity game = Screens.startGame();
        NativeAPI.startSettingPage("", "name", false, false, false);
        SettingsActivity settings = Screens.open(game, SettingsActivity.class);

        settings.findViewById(R.id.user_agreement).performClick();
        WebLoadExActivity page = Screens.open(settings, WebLoadExActivity.class);
        // The terms address is loaded into the web view as soon as the page opens, while the
        // progress bar is still showing.
        assertEquals("http://game.example/rules/terms.html", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.progressBar.getVisibility());
        // the page arrives: the content replaces the loading view
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, page.url);
        assertEquals(View.VISIBLE, page.webView.getVisibility());
        assertEquals(View.GONE, page.progressBar.getVisibility());
        // The back button finishes the page.
        page.findViewById(R.id.button_back_from_webview).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theRealNameCheckRefusesAWrongId() throws Exception {
        UnitySupportPlayerActivity game = Screens.startGame();
        NativeAPI.startSettingPage("", "name", false, false, false);
        SettingsActivity settings = Screens.open(game, SettingsActivity.class);

        settings.findViewById(R.id.real_name).performClick();
        // The real-name dialog is a plain Dialog, not a fragment, so it is found through
        // ShadowDialog.
        RealNameDialog dialog = (RealNameDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editname)).setText("张三");
        ((EditText) dialog.findViewById(R.id.editid)).setText("12345");
        // A five-digit id is refused with register_wrong_tip_01, and the dialog stays open for a
        // retry.
        dialog.findViewById(R.id.btntijiao).performClick();
        assertEquals(settings.getString(R.string.register_wrong_tip_01), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}
