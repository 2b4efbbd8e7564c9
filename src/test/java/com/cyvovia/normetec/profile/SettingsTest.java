package com.cyvovia.normetec.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.game.api.ApiManager;

import com.cyvovia.normetec.Screens;
import com.cyvovia.normetec.login.LoginActivity;
import com.cyvovia.normetec.login.LogoutDialogFragment;
import com.cyvovia.normetec.login.UnregisterDialogConfirmFragment;
import com.cyvovia.normetec.login.UnregisterDialogFragment;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;
import com.yqs.cn.jsb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Screens.idle(300);
        LogoutDialogFragment dialog = (LogoutDialogFragment) settings.getSupportFragmentManager().findFragmentByTag("LogoutDialogFragment");
        dialog.getView().findViewById(R.id.ok).performClick();

        assertEquals("", ApiManager.getInstance().getUserToken());
        assertEquals("", ApiManager.getInstance().getWeChatCode());
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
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
        first.agreeButton.performClick();
        Screens.idle(500);
        UnregisterDialogConfirmFragment confirm = (UnregisterDialogConfirmFragment) settings.getSupportFragmentManager().findFragmentByTag("UnregisterDialogConfirmFragment");
        assertNotNull(confirm);

        confirm.getView().findViewById(R.id.agree).performClick();
        Screens.waitUntil(() -> "".equals(ApiManager.getInstance().getUserToken()));
        assertEquals(UnitySupportPlayerActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
