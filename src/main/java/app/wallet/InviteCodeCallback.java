/*
 * Handles the server reply to an invite-code submission from the invitation-code screen. On code 0
 * it toasts the reward amount, returns RESULT_FIRST_USER to the caller and closes the screen. It
 * then notifies the Unity side when a player exists and logs an analytics event with the code.
 * Other codes show a one-time-only or a generic failure toast, and request failures show a network
 * error.
 */
package app.wallet;

import android.app.Activity;
import android.widget.Toast;

import app.analytics.event.Analytics;
import app.net.callable.Callback;

import com.cyvovia.normetec.common.http.api.bean.InviteRewardV2Bean;
import com.cyvovia.normetec.profile.InvitationCodeActivity;
import com.cyvovia.normetec.unity.support.UnityHttpSupport;
import com.unity3d.player.UnityPlayer;
import com.yqs.cn.jsb.R;

public class InviteCodeCallback implements Callback<InviteRewardV2Bean> {

    public final InvitationCodeActivity activity;
    public final String inviteCode;

    public InviteCodeCallback(InvitationCodeActivity activity, String inviteCode) {
        this.activity = activity;
        this.inviteCode = inviteCode;
    }

    @Override
    public void onSuccess(InviteRewardV2Bean inviteRewardBean) {
        if (inviteRewardBean.getCode() == 0) {
            int value = inviteRewardBean.getData().getReward_value();
            // The success text holds a literal %1 placeholder that is replaced with the reward
            // value, e.g. a reward of 50 turns "%1" into "50".
            Toast.makeText(activity, activity.getString(R.string.settings_invitecode_success).replace("%1", String.valueOf(value)), Toast.LENGTH_SHORT).show();
            activity.setResult(Activity.RESULT_FIRST_USER);
            activity.finish();
            if (UnityHttpSupport.instance.getUnityPlayer() != null) {
                UnityHttpSupport.instance.getUnityPlayer();
                UnityPlayer.UnitySendMessage("NativeCallback", "CodeInviteSuccess", "");
            }
            Analytics.trackEvent("InviteCode_InputPage_Success","input_invite_code", inviteCode);
        } else {
            int stringResId;
            // Code 50410 selects the only-once message; every other non-zero code gets the generic
            // failure text.
            if (inviteRewardBean.getCode() == 50410) {
                stringResId = R.string.settings_invitecode_onlyonce;
            } else {
                stringResId = R.string.settings_invitecode_failure;
            }
            Toast.makeText(activity, stringResId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(String s) {
        Toast.makeText(activity, R.string.network_error_reload_msg, Toast.LENGTH_SHORT).show();
    }
}
