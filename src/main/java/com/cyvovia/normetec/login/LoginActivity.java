/*
 * Shows the login screen, starts a WeChat sign-in and reacts when its result comes back as a
 * notification. onCreate reads two launch flags, wires the login button and privacy text, and
 * registers the activity with NotificationCenter for "notification_we_chat_login_result";
 * onDestroy unregisters it. When that notification reaches onEvent, the code is saved through
 * ApiManager. Then, on the UI thread, the flags choose between opening the Unity player, handing
 * the code to UnityHttpSupport, or neither, and the activity finishes. onResume logs the page view
 * and shows a toast if the launch intent carries the restriction error code.
 */
package com.cyvovia.normetec.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import app.social.wechat.sdk.share.helper.ClipboardHelper;
import lib.framework.commons.notification.NotificationCenter;
import d.a.e.d.listener.Listener;
import app.etl.params.EventData;
import app.normetec.config.GameConfigReader;
import app.game.api.ApiManager;
import app.analytics.event.Analytics;
import app.shared.util.ActivityStarter;
import app.util.ToastUtils;

import com.tormerio.app.framework.activity.HSAppCompatActivity;
import com.cyvovia.normetec.unity.support.UnityHttpSupport;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;
import com.yqs.cn.jsb.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends HSAppCompatActivity implements Listener {

    public TextView privacyTextView;

    /**
     * Both flags are set in onCreate from the launch intent. fromLogout is checked first in
     * onEvent, so when both are true only the Unity player is opened and UnityHttpSupport never
     * gets the code.
     */
    public boolean fromLogout = false;
    public boolean fromUnity = false;

    @Override
    public void onEvent(String notificationName, EventData notificationData) {
        // Only the login result is handled here; any other notification name returns before
        // logging or saving anything.
        if (!"notification_we_chat_login_result".equals(notificationName)) {
            return;
        }
        JSONObject properties = new JSONObject();
        // JSONException is caught and only printed, so the success event below is still tracked
        // even if a property could not be added.
        try {
            properties.put("type", "normal");
            properties.put("mode", "wechat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.trackEvent("LoginPage_Login_Success", properties);

        // The code is saved whichever launch flag is set, including when neither is.
        String weChatCode = notificationData.getString("bundle_login_result_code");
        ApiManager.getInstance().saveWeChatCode(weChatCode);
        // Navigation and finish run on the UI thread. finish is reached in every branch, so the
        // login screen always closes once a result notification arrives.
        runOnUiThread(() -> {
            if (fromLogout) {
                Intent intent = new Intent(LoginActivity.this, UnitySupportPlayerActivity.class);
                ActivityStarter.start(LoginActivity.this, intent);
            }else if(fromUnity){
                UnityHttpSupport.instance.weChatLoginResult(weChatCode);
            }
            finish();
        });
    }

    public final void checkWeChatRestriction() {
        // error code passed in when the WeChat login was refused as restricted
        boolean isWeChatRestrictionCode = 50119 == getIntent()
                .getIntExtra("BUNDLE_LOGIN_ERROR_WE_CHAT_RESTRICTION_CODE", -1);
        // A missing extra yields -1, so the toast appears only when the caller passed exactly
        // 50119. Because this runs from onResume, the toast appears again each time the activity
        // returns to the foreground.
        if (isWeChatRestrictionCode) {
            ToastUtils.showToastRes(R.string.login_we_chat_fail_restriction_text);
        }
    }

    /**
     * Warns when WeChat is missing; otherwise asks WeChat to sign in, whose code comes back as the
     * login result notification.
     */
    public final void onWeChatLoginClick(final View view) {
        Analytics.trackEvent("LoginPage_Click");

        if (!ClipboardHelper.getInstance().isWeChatInstalled()) {
            ToastUtils.showToastAsync("微信还没有安装！！！");
        } else {
            ClipboardHelper.getInstance().login();
        }
    }

    /**
     * Turns the first two 《…》 titles into blue links: the first opens the user terms URL and the
     * second opens the privacy URL, both in WebLoadExActivity. The second search starts just past
     * the first 》. Each end index adds 1 so the closing bracket is included. For "a《X》b《Y》" the
     * spans are 1..4 and 5..8. The string must contain two bracketed titles, because indexOf
     * returns -1 for a missing bracket and setSpan would get an invalid range.
     */
    public final SpannableString buildPrivacyText() {
        String text = getString(R.string.login_privacy_text);
        SpannableString spannableString = new SpannableString(text);

        int productBeginIndex, productEndIndex, privacyBeginIndex, privacyEndIndex;
        productBeginIndex = text.indexOf("《", 0);
        productEndIndex = text.indexOf("》", 0) + 1;
        privacyBeginIndex = text.indexOf("《", productEndIndex);
        privacyEndIndex = text.indexOf("》", productEndIndex) + 1;

        spannableString.setSpan(
                new ForegroundColorSpan(Color.BLUE),
                productBeginIndex,
                productEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, WebLoadExActivity.class);
                intent.putExtra("WEB_LOAD_URL", GameConfigReader.getInstance().getUserTermsUrl());
                startActivity(intent);
            }
        }, productBeginIndex, productEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(
                new ForegroundColorSpan(Color.BLUE),
                privacyBeginIndex,
                privacyEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, WebLoadExActivity.class);
                intent.putExtra("WEB_LOAD_URL", GameConfigReader.getInstance().getPrivacyUrl());
                startActivity(intent);
            }
        }, privacyBeginIndex, privacyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        try {
            // These keys must match the senders exactly, including the "INTENET" spelling that
            // LogoutDialogFragment writes. Any exception here is only printed, and both flags then
            // stay false.
            fromLogout = getIntent().getBooleanExtra("INTENET_EXTRA_FROM_LOGOUT", false);
            fromUnity = getIntent().getBooleanExtra("INTENT_EXTRA_FROM_UNITY",false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.button_login_wechat).setOnClickListener((View view) -> {
            onWeChatLoginClick(view);
        });

        privacyTextView = findViewById(R.id.login_privacy_text_with_link);
        privacyTextView.setText(buildPrivacyText());
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Registered after the views are set up, and paired with the unregister in onDestroy.
        NotificationCenter.register("notification_we_chat_login_result", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackEvent("LoginPage_Show", "type", "normal");
        checkWeChatRestriction();
    }
}
