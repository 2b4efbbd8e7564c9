/*
 * Redeems one player's invite code as a second player on the same device. The first profile fetch
 * returns the starting player's code. Storing a new device id and logging in again switches the
 * device to another player, who enters that code on InvitationCodeActivity. Success finishes the
 * page with RESULT_FIRST_USER and sends CodeInviteSuccess to Unity.
 */
package com.cyvovia.normetec.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import app.game.api.ApiManager;
import app.pet.config.DeviceUtil;
import app.util.AppPreferences;

import com.cyvovia.normetec.Screens;
import com.cyvovia.normetec.common.http.api.bean.UserProfileBean;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.yqs.cn.jsb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvitationCodeTest {

    @Test
    public void aFriendsCodeIsRedeemed() throws Exception {
        UnitySupportPlayerActivity game = Screens.startGame();
        // Fetched before the device id changes, so this is the starting player's profile and
        // invite code.
        UserProfileBean friend = Screens.call(cb -> ApiManager.getInstance().getUserProfile(cb));
        // this device's own player
        AppPreferences.createDefault().putString2(DeviceUtil.PREF_DEVICE_ID, "second-device");
        // The login must follow the id change, so that the later requests act as the new player.
        Screens.call(cb -> ApiManager.getInstance().login(cb));

        NativeAPI.showInputCodeInvite();
        InvitationCodeActivity page = Screens.open(game, InvitationCodeActivity.class);
        ((EditText) page.findViewById(R.id.invite_code_input)).setText(friend.getData().getInvite_code());
        page.findViewById(R.id.submit).performClick();
        Screens.waitUntil(page::isFinishing);

        // The page reports RESULT_FIRST_USER, not RESULT_OK.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(page).getResultCode());
        assertEquals("CodeInviteSuccess", UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1)[1]);
    }
}
