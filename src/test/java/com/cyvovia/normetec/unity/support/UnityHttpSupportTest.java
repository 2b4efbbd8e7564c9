package com.cyvovia.normetec.unity.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.game.api.ApiManager;
import app.net.callable.Callback;

import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.ShowScreen;
import com.cyvovia.normetec.common.http.api.bean.LoginUserBean;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityHttpSupportTest {

    @BeforeClass
    public static void standIns() throws Exception {
        ShowScreen.startStandIns();
    }

    /** A game-server answer goes to Unity as it came, and the shell keeps the values it needs. */
    @Test
    public void gameStatusGoesToUnityAndIsCached() throws Exception {
        final boolean[] loggedIn = {false};
        ApiManager.getInstance().login(new Callback<LoginUserBean>() {
            @Override
            public void onSuccess(LoginUserBean data) {
                loggedIn[0] = data.getCode() == 0;
            }

            @Override
            public void onFailure(String message) {
            }
        });
        waitFor(() -> loggedIn[0]);
        UnityPlayer.sentMessages.clear();
        UnityHttpSupport.instance.setUnityPlayer(new UnityPlayer(RuntimeEnvironment.getApplication()));

        UnityHttpSupport.instance.getGameStatus();
        waitFor(() -> UnitySupportPlayerActivityTest.sentTo("GetGameStatusSuccess") != null);

        JsonObject reply = JsonParser.parseString(UnitySupportPlayerActivityTest.sentTo("GetGameStatusSuccess")).getAsJsonObject();
        assertEquals(0, reply.get("code").getAsInt());
        int signinDays = reply.getAsJsonObject("data").get("withdraw_signin_days").getAsInt();
        assertTrue(signinDays > 0);
        assertEquals(signinDays, NormeTecApplication.withDrawSigninDays);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
