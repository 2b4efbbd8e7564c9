/*
 * Two tests on the profile page opened by NativeAPI.startProfilePage. The first compares the
 * page's coins, user name and invite code, and then the wallet page's red packet, with the profile
 * and wallet fetched straight from the API. The second binds WeChat, opens the invite screen and
 * checks the code shown by its dialog. It also checks the share text copied to the clipboard and
 * that the screen finishes.
 */
package com.cyvovia.normetec.profile;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import app.game.api.ApiManager;

import com.cyvovia.normetec.Screens;
import com.cyvovia.normetec.common.http.api.bean.UserProfileBean;
import com.cyvovia.normetec.common.http.api.bean.WalletBean;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;
import com.yqs.cn.jsb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void theUserCentreShowsTheAccountAndOpensTheWallet() throws Exception {
        UnitySupportPlayerActivity game = Screens.startGame();
        // Both values are fetched before the page opens, from the same server the page reads, so
        // they serve as the expected values.
        UserProfileBean profile = Screens.call(cb -> ApiManager.getInstance().getUserProfile(cb));
        WalletBean wallet = Screens.call(cb -> ApiManager.getInstance().getWallet(cb));

        NativeAPI.startProfilePage();
        ProfileActivity page = Screens.open(game, ProfileActivity.class);
        TextView coins = page.findViewById(R.id.tv_coins);
        // The coins and the invite code are filled in asynchronously and separately, so the test
        // waits for both before comparing.
        Screens.waitUntil(() -> !TextUtils.isEmpty(coins.getText()) && !TextUtils.isEmpty(page.inviteCode));
        assertEquals(String.valueOf(wallet.getData().getCurrent_pig_coin()), coins.getText().toString());
        assertEquals(profile.getData().getUser_name(), ((TextView) page.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(profile.getData().getInvite_code(), page.inviteCode);

        page.findViewById(R.id.wallet).performClick();
        WalletActivity walletPage = Screens.open(page, WalletActivity.class);
        TextView redPacket = walletPage.findViewById(R.id.tv_red_packet);
        Screens.waitUntil(() -> !TextUtils.isEmpty(redPacket.getText()));
        // The red packet is shown with two decimals and a 元 suffix; for example, 0.3 is shown as
        // "0.30元".
        assertEquals(String.format("%.2f元", wallet.getData().getRed_packet()), redPacket.getText().toString());
    }

    @Test
    public void aBoundPlayerSharesTheInviteCode() throws Exception {
        UnitySupportPlayerActivity game = Screens.startGame();
        // Binding first makes the page's isWeixinBind become true, which the test waits for before
        // tapping invite.
        Screens.call(cb -> ApiManager.getInstance().bindWeChat("wx-code", cb));
        NativeAPI.startProfilePage();
        ProfileActivity page = Screens.open(game, ProfileActivity.class);
        Screens.waitUntil(() -> page.isWeixinBind && !TextUtils.isEmpty(page.inviteCode));

        page.findViewById(R.id.invite).performClick();
        InviteActivity host = Screens.open(page, InviteActivity.class);
        ShareRewardsDialogFragment dialog = (ShareRewardsDialogFragment) host.getSupportFragmentManager().findFragmentByTag("ShareRewardsDialogFragment");
        assertEquals(page.getString(R.string.profile_invite_code) + page.inviteCode,
                ((TextView) dialog.getView().findViewById(R.id.tv_invite_code)).getText().toString());

        dialog.getView().findViewById(R.id.submit).performClick();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the invitation label, the code, a newline and the share text, in that
        // order.
        assertEquals(page.getString(R.string.invite_my_invitation_code) + page.inviteCode + "\n" + page.getString(R.string.invite_share_text),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Screens.waitUntil(host::isFinishing);
    }
}
