/*
 * Shows a user profile screen with account details, wallet balances, invite actions and one
 * express ad. onCreate wires the header buttons that open settings, withdraw, wallet, login and
 * invite screens, then starts the ad load. Each onResume compares accountId with the stored
 * account code: a change runs syncAccount, which binds or logs in and then calls loadProfile,
 * otherwise loadProfile runs directly. loadProfile sends two independent requests whose callbacks
 * fill the fields and views that later click handlers pass on as intent extras. The ad moves
 * between loading, shown and error states, and onDestroy releases the ads and unregisters the
 * local close broadcast.
 */
package com.cyvovia.normetec.profile;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.activitystack.ActivityStack;
import app.analytics.event.Analytics;
import app.game.api.ApiManager;
import app.net.callable.Callback;
import app.pet.config.ActivityHelper;
import app.pet.config.DeviceUtil;
import app.pet.config.RemoteConfig;
import app.util.ToastUtils;
import ad.strategy.AdStrategy;
import ad.express.view.ExpressAdManager;
import ad.express.view.ExpressAdView;
import ads.container.AdContainerIds;
import ads.core.NativeAdAdapter2;
import app.ads.nativead2.NativeAd;
import app.etl.params.AdError;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.app.framework.activity.HSAppCompatActivity;
import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.common.http.api.bean.LoginUserBean;
import com.cyvovia.normetec.common.http.api.bean.UserBindBean;
import com.cyvovia.normetec.common.http.api.bean.UserProfileBean;
import com.cyvovia.normetec.common.http.api.bean.WalletBean;
import com.cyvovia.normetec.login.LoginActivity;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnityHttpSupport;
import com.selvivo.view.CircleImageView;
import com.yqs.cn.jsb.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends HSAppCompatActivity {


    /**
     * These are filled only by a successful profile callback, so clicks before then pass null
     * extras and the copy button does nothing.
     */
    public String headImageUrl, userName, inviteCode;
    public boolean isWeixinBind, isPhoneBind, isQQBind;
    public CircleImageView avatarView;
    public TextView inviteCodeView;
    public View copyButton, rewardView;

    /**
     * Set only by a successful wallet response and 0 until then.
     */
    public double money;
    public int coins;
    /**
     * The account code read at create or at the last resume; onResume compares it with the stored
     * code to choose between syncAccount and loadProfile.
     */
    public String accountId;
    /**
     * Static copy of isWeixinBind, updated on each successful profile load and readable without an
     * instance; it keeps its last value after this activity ends.
     */
    public static boolean weixinBound;

    public FrameLayout adContainerView;
    public ProgressBar adLoadingProgressBar;
    public TextView adErrorView;

    /**
     * A null expressAdView means the next loadAd builds a new view; interstitialAd and bannerAd
     * are only cancelled or released in releaseAds.
     */
    public ExpressAdView expressAdView;
    public NativeAd interstitialAd;
    public NativeAdAdapter2 bannerAd;
    /**
     * Finishes this screen when the local "close_activity_action" broadcast arrives; it is
     * registered at the end of onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver closeActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "close_activity_action".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with ActivityStack.removeActivity in onDestroy, so the stack holds this screen
        // for its whole lifetime.
        ActivityStack.pushActivity(this);
        ActivityHelper.setupWindow(this);
        setContentView(R.layout.activity_profile);

        // Because accountId is read here, the first onResume takes the loadProfile branch unless
        // the stored code changes in between.
        accountId = ApiManager.getInstance().getWeChatCode();
        adContainerView = findViewById(R.id.ad_container_view);
        adLoadingProgressBar = findViewById(R.id.ad_loading_progress_bar);
        adErrorView = findViewById(R.id.ad_error_view);
        // Tapping the error view reruns loadAd, which rebuilds the ad view if the last prepare
        // failed.
        adErrorView.setOnClickListener(this::onErrorRetryClick);
        rewardView = findViewById(R.id.get_invite_reward);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_settings).setOnClickListener(v -> {
            Intent intent = new Intent(ProfileActivity.this, SettingsActivity.class);
            intent.putExtra("headImageUrl", headImageUrl);
            intent.putExtra("userName", userName);
            intent.putExtra("isPhoneBind", isPhoneBind);
            intent.putExtra("isWeixinBind", isWeixinBind);
            intent.putExtra("isQQBind", isQQBind);
            startActivity(intent);
            Analytics.trackEvent("UserCenter_Settings_Click");

        });
        avatarView = findViewById(R.id.user_head_image_view);
        // Default avatar until the profile response replaces it.
        Glide.with(this).load(R.drawable.ic_no_account).into(avatarView);
        inviteCodeView = findViewById(R.id.tv_invite_code);
        copyButton = findViewById(R.id.iv_invite_copy);

        // The copy button stays usable but inert while inviteCode is empty; loadProfile shows or
        // hides it.
        copyButton.setOnClickListener(v -> {
            if (TextUtils.isEmpty(inviteCode)) {
                return;
            }
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("InviteCode", inviteCode);
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(ProfileActivity.this, R.string.profile_invite_code_copy_succ, Toast.LENGTH_SHORT).show();
            Analytics.trackEvent("UserCenter_Code_Copy");

            JSONObject args = new JSONObject();
            try {
                args.put("source", "head");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.trackEvent("bt_copycode", args);

        });

        findViewById(R.id.withdraw).setOnClickListener(v -> {
            // entranceSource is a static value on the application class, set before the target
            // screen starts so that screen can read it.
            NormeTecApplication.entranceSource = "head";
            Intent intent = new Intent(ProfileActivity.this, WithdrawActivity.class);
            intent.putExtra("headImageUrl", headImageUrl);
            intent.putExtra("userName", userName);
            intent.putExtra("isWeixinBind", isWeixinBind);
            startActivity(intent);
            Analytics.trackEvent("UserCenter_Withdraw_Click");


        });

        // Coins and money share the "head_coin" source and differ only in the from value that
        // openWallet logs and passes on.
        findViewById(R.id.coins_layout).setOnClickListener(v -> {
            NormeTecApplication.entranceSource = "head_coin";
            openWallet("coins");
        });
        findViewById(R.id.money_layout).setOnClickListener(v -> {
            NormeTecApplication.entranceSource = "head_coin";
            openWallet("money");
        });
        findViewById(R.id.wallet).setOnClickListener(v -> {
            NormeTecApplication.entranceSource = "my_wallet";
            openWallet("mypocket");
        });

        findViewById(R.id.login_button).setOnClickListener(v -> {
            openLogin();
        });

        // With invite sharing closed, bound accounts open InviteActivity with the code and unbound
        // ones go to LoginActivity; with it open, this screen finishes and the invite page opens.
        // The click event is logged in both cases.
        findViewById(R.id.invite).setOnClickListener(v -> {
            if (!NativeAPI.isInviteRewardShareOpen()) {
                Intent intent;
                if (isWeixinBind) {
                    intent = new Intent(ProfileActivity.this, InviteActivity.class);
                    intent.putExtra("inviteCode", inviteCode);
                } else {
                    intent = new Intent(ProfileActivity.this, LoginActivity.class);
                }
                startActivity(intent);
            } else {
                finish();
                UnityHttpSupport.instance.openInvitePage();
            }
            Analytics.trackEvent("UserCenter_Invite_Click");

        });

        // The close button appears only when remote config enables it; tapping it hides the whole
        // ad root but leaves the ad view loaded until onDestroy.
        if (RemoteConfig.isNativeCloseOn()) {
            findViewById(R.id.ad_close_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.ad_close_btn).setOnClickListener(v -> {
                findViewById(R.id.ad_container_root).setVisibility(View.GONE);
                findViewById(R.id.ad_close_btn).setVisibility(View.GONE);
                Analytics.trackEvent("native_close", "source", "personal_center");
            });
        }
        loadAd();

        LocalBroadcastManager.getInstance(this).registerReceiver(closeActivityReceiver, new IntentFilter("close_activity_action"));
    }


    @Override
    public void onDestroy() {
        // Removes this screen from the stack and stops close broadcasts before the ads are
        // released.
        ActivityStack.removeActivity(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeActivityReceiver);
        super.onDestroy();
        releaseAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: if the stored code changed from A to B while another screen was in front,
        // accountId becomes B and syncAccount binds it before reloading.
        if (!accountId.equals(ApiManager.getInstance().getWeChatCode())) {
            accountId = ApiManager.getInstance().getWeChatCode();
            syncAccount();
        } else {
            loadProfile();
        }
    }


    /**
     * Logs the click with its from value and opens the wallet with the header data last loaded.
     */
    public final void openWallet(String from) {
        Analytics.trackEvent("UserCenter_Pocket_Click", "from", from);
        Intent intent = new Intent(ProfileActivity.this, WalletActivity.class);
        intent.putExtra("headImageUrl", headImageUrl);
        intent.putExtra("userName", userName);
        intent.putExtra("isWeixinBind", isWeixinBind);
        intent.putExtra("from", from);
        startActivity(intent);
    }

    /**
     * A non-empty accountId is bound to the current user; an empty one takes the login path
     * instead.
     */
    public final void syncAccount() {
        if (!TextUtils.isEmpty(accountId)) {
            ApiManager.getInstance().bindWeChat(accountId, new Callback<UserBindBean>() {
                @Override
                public void onSuccess(UserBindBean result) {
                    // On code 0 the bound code is saved and the profile reloaded; any other code
                    // shows a toast and logs wechat_failed with the code and message.
                    if (result.getCode() == 0) {
                        ApiManager.getInstance().saveWeChatCode(accountId);
                        loadProfile();
                        Analytics.trackEvent("wechat_success");
                    } else {
                        // Code 50123 shows the we_chat_code_already_bind string instead of the
                        // server message.
                        if (result.getCode() == 50123) {
                            ToastUtils.showToastAsync(getString(R.string.we_chat_code_already_bind));
                        } else {
                            ToastUtils.showToastAsync(result.getMessage());
                        }
                    }
                    if (result.getCode() != 0) {
                        Analytics.trackEvent("wechat_failed", "error_code", result.getCode(), "error_msg", result.getMessage());
                    }
                }

                @Override
                public void onFailure(String message) {
                    // Network failures only show a toast; the next onResume compares the codes
                    // again.
                    ToastUtils.showToastRes(R.string.network_error_reload_msg);
                }
            });
        } else {
            // The login result saves login type 0, the current accountId and the returned token,
            // then reloads the profile; a non-zero code shows the server message.
            ApiManager.getInstance().login(new Callback<LoginUserBean>() {
                @Override
                public void onSuccess(LoginUserBean result) {
                    if (result.getCode() == 0) {
                        ApiManager.getInstance().saveLoginType(0);
                        ApiManager.getInstance().saveWeChatCode(accountId);
                        ApiManager.getInstance().saveUserToken(result.getData().getToken());
                        loadProfile();
                    } else {
                        ToastUtils.showToastAsync(result.getMessage());
                    }
                }

                @Override
                public void onFailure(String message) {
                    ToastUtils.showToastRes(R.string.network_error_reload_msg);
                }
            });
        }
    }


    /**
     * The profile and wallet requests run independently with no ordering between them; each
     * callback updates only its own fields and views.
     */
    public final void loadProfile() {
        ApiManager.getInstance().getUserProfile(new Callback<UserProfileBean>() {
            @Override
            public void onSuccess(UserProfileBean result) {
                // Non-zero codes and failures leave the views as they were.
                if (result.getCode() != 0) {
                    return;
                }
                // Glide refuses loads for a destroyed activity, so the result is dropped once the
                // screen is gone.
                if (isActivityDestroyed()) {
                    return;
                }
                UserProfileBean.DataBean dataBean = result.getData();
                headImageUrl = dataBean.getHead_image_url();
                // Placeholder, fallback and error all use the default avatar, so a null or failing
                // URL keeps it.
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.ic_no_account)
                        .fallback(R.drawable.ic_no_account)
                        .error(R.drawable.ic_no_account);

                Glide.with(ProfileActivity.this)
                        .load(headImageUrl)
                        .apply(requestOptions)
                        .into(avatarView);
                userName = dataBean.getUser_name();
                TextView userNameView = findViewById(R.id.tv_user_name);
                userNameView.setText(userName);
                inviteCode = dataBean.getInvite_code();
                // The copy button is made visible here, but the login check below can hide it
                // again.
                inviteCodeView.setText(getString(R.string.profile_invite_code) + inviteCode);
                copyButton.setVisibility(View.VISIBLE);

                ImageView loginButton = findViewById(R.id.login_button);
                // An account counts as logged in only when getWx_id is non-empty; only then are
                // the invite code row and copy button shown and the login button hidden.
                boolean isLogin = !TextUtils.isEmpty(dataBean.getWx_id());
                loginButton.setVisibility(isLogin ? View.GONE : View.VISIBLE);
                if (isLogin) {
                    inviteCodeView.setVisibility(View.VISIBLE);
                    copyButton.setVisibility(View.VISIBLE);
                } else {
                    inviteCodeView.setVisibility(View.GONE);
                    copyButton.setVisibility(View.GONE);
                }
                String createTime = result.getData().getCreated();
                boolean isMoreThanSevenDays = false;
                try {
                    // The pattern quotes the Z, so the format's time zone is set to UTC. A value
                    // that does not parse leaves the flag false, so the entry stays visible.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date createDate = format.parse(createTime);
                    long createTimeInMillis = createDate.getTime();
                    long nowInMillis = System.currentTimeMillis();
                    // Integer division counts whole days only, so an account 7 days 23 hours old
                    // gives 7, which is not more than 7, and the entry stays visible.
                    isMoreThanSevenDays = (nowInMillis - createTimeInMillis) / DateUtils.DAY_IN_MILLIS > 7;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Entering an invitation code is only offered to uninvited accounts up to seven days old
                if (dataBean.getIs_invited() != 0 || isMoreThanSevenDays) {
                    rewardView.setVisibility(View.GONE);
                } else {
                    rewardView.setVisibility(View.VISIBLE);
                    // The listener is set again on each load; the result of request code 1 is
                    // handled in onActivityResult.
                    rewardView.setOnClickListener((v) -> {
                        Intent intent = new Intent(ProfileActivity.this, InvitationCodeActivity.class);
                        startActivityForResult(intent, 1);
                    });
                }

                // The three bind flags come from non-empty ids and are passed on as extras to the
                // settings screens.
                isPhoneBind = !TextUtils.isEmpty(dataBean.getPhone_id());
                isWeixinBind = !TextUtils.isEmpty(dataBean.getWx_id());
                isQQBind = !TextUtils.isEmpty(dataBean.getQq_id());

                // Stores the bind state statically and passes the raw id to the application
                // object.
                weixinBound = isWeixinBind;
                ((NormeTecApplication) HSApplication.getContext()).setWxId(result.getData().getWx_id());

                Analytics.trackEvent("UserCenter_Show", "isinvited", dataBean.getIs_invited() != 0 ? "true" : "false");
                // The same listener serves the avatar and the name; it exists only after a
                // successful profile load, so earlier taps do nothing.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProfileActivity.this, SettingsModifyInfoActivity.class);
                        intent.putExtra("headImageUrl", headImageUrl);
                        intent.putExtra("userName", userName);
                        intent.putExtra("isPhoneBind", isPhoneBind);
                        intent.putExtra("isWeixinBind", isWeixinBind);
                        intent.putExtra("isQQBind", isQQBind);
                        startActivity(intent);
                        Analytics.trackEvent("UserCenter_Avatar_Click");

                    }
                };
                avatarView.setOnClickListener(listener);
                userNameView.setOnClickListener(listener);

            }

            @Override
            public void onFailure(String message) {

            }
        });

        ApiManager.getInstance().getWallet(new Callback<WalletBean>() {
            @Override
            public void onSuccess(WalletBean result) {
                if (result.getCode() != 0) {
                    return;
                }
                // Both wallet values are cached in fields and written to their views at once.
                coins = result.getData().getCurrent_pig_coin();
                money = result.getData().getRed_packet();

                TextView coinView = findViewById(R.id.tv_coins);
                coinView.setText(String.valueOf(coins));
                TextView moneyView = findViewById(R.id.tv_money);
                // Two decimals in the default locale, for example 3.5 becomes "3.50".
                moneyView.setText(String.format("%.2f", money));
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * From API 17 the activity reports destruction itself; older versions ask the support fragment
     * manager instead.
     */
    public boolean isActivityDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyed();
        }
        return getSupportFragmentManager().isDestroyed();
    }

    /**
     * Builds the express ad view with the profile ad layout, wires click and show tracking, and
     * attaches it to the container at full size. The caller keeps the returned view in the field
     * until a prepare fails.
     */
    public final ExpressAdView createAdView() {
        String strategy = AdStrategy.getInstance().getExpressStrategy();
        ExpressAdView expressAdView = new ExpressAdView(this, strategy, "");
        AdContainerIds adContainerIds = new AdContainerIds(R.layout.ad_profile_layout);
        adContainerIds.setActionId(R.id.ad_conner);
        adContainerIds.setTitleId(R.id.title_text);
        adContainerIds.setArrowId(R.id.image_view);
        adContainerIds.setSubtitleId(R.id.action_view);
        expressAdView.setCustomLayout(adContainerIds);
        // Both the click and the show event log the personal_center source with the displayed cpm
        // and ecpm, then update the matching AdStrategy counter.
        expressAdView.setExpressAdViewListener(new ExpressAdView.ExpressAdViewListener() {
            @Override
            public void onAdClicked(ExpressAdView view) {
                Analytics.trackEvent("native_click",
                        "source", "personal_center",
                        "ecpm", view.getAdDisplayedCpmInfo(), "biding", view.getAdDisplayedEcpm());
                AdStrategy.getInstance().recordNativeClick();

            }

            @Override
            public void onAdShown(ExpressAdView view) {
                Analytics.trackEvent("native_did_show",
                        "source", "personal_center",
                        "ecpm", view.getAdDisplayedCpmInfo(), "biding", view.getAdDisplayedEcpm());
                AdStrategy.getInstance().recordNativeShow();
            }
        });
        expressAdView.setAutoSwitchAd(0);

        // The view fills the container, whose visibility the show methods control.
        adContainerView.addView(expressAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return expressAdView;
    }

    public final void openLogin() {
        Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Called after both a ready and a failed prepare, with the current express strategy name.
     */
    public void reportAdPrepared() {
        String strategyName = AdStrategy.getInstance().getExpressStrategy();
        ExpressAdManager.getInstance().report(1, strategyName);
    }

    /**
     * Each ad is nulled after release, so a second call does nothing; the container is cleared
     * last so no destroyed view stays attached.
     */
    public final void releaseAds() {
        if (expressAdView != null) {
            expressAdView.destroy();
            expressAdView = null;
        }

        if (interstitialAd != null) {
            interstitialAd.cancel();
            interstitialAd = null;
        }

        if (bannerAd != null) {
            bannerAd.release();
            bannerAd = null;
        }
        if (adContainerView != null) {
            adContainerView.removeAllViews();
        }
    }

    /**
     * Each of the three state methods sets all three views, so only one of ad, spinner or error is
     * visible at a time.
     */
    public final void showAdView() {
        adContainerView.setVisibility(View.VISIBLE);
        adLoadingProgressBar.setVisibility(View.GONE);
        adErrorView.setVisibility(View.GONE);
    }

    public final void showAdErrorView() {
        adContainerView.setVisibility(View.GONE);
        adLoadingProgressBar.setVisibility(View.GONE);
        adErrorView.setVisibility(View.VISIBLE);
    }

    public final void showAdLoading() {
        adContainerView.setVisibility(View.GONE);
        adErrorView.setVisibility(View.GONE);
        adLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    public final void loadAd() {
        // While attribution is pending, loadAd returns before changing any view, so the retry view
        // keeps its current state.
        if (DeviceUtil.isAttributionPending()) {
            return;
        }
        showAdLoading();

        // Logs the intent to show before the view is created or prepared.
        NativeAPI.logEventNativeADWillShow("personal_center");
        // A failed prepare destroys its view and takes it out of the container, so a retry builds a
        // new one.
        if (expressAdView == null) {
            expressAdView = createAdView();
        }

        expressAdView.prepareAd(new ExpressAdView.PrepareListener() {
            @Override
            public void onAdReady(ExpressAdView view, float ecpm) {
                // A ready ad is rendered at once, the container is revealed and the prepare is
                // reported.
                view.refreshAdNow();
                showAdView();
                reportAdPrepared();
            }

            @Override
            public void onPrepareAdFailed(ExpressAdView view, AdError error) {
                // The failure is logged only when an error object is present, but the cleanup
                // below runs either way.
                if (error != null) {
                    Analytics.trackEvent("native_prepare_fail",
                            "source", "personal_center",
                            "error_code", error.getCode(), "error_msg", error.getMessage());
                }
                view.destroy();
                adContainerView.removeView(view);
                expressAdView = null;
                showAdErrorView();
                // The failure is reported to the ad manager just as a success is.
                reportAdPrepared();
            }
        });
    }

    public final void onErrorRetryClick(View v) {
        loadAd();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When InvitationCodeActivity, started with request code 1, returns result code 1, the
        // invite code row and copy button are hidden.
        if (requestCode == 1 && resultCode == 1) {
            inviteCodeView.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);
        }
    }
}
