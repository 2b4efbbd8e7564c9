/*
 * Shows the account settings screen. It copies the avatar URL, user name and three binding flags
 * from the launching intent, then wires each row to a sub-screen, web page, dialog or analytics
 * event. Rows are hidden depending on channel and attribution state, and the copied fields are
 * only forwarded to the modify and bind screens, never refreshed here. When remote config reports
 * reserved, calendar events are added at once if permission is already held; otherwise a switch
 * appears, and the permission result is handled in onRequestPermissionsResult.
 */
package com.cyvovia.normetec.profile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.info.AppVersionInfo;
import app.normetec.config.GameConfigReader;
import app.analytics.event.Analytics;
import app.pet.config.ChannelUtils;
import app.pet.config.DeviceUtil;
import app.pet.config.EventGroups;
import app.pet.config.RemoteConfig;
import app.pet.config.ActivityHelper;
import app.pet.config.CalendarUtil;
import app.activitystack.ActivityStack;
import app.dialog.RealNameDialog;
import app.util.PermissionUtils;
import app.util.ToastUtils;

import com.tormerio.app.framework.activity.HSAppCompatActivity;
import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.feedback.FeedbackActivity;
import com.cyvovia.normetec.login.LogoutDialogFragment;
import com.cyvovia.normetec.login.UnregisterDialogFragment;
import com.cyvovia.normetec.login.WebLoadExActivity;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;
import com.yqs.cn.jsb.R;

public class SettingsActivity extends HSAppCompatActivity {
    /**
     * Kept as a field so onRequestPermissionsResult can hide the switch once both permissions are
     * granted.
     */
    public View calendarSwitchView;

    /**
     * Filled from intent extras in onCreate and read only by the click handlers, which forward
     * them unchanged; a missing string extra leaves null and a missing boolean extra leaves false.
     */
    public String avatarUrl;
    public String userName;
    public boolean phoneBound;
    public boolean weixinBound;
    public boolean qqBound;
    /**
     * Set only by updateRealNameView, so the real_name click sees the status as of the last call,
     * not a live value.
     */
    public boolean realNameVerified;

    /**
     * Only a static status of exactly 1 counts as verified, so 0, 2 or any other value shows the
     * unverified label; it must run after setContentView because it looks up txt_setting_realname.
     */
    public void updateRealNameView(){
        realNameVerified = UnitySupportPlayerActivity.realNameStatue == 1;
        TextView code = findViewById(R.id.txt_setting_realname);
        code.setText(realNameVerified ? R.string.register_setting_name_over : R.string.register_setting_name);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy so the stack holds this activity only while it
        // exists.
        ActivityStack.pushActivity(this);
        ActivityHelper.setupActivity(this);

        Intent intent = getIntent();
        avatarUrl = intent.getStringExtra("headImageUrl");
        userName = intent.getStringExtra("userName");
        phoneBound = intent.getBooleanExtra("isPhoneBind", false);
        weixinBound = intent.getBooleanExtra("isWeixinBind", false);
        qqBound = intent.getBooleanExtra("isQQBind", false);

        // Every findViewById below depends on this layout being set first; before it they would
        // return null.
        setContentView(R.layout.activity_settings);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        TextView versionTextView = findViewById(R.id.tv_version_name);
        versionTextView.setText("V" + AppVersionInfo.getVersionName());

        // The label is computed even when the row is then hidden because the channel is not
        // enabled.
        updateRealNameView();
        if(!ChannelUtils.isEnabled()){
            findViewById(R.id.real_name).setVisibility(View.GONE);
            findViewById(R.id.real_name_top_line).setVisibility(View.GONE);
        }

        // While attribution is pending the modify, unregister and logout rows are hidden, though
        // their click listeners are still attached below.
        if (DeviceUtil.isAttributionPending()) {
            findViewById(R.id.modify_info).setVisibility(View.GONE);
            findViewById(R.id.unregister_account).setVisibility(View.GONE);
            findViewById(R.id.logout).setVisibility(View.GONE);
        }
        // A verified user only gets a toast; otherwise the pop-up is tracked with source "click"
        // and a RealNameDialog is created and shown.
        findViewById(R.id.real_name).setOnClickListener(v -> {
            if(realNameVerified){
                Toast.makeText(this,R.string.register_realname_success_tip , Toast.LENGTH_SHORT).show();
            }else{
                Analytics.trackEvent("verify_pop_show","source","click");
                RealNameDialog dialog = new RealNameDialog(this);
                dialog.create();
                dialog.show();
            }
        });
        findViewById(R.id.modify_info).setOnClickListener(v -> {
            // Extras use the same keys this activity reads, so SettingsModifyInfoActivity can read
            // them under identical names.
            Intent newIntent = new Intent(this, SettingsModifyInfoActivity.class);
            newIntent.putExtra("headImageUrl", avatarUrl);
            newIntent.putExtra("userName", userName);
            newIntent.putExtra("isPhoneBind", phoneBound);
            newIntent.putExtra("isWeixinBind", weixinBound);
            newIntent.putExtra("isQQBind", qqBound);
            startActivity(newIntent);

            Analytics.trackEvent("Settings_InfoChange_Click");
        });
        findViewById(R.id.bind_account).setOnClickListener(v -> {
            // The bind screen receives only the three flags, without avatar or name.
            Intent newIntent = new Intent(this, SettingsBindAccountActivity.class);
            newIntent.putExtra("isPhoneBind", phoneBound);
            newIntent.putExtra("isWeixinBind", weixinBound);
            newIntent.putExtra("isQQBind", qqBound);
            startActivity(newIntent);

            Analytics.trackEvent("Settings_Bind_Click");
        });
        findViewById(R.id.feedback).setOnClickListener(v ->{
            Intent intent1 = new Intent(this, FeedbackActivity.class);
            startActivity(intent1);
        });

        findViewById(R.id.user_agreement).setOnClickListener(v -> {
            Intent webIntent = new Intent(this, WebLoadExActivity.class);
            // The URL is read from GameConfigReader at click time and passed under the key
            // WEB_LOAD_URL that WebLoadExActivity is given.
            webIntent.putExtra("WEB_LOAD_URL", GameConfigReader.getInstance().getUserTermsUrl());
            startActivity(webIntent);

            Analytics.trackEvent("Settings_UserAgreement_Click");
        });
        findViewById(R.id.privacy_policy).setOnClickListener(v -> {
            Intent webIntent = new Intent(this, WebLoadExActivity.class);
            webIntent.putExtra("WEB_LOAD_URL", GameConfigReader.getInstance().getPrivacyUrl());
            startActivity(webIntent);

            Analytics.trackEvent("Settings_PrivacyPolicy_Click");
        });

        findViewById(R.id.check_version).setOnClickListener(v -> DeviceUtil.isAttributionPending());
        // Both account actions open their dialog fragments through the support fragment manager;
        // note the event for unregister is Settings_Logout_Click and for logout
        // Settings_Signout_Click.
        findViewById(R.id.unregister_account).setOnClickListener(v -> {
            UnregisterDialogFragment.newInstance(getSupportFragmentManager());

            Analytics.trackEvent("Settings_Logout_Click");
        });
        findViewById(R.id.logout).setOnClickListener(v -> {
            LogoutDialogFragment.newInstance(getSupportFragmentManager());

            Analytics.trackEvent("Settings_Signout_Click");
        });

        // Made visible regardless of the attribution check above.
        findViewById(R.id.check_version).setVisibility(View.VISIBLE);
        TextView deviceIdTextView = findViewById(R.id.tv_device_id);
        // Shows the DeviceUtil id and NormeTecApplication.extraDeviceInfo joined by " / ".
        deviceIdTextView.setText(DeviceUtil.getDeviceId() + " / " + NormeTecApplication.extraDeviceInfo);

        calendarSwitchView = findViewById(R.id.calendar_switch);
        if(RemoteConfig.isReserved()){
            if(EventGroups.hasCalendarPermission()){
                CalendarUtil.addCalendarEvents(this);
            }else{
                calendarSwitchView.setVisibility(View.VISIBLE);
                calendarSwitchView.setOnClickListener(view ->{
                    // Asks for EventGroups.legacyEvents with request code 1003; the answer arrives
                    // in onRequestPermissionsResult.
                    PermissionUtils.requestPermissions(this,EventGroups.legacyEvents,1003);
                    Analytics.trackEvent("Settings_CalendarSwitch_Click");
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String event = "Settings_CalendarSwitch_Off";
        // Success needs at least two results with the first two granted; for example [GRANTED,
        // DENIED] or a lone [GRANTED] leaves the switch visible and logs the Off event.
        if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
            ToastUtils.showToast("已开启成功");
            calendarSwitchView.setVisibility(View.GONE);
            CalendarUtil.addCalendarEvents(this);
            event = "Settings_CalendarSwitch_On";
        }
        // Exactly one of the two events is sent per callback.
        Analytics.trackEvent(event);
    }
}
