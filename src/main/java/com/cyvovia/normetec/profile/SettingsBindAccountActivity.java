/*
 * Shows whether phone, weixin and QQ are bound, first from intent flags and later from the server
 * profile. onCreate records the stored WeChat code as token, and onResume compares it with the
 * current stored code. When they differ, for example after returning from LoginActivity,
 * syncWechatBinding either binds the code or logs in, then reloadProfile calls fetchUserProfile to
 * update the flags. Only the weixin row is redrawn on that refresh; the phone and QQ rows keep
 * their onCreate state.
 */
package com.cyvovia.normetec.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.analytics.event.Analytics;
import app.game.api.ApiManager;
import app.net.callable.Callback;
import app.pet.config.ActivityHelper;
import app.util.ToastUtils;

import com.tormerio.app.framework.activity.HSAppCompatActivity;
import com.cyvovia.normetec.common.http.api.bean.LoginUserBean;
import com.cyvovia.normetec.common.http.api.bean.UserBindBean;
import com.cyvovia.normetec.common.http.api.bean.UserProfileBean;
import com.cyvovia.normetec.login.LoginActivity;
import com.yqs.cn.jsb.R;

public class SettingsBindAccountActivity extends HSAppCompatActivity {
    public boolean phoneBound;
    public boolean weixinBound;
    public boolean qqBound;

    /**
     * Snapshot of the stored WeChat code; onResume triggers a sync only when the stored code no
     * longer equals it.
     */
    public String token;

    /**
     * A non-empty code is sent to bindWeChat; a null or empty code takes the login branch instead,
     * and both paths end in reloadProfile only when the server code is 0.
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

                        reloadProfile(SettingsBindAccountActivity.this);
                    } else {
                        // One server code gets a dedicated resource message; every other non-zero
                        // code shows the server's own message.
                        if (userBindBean.getCode() == 50123) {
                            ToastUtils.showToastAsync(getString(R.string.we_chat_code_already_bind));
                        } else {
                            ToastUtils.showToastAsync(userBindBean.getMessage());
                        }
                    }

                    // Failure analytics is sent for every non-zero code, after the toast, carrying
                    // the code and message.
                    if (userBindBean.getCode() != 0) {
                        Analytics.trackEvent("wechat_failed", "error_code", userBindBean.getCode(), "error_msg", userBindBean.getMessage());
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    // onResume has already advanced token before this call, so a network failure
                    // is not retried on the next resume unless the stored code changes again.
                    ToastUtils.showToastRes(R.string.network_error_reload_msg);
                }
            });
        } else {
            ApiManager.getInstance().login(new Callback<LoginUserBean>() {
                @Override
                public void onSuccess(LoginUserBean loginUserBean) {
                    if (loginUserBean.getCode() == 0) {
                        // Login type, the current code and the returned token are all saved before
                        // the profile reload is started.
                        ApiManager.getInstance().saveLoginType(0);
                        ApiManager.getInstance().saveWeChatCode(weChatCode);
                        ApiManager.getInstance().saveUserToken(loginUserBean.getData().getToken());

                        reloadProfile(SettingsBindAccountActivity.this);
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

    public final void fetchUserProfile() {
        // Non-zero server codes and network failures are ignored silently, leaving flags and views
        // as they were.
        ApiManager.getInstance().getUserProfile(new Callback<UserProfileBean>() {
            @Override
            public void onSuccess(UserProfileBean userProfileBean) {
                if (userProfileBean.getCode() != 0) {
                    return;
                }

                UserProfileBean.DataBean dataBean = userProfileBean.getData();
                // A non-empty id means bound, so an empty or null wx_id gives weixinBound false.
                setPhoneBound(!TextUtils.isEmpty(dataBean.getPhone_id()));
                setWeixinBound(!TextUtils.isEmpty(dataBean.getWx_id()));
                setQqBound(!TextUtils.isEmpty(dataBean.getQq_id()));

                // Only the weixin row is updated here; when unbound, the listener is set again,
                // replacing the one from onCreate.
                if (isWeixinBound()) {
                    TextView bindWeixinTv = findViewById(R.id.tv_bind_weixin);
                    bindWeixinTv.setText(R.string.settings_modify_binded);
                    bindWeixinTv.setTextColor(0xFFA8A8A8);
                    findViewById(R.id.iv_arrow_weixin).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.modify_weixin).setOnClickListener(v -> {
                        Intent intent = new Intent(SettingsBindAccountActivity.this, LoginActivity.class);
                        startActivity(intent);
                    });
                }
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

        // Taken in onCreate so the first onResume finds no difference unless the stored code
        // changed in between.
        token = ApiManager.getInstance().getWeChatCode();

        Intent intent = getIntent();
        phoneBound = intent.getBooleanExtra("isPhoneBind", false);
        weixinBound = intent.getBooleanExtra("isWeixinBind", false);
        qqBound = intent.getBooleanExtra("isQQBind", false);

        setContentView(R.layout.activity_settings_bind_account);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // A bound row shows the bound text, hides its arrow and gets no click listener; unbound
        // phone and weixin rows open LoginActivity.
        if (phoneBound) {
            TextView bindmobileTv = findViewById(R.id.tv_bind_mobile);
            bindmobileTv.setText(R.string.settings_modify_binded);
            bindmobileTv.setTextColor(0xFFA8A8A8);
            findViewById(R.id.iv_arrow_mobile).setVisibility(View.GONE);
        } else {
            findViewById(R.id.modify_mobile).setOnClickListener(v -> {
                Intent startIntent = new Intent(this, LoginActivity.class);
                startActivity(startIntent);
            });
        }

        if (isWeixinBound()) {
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

        if (qqBound) {
            TextView bindQqTv = findViewById(R.id.tv_bind_qq);
            bindQqTv.setText(R.string.settings_modify_binded);
            bindQqTv.setTextColor(0xFFA8A8A8);
            findViewById(R.id.iv_arrow_qq).setVisibility(View.GONE);
        } else {
            // An unbound QQ row gets a listener with an empty body.
            findViewById(R.id.modify_qq).setOnClickListener(v -> {
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String wechatCode = ApiManager.getInstance().getWeChatCode();
        // A changed code, such as one saved by the login flow, starts exactly one sync per change.
        if (!token.equals(wechatCode)) {
            token = ApiManager.getInstance().getWeChatCode();
            syncWechatBinding();
        }
    }



    /**
     * Takes the activity explicitly so the anonymous callbacks can pass
     * SettingsBindAccountActivity.this.
     */
    private void reloadProfile(SettingsBindAccountActivity settingsBindAccountActivity) {
        settingsBindAccountActivity.fetchUserProfile();
    }

    /**
     * Each setter stores and returns the new flag; the returned value is not used by
     * fetchUserProfile.
     */
    private boolean setPhoneBound(boolean phoneBound) {
        this.phoneBound = phoneBound;
        return phoneBound;
    }

    private boolean isWeixinBound() {
        return weixinBound;
    }

    private boolean setWeixinBound(boolean weixinBound) {
        this.weixinBound = weixinBound;
        return weixinBound;
    }

    private boolean setQqBound(boolean qqBound) {
        this.qqBound = qqBound;
        return qqBound;
    }
}
