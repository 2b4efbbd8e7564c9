/*
 * Edit-profile screen showing the avatar, name and three binding rows. Its values come first from
 * intent extras under the keys SettingsActivity sends. It uses the same token check in onResume
 * and the same syncWechatBinding flow as the bind screen. Here fetchUserProfile overwrites all
 * five fields and calls renderProfile, which redraws the whole screen. The save button only
 * finishes the activity; nothing is submitted from here.
 */
package com.cyvovia.normetec.profile;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.analytics.event.Analytics;
import app.game.api.ApiManager;
import app.net.callable.Callback;
import app.pet.config.ActivityHelper;
import app.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tormerio.app.framework.activity.HSAppCompatActivity;
import com.cyvovia.normetec.common.http.api.bean.LoginUserBean;
import com.cyvovia.normetec.common.http.api.bean.UserBindBean;
import com.cyvovia.normetec.common.http.api.bean.UserProfileBean;
import com.cyvovia.normetec.login.LoginActivity;
import com.selvivo.view.CircleImageView;
import com.yqs.cn.jsb.R;

public class SettingsModifyInfoActivity extends HSAppCompatActivity {
    /**
     * Read by renderProfile; written in onCreate from extras and again by fetchUserProfile after a
     * successful server reply.
     */
    public String headImageUrl;
    public String userName;
    public boolean phoneBound;
    public boolean weixinBound;
    public boolean qqBound;

    public String token;

    /**
     * A non-empty stored code is bound through bindWeChat, and an empty or null one falls back to
     * login; only a server code of 0 leads to reloadProfile.
     */
    public final void syncWechatBinding() {
        final String weChatCode = ApiManager.getInstance().getWeChatCode();
        if (!TextUtils.isEmpty(weChatCode)) {
            ApiManager.getInstance().bindWeChat(weChatCode, new Callback<UserBindBean>() {
                @Override
                public void onSuccess(UserBindBean userBindBean) {
                    if (userBindBean.getCode() == 0) {
                        Analytics.trackEvent("wechat_success");
                        ApiManager.getInstance().saveWeChatCode(weChatCode);

                        reloadProfile(SettingsModifyInfoActivity.this);
                    } else {
                        // One server code gets a dedicated resource message; other non-zero codes
                        // show the server's own message.
                        if (userBindBean.getCode() == 50123) {
                            ToastUtils.showToastAsync(getString(R.string.we_chat_code_already_bind));
                        } else {
                            ToastUtils.showToastAsync(userBindBean.getMessage());
                        }

                    }

                    // Sent for every non-zero code, after the toast, with the code and message as
                    // properties.
                    if (userBindBean.getCode() != 0) {
                        Analytics.trackEvent("wechat_failed", "error_code", userBindBean.getCode(), "error_msg", userBindBean.getMessage());
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    ToastUtils.showToastRes(R.string.network_error_reload_msg);
                }
            });
        } else {
            ApiManager.getInstance().login(new Callback<LoginUserBean>() {
                @Override
                public void onSuccess(LoginUserBean loginUserBean) {
                    if (loginUserBean.getCode() == 0) {
                        ApiManager.getInstance().saveLoginType(0);
                        // Login type, code and returned token are all saved before the profile
                        // reload starts.
                        ApiManager.getInstance().saveWeChatCode(weChatCode);
                        ApiManager.getInstance().saveUserToken(loginUserBean.getData().getToken());

                        reloadProfile(SettingsModifyInfoActivity.this);
                    } else {
                        ToastUtils.showToastAsync(loginUserBean.getMessage());
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    ToastUtils.showToastRes(R.string.network_error_reload_msg);
                }
            });
        }
    }

    /**
     * Can be called repeatedly. Each call reloads the avatar, resets the name and reapplies each
     * row's state, while a bound branch leaves in place any listener set by an earlier call.
     */
    public final void renderProfile() {
        // userAvatar
        CircleImageView avatarView = findViewById(R.id.user_head_image_view);
        // The same drawable is used while loading, when the URL is null and when loading fails, so
        // a missing avatar always shows ic_no_account.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_no_account)
                .fallback(R.drawable.ic_no_account)
                .error(R.drawable.ic_no_account);
        // Glide.with(this) ties the request to this activity's lifecycle.
        Glide.with(this).load(headImageUrl).apply(options).into(avatarView);

        // userName
        TextView nickText = findViewById(R.id.tv_user_name);
        // A null userName shows as empty text.
        nickText.setText(userName);

        // isPhoneBound
        if (phoneBound) {
            TextView bindPhoneTv = findViewById(R.id.tv_bind_mobile);
            bindPhoneTv.setText(R.string.settings_modify_binded);
            bindPhoneTv.setTextColor(0xFFA8A8A8);
            findViewById(R.id.iv_arrow_mobile).setVisibility(View.GONE);
        } else {
            // An unbound phone row gets a listener with an empty body.
            findViewById(R.id.modify_mobile).setOnClickListener(v -> {
            });
        }

        // is WeixinBound
        if (weixinBound) {
            TextView bindWeixinTv = findViewById(R.id.tv_bind_weixin);
            bindWeixinTv.setText(R.string.settings_modify_binded);
            bindWeixinTv.setTextColor(0xFFA8A8A8);
            findViewById(R.id.iv_arrow_weixin).setVisibility(View.GONE);
        } else {
            findViewById(R.id.modify_weixin).setOnClickListener(v -> {
                Intent startIntent = new Intent(this, LoginActivity.class);
                startActivity(startIntent);
            });
        }

        // is QQBound
        if (qqBound) {
            TextView bindQqTv = findViewById(R.id.tv_bind_qq);
            bindQqTv.setText(R.string.settings_modify_binded);
            bindQqTv.setTextColor(0xFFA8A8A8);
            findViewById(R.id.iv_arrow_qq).setVisibility(View.GONE);
        } else {
            findViewById(R.id.modify_qq).setOnClickListener(v -> {
            });
        }

        // Saving only closes the screen; the fields are not sent anywhere.
        findViewById(R.id.save).setOnClickListener(v -> finish());
    }

    /**
     * Uses Activity.isDestroyed on API 17 and later, and the fragment manager's destroyed state on
     * older versions.
     */
    public boolean isActivityDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyed();
        } else {
            return getSupportFragmentManager().isDestroyed();
        }
    }

    public final void fetchUserProfile() {
        ApiManager.getInstance().getUserProfile(new Callback<UserProfileBean>() {
            @Override
            public void onSuccess(UserProfileBean userProfileBean) {
                // Non-zero server codes are ignored, keeping the current fields and views.
                if (userProfileBean.getCode() != 0) {
                    return;
                }
                // Stops a reply that arrives after the activity is destroyed from touching its
                // views.
                if (isActivityDestroyed()) {
                    return;
                }
                UserProfileBean.DataBean dataBean = userProfileBean.getData();
                headImageUrl = dataBean.getHead_image_url();
                userName = dataBean.getUser_name();
                // Each flag is true only for a non-empty id, so an empty or null phone_id marks
                // the phone as unbound.
                phoneBound = !TextUtils.isEmpty(dataBean.getPhone_id());
                weixinBound = !TextUtils.isEmpty(dataBean.getWx_id());
                qqBound = !TextUtils.isEmpty(dataBean.getQq_id());
                refreshViews();
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setupActivity(this);

        // Snapshot compared in onResume; the first resume triggers nothing unless the stored code
        // changed since onCreate.
        token = ApiManager.getInstance().getWeChatCode();

        Intent intent = getIntent();
        headImageUrl = intent.getStringExtra("headImageUrl");
        userName = intent.getStringExtra("userName");
        phoneBound = intent.getBooleanExtra("isPhoneBind", false);
        weixinBound = intent.getBooleanExtra("isWeixinBind", false);
        qqBound = intent.getBooleanExtra("isQQBind", false);

        setContentView(R.layout.activity_settings_modify_info);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        renderProfile();
    }

    @Override
    public void onResume() {
        super.onResume();

        String wechatCode = ApiManager.getInstance().getWeChatCode();
        // When the code differs, token is updated before syncing, so each change causes exactly
        // one sync attempt.
        if (!token.equals(wechatCode)) {
            token = ApiManager.getInstance().getWeChatCode();
            syncWechatBinding();
        }
    }

    /**
     * Takes the activity explicitly so the anonymous callbacks can pass
     * SettingsModifyInfoActivity.this.
     */
    private void reloadProfile(SettingsModifyInfoActivity settingsModifyInfoActivity) {
        settingsModifyInfoActivity.fetchUserProfile();
    }

    private void refreshViews() {
        renderProfile();
    }
}
