/*
 * Shows a share-rewards dialog with the user's avatar, name, invite code and reward value, all
 * taken from public fields. The caller must set those fields before the view is created, because
 * onViewCreated reads them once. The submit button copies an invitation text to the clipboard,
 * tracks the click and dismisses the dialog with animation.
 */
package com.cyvovia.normetec.profile;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import app.social.wechat.sdk.share.helper.ClipboardHelper;
import app.analytics.event.Analytics;
import app.game.api.ApiManager;
import app.net.callable.Callback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyvovia.normetec.common.dialog.BaseDialogFragment;
import com.cyvovia.normetec.common.http.api.bean.UserShareBean;
import com.selvivo.view.CircleImageView;
import com.yqs.cn.jsb.R;

public class ShareRewardsDialogFragment extends BaseDialogFragment {
    /**
     * Read only in onViewCreated, so changes after the view exists are not shown; rewardValue left
     * unset displays "0".
     */
    public String headImageUrl;
    public String userName;
    public String inviteCode;
    public int rewardValue;

    @Override
    public int getLayoutId() {
        return R.layout.share_rewards_dialogfragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.trackEvent("ShareAlert_Show");

        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());

        CircleImageView avatarView = view.findViewById(R.id.user_head_image_view);
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_no_account)
                .fallback(R.drawable.ic_no_account)
                .error(R.drawable.ic_no_account);
        // The avatar falls back to ic_no_account when the URL is null or fails to load, and shows
        // it while loading.
        Glide.with(getContext()).load(headImageUrl).apply(options).into(avatarView);

        // userName
        TextView nickText = view.findViewById(R.id.tv_user_name);
        nickText.setText(userName);

        // inviteCode
        TextView codeText = view.findViewById(R.id.tv_invite_code);
        // The invite code is appended to the label by string concatenation, so a null code appears
        // as the text "null".
        codeText.setText(getString(R.string.profile_invite_code) + inviteCode);

        // rewardValue
        TextView valueText = view.findViewById(R.id.tv_share_reward_value);
        valueText.setText(String.valueOf(rewardValue));

        view.findViewById(R.id.submit).setOnClickListener(v -> {
            // The copied text is the invitation label plus the code, a newline, then the share
            // text, for example "label" + "ABC123" + "\n" + "share text".
            String text = getString(R.string.invite_my_invitation_code) + this.inviteCode + "\n" + getString(R.string.invite_share_text);
            ClipboardHelper.getInstance().copyText(text);
            Analytics.trackEvent("ShareAlert_Click");
            // The dialog closes only after the copy and the tracking event.
            dismissWithAnimation();
        });

        ApiManager.getInstance().getUserShare(new Callback<UserShareBean>() {
            @Override
            public void onSuccess(UserShareBean userShareBean) {

            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }
}
