/*
 * Hosts the Unity player and lays native screens over it: privacy consent, a permission page and a
 * loading bar, hidden once the native flow reaches VIEW_STATE_UNITY and Unity has called
 * unityViewReady. onCreate calls viewStateCheck, which runs from consent through device-id
 * generation to anonymous login, profile fetch and game-status fetch, sending failures to
 * showErrorDialog. A bottom strip shows express native ads in one of two container sets, and the
 * nativeAd* fields point at whichever set the last show call picked. For enabled channels a
 * per-second timer counts play time of unverified users and opens the real-name dialog through the
 * main-thread handler.
 */
package com.cyvovia.normetec.unity.support;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.info.AppVersionInfo;
import app.dialog.RealNameDialog;
import ad.strategy.AdCounter;
import ad.strategy.AdStrategy;
import ad.strategy.InterstitialAdManager;
import app.analytics.event.Analytics;
import app.normetec.config.ConfigManager;
import app.normetec.config.ConfigUpdateReceiver;
import app.game.api.ApiManager;
import app.net.callable.Callback;
import app.push.PushManager;
import app.pet.config.CalendarUtil;
import app.pet.config.ChannelUtils;
import app.pet.config.DeviceUtil;
import app.pet.config.EventGroups;
import app.pet.config.HuaweiUtils;
import common.game.farm.module.utils.PermissionSettingsPage;
import app.pet.config.RemoteConfig;
import app.pet.config.TaskStatusCache;
import app.huawei.HuaweiReferrer;
import app.activitystack.ActivityStack;
import app.util.AppPreferences;
import app.util.DensityUtil;
import app.util.PermissionUtils;
import app.util.ToastUtils;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.common.util.JSONUtils;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.JsonObject;
import com.tormerio.app.framework.HSApplication;
import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.common.http.api.bean.AntiInfoBean;
import com.cyvovia.normetec.common.http.api.bean.LoginUserBean;
import com.cyvovia.normetec.common.http.api.bean.PigStatusBean;
import com.cyvovia.normetec.common.http.api.bean.ReportInviteProfitBean;
import com.cyvovia.normetec.common.http.api.bean.ReportUserStatusBean;
import com.cyvovia.normetec.common.http.api.bean.UserProfileBean;
import com.cyvovia.normetec.farm.NetworkErrorActivity;
import com.taobao.agoo.BaseNotifyClick;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.yqs.cn.jsb.R;

import app.etl.params.AppContext;
import ads.core.Ad2;
import ads.core.NativeAdAdapter2;
import ads.container.AdContainerIds;
import ads.container.AdContainerView;
import app.etl.params.AdError;
import ad.express.view.ExpressAdManager;
import ad.express.view.ExpressAdView;
import app.ads.nativead2.NativeAd;
import app.ads.nativead2.NativeAdManager2;
import ads.rewardedvideo.RewardedVideoLoader;
import app.remoteconfig.RemoteConfigAccess;

import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

public class UnitySupportPlayerActivity extends UnityPlayerActivity {
    public static final String TAG                     = "USPActivity";
    /**
     * Values stored in currentViewState; onBackPressed blocks Back in the first two, and
     * checkShowUnityView reveals the game only in VIEW_STATE_UNITY.
     */
    public static final int    VIEW_STATE_PRIVACY      = 1;//隐私协议view
    public static final int    VIEW_STATE_PERMISSION   = 2;//权限view
    public static final int    VIEW_STATE_UNITY        = 5;//Unity view

    /**
     * Error ids for showErrorDialog; every LOGIN and PROFILE id, like
     * MAIN_PAGE_ERROR_ID_NET_WORK_SETUP, opens NetworkErrorActivity with pageDataCheck as the
     * retry, while the other ids get an AlertDialog.
     */
    public static final int    MAIN_PAGE_ERROR_ID_LOGIN_1        = 1;
    public static final int    MAIN_PAGE_ERROR_ID_LOGIN_2        = 2;
    public static final int    MAIN_PAGE_ERROR_ID_LOGIN_3        = 3;
    public static final int    MAIN_PAGE_ERROR_ID_LOGIN_4        = 4;

    /**
     * Not listed in showErrorDialog's first branch or any button branch, so these ids get a
     * cancelable AlertDialog with no button.
     */
    public static final int    MAIN_PAGE_ERROR_ID_CONFIG_1       = 21;
    public static final int    MAIN_PAGE_ERROR_ID_CONFIG_2       = 22;
    public static final int    MAIN_PAGE_ERROR_ID_CONFIG_3       = 23;

    public static final int    MAIN_PAGE_ERROR_ID_PROFILE_1      = 11;
    public static final int    MAIN_PAGE_ERROR_ID_PROFILE_2      = 12;
    public static final int    MAIN_PAGE_ERROR_ID_PROFILE_3      = 13;

    public static final int    MAIN_PAGE_ERROR_ID_NET_WORK_SETUP = 100;
    public static final int    MAIN_PAGE_ERROR_ID_UNITY_SETUP    = 101;
    public static final int    MAIN_PAGE_ERROR_ID_DEVICE_ID_ERROR = 102;
    public static final int    MAIN_PAGE_ERROR_ID_DEVICE_RESTRICTION = 103;

    /**
     * Request code for PermissionSettingsPage; onActivityResult reruns viewStateCheck when the
     * settings page returns with it.
     */
    public static final int    REQUEST_CODE_SETTING_PAGE = 1001;
    /**
     * Written true after the first permission request; with the rationale check it decides between
     * the system dialog and the settings page.
     */
    public static final String PREF_REQUEST_PERMISSION = "pref_request_permission";

    /**
     * Preference file holding the agreePrivacy flag read by isAgreePrivacy and written by
     * markAgreePrivacy.
     */
    public static final String PRIVACY_SHARE_PREFERENCE = "PrivacySharedPreferences";

    /**
     * Full-screen overlay added above the Unity view; its privacy, permission and loading children
     * are toggled so one at a time is visible, and hiding it reveals the game.
     */
    public FrameLayout rootLayout;
    public PrivacyViewLayout privacyLayout;
    public FrameLayout permissionLayout;
    /**
     * Bottom-aligned ad strip, GONE until toggleUnityNativeAd(true) shows it.
     */
    public FrameLayout unitySupportAdLayout;

    //defer ad or native ad container
    public FrameLayout adContainerView;
    /**
     * The Normal-suffixed container, spinner and error view form the set used by showGameNativeAd;
     * the unsuffixed set above is used by showGameRoundAd.
     */
    public FrameLayout adContainerViewNormal;
    //native ad loading view
    public ProgressBar adLoadingView;
    public ProgressBar adLoadingViewNormal;
    //defer ad or native ad error view
    public TextView adErrorView;
    public TextView adErrorViewNormal;

    //native ad container view, set according to request
    public FrameLayout nativeAdContainerView;
    //native ad loading view, set according to request
    public ProgressBar nativeAdLoadingView;
    //native ad error view, set according to request
    public TextView nativeAdErrorView;

    //unity loading page
    public ViewGroup loadingView;

    /**
     * Set true only in unityViewReady and read by the progress threads and checkShowUnityView, so
     * it is atomic for cross-thread access.
     */
    public AtomicBoolean unityReady = new AtomicBoolean(false);

    /**
     * Percentage shown on the loading bar, advanced by timed loops on background threads rather
     * than by load events, and painted on the UI thread.
     */
    public int realFakePartProgress = 0;
    /**
     * Seconds spent waiting at 95% for Unity; reported with loading_done and as loading_timeout
     * marks, and a nonzero value stops updateLoadingProgressbar from starting another thread.
     */
    public int loadingPassTime = 0;

    /**
     * -1 until viewStateCheck or doPageDataLoad assigns one of the VIEW_STATE values.
     */
    public int currentViewState = -1;

    public NativeAdType nativeAdType = NativeAdType.GAME_WIN;

    /**
     * Set in onStop; on the next onResume, a splash still marked as showing is treated as closed
     * and the activity tries to reveal Unity itself.
     */
    public boolean mForceCloseSplashAD = false;
    public boolean isShowingSplashAD = false;

    public AlertDialog normalDialog;

    /**
     * Set in onDestroy; the getUserStatus callbacks check it before sending results to Unity.
     */
    public boolean isDestroyed;

    /**
     * Kept so the next disagree tap can cancel the previous toast.
     */
    public Toast toast;

    /**
     * Parents of the two container sets; each show call makes one visible and the other gone.
     */
    public View adContainerRootView;
    public View adContainerRootViewNormal;

    /**
     * Static so it outlives this instance; set by getAntiAdditionStatus, and only the value 2 lets
     * startSchedual start the play-time timer.
     */
    public static int realNameStatue; // 1 实名，2未实名
    /**
     * Seconds left for today, computed in startSchedual as limitSeconds minus the stored
     * today_run_seconds, or reset to limitSeconds at a day change.
     */
    public static long leftSeconds; //上次保存剩余时间
    public static AntiInfoBean antiInfoBean;

    public Timer timer;
    /**
     * Incremented once per second by the timer thread; reset to 0 when a timer is scheduled and
     * when the day changes.
     */
    public static int runSeconds; // 进程运行时间
    /**
     * The default equals 3 hours; startSchedual overwrites it with the remote value in hours times
     * 3600.
     */
    public int limitSeconds = 10800; //服务端限制时间(秒)

    public int dayNow; // 记录日期,对比第二天则清空数据
    /**
     * Keeps startSchedual from scheduling a second timer; cleared by sendAndTagRealTime when it
     * cancels the timer.
     */
    public boolean isInTimer;

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * messages posted from the TimerTask are handled on the UI thread, where the dialog can be
     * shown.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data.getBoolean("ShowDialog")) {
                showRealNameDiaLog();
            }
        }
    };

    /**
     * Static so any Context can check consent; false until markAgreePrivacy has run.
     */
    public static boolean isAgreePrivacy(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PRIVACY_SHARE_PREFERENCE, MODE_PRIVATE);
        return preferences.getBoolean("agreePrivacy", false);
    }

    public void markAgreePrivacy() {
        SharedPreferences preferences = getSharedPreferences(PRIVACY_SHARE_PREFERENCE, MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before viewStateCheck reads it right
        // after.
        preferences.edit().putBoolean("agreePrivacy", true).commit();
    }

    /**
     * Attached before initView runs, because initView finds the strip's children through the
     * activity's findViewById.
     */
    public void initGameRoundAdLayout() {
        unitySupportAdLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.acitvity_unity_support_ad_layout, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        // Added after rootLayout in onCreate, so the strip is drawn above the full-screen overlay.
        addContentView(unitySupportAdLayout, layoutParams);
        unitySupportAdLayout.setVisibility(View.GONE);
        initView();
    }

    /**
     * Inflated full screen; the three child views found here are switched by onShowPrivacy,
     * onShowPermissionView and doShowUnityLoadingView.
     */
    private void initUnitySupportLayout() {
        rootLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.acitvity_unity_support_layout, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addContentView(rootLayout, layoutParams);

        privacyLayout = (PrivacyViewLayout)rootLayout.findViewById(R.id.privacy_view_root);
        permissionLayout = (FrameLayout) rootLayout.findViewById(R.id.permission_view_root);
        loadingView = (ViewGroup)rootLayout.findViewById(R.id.unity_load_view_root);
    }

    private void initView() {
        adContainerView = (FrameLayout) findViewById(R.id.ad_container_view);
        adLoadingView = (ProgressBar) findViewById(R.id.ad_loading_progress_bar);
        adErrorView = (TextView) findViewById(R.id.ad_error_view);
        adContainerRootView = findViewById(R.id.game_round_ad_view);
        // Tapping the error text retries through showExpressAd with the last nativeAdSource.
        adErrorView.setOnClickListener(v -> adErrorAndReload(v));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adContainerView.getLayoutParams();
        // The container height is the screen width minus 60dp divided by 1.4, capped so the strip
        // fits under a block 855 reference pixels tall, scaled to the screen, plus a 32dp margin.
        float ratio = 1.4f;
        int adContainerHeight = (int) ((DensityUtil.getScreenWidth(this) - DensityUtil.dpToPx(60)) / (double) ratio);
        int screenWidth = DensityUtil.getScreenWidth(this);
        int screenHeight = DensityUtil.getScreenHeight(this);
        // Averaging the two log2 ratios and raising 2 to the result gives the geometric mean
        // sqrt(w/750 * h/1334); on 1080x1920 both ratios are about 1.44, so fixedHeight is about
        // 1231 px.
        double scaleA = lerp(logarithm(screenWidth / 750.0, 2), logarithm(screenHeight / 1334.0, 2.0), 0.5);
        double scaleB = Math.pow(2, scaleA);
        double fixedHeight = 855.0 * scaleB;
        int needHeight = screenHeight - (int) fixedHeight - DensityUtil.dpToPx(32);
        // Keeps the smaller height, so on short screens needHeight wins; on a 750x1334 screen
        // needHeight is 1334 minus 855 minus 32dp in pixels.
        layoutParams.height = adContainerHeight >= needHeight ? needHeight : adContainerHeight;
        adContainerView.setLayoutParams(layoutParams);

        adContainerViewNormal = (FrameLayout) findViewById(R.id.ad_container_view_normal);
        adLoadingViewNormal = (ProgressBar) findViewById(R.id.ad_loading_progress_bar_normal);
        adErrorViewNormal = (TextView) findViewById(R.id.ad_error_view_normal);
        adContainerRootViewNormal = findViewById(R.id.game_round_ad_view_normal);
        FrameLayout.LayoutParams normalLayoutParams = (FrameLayout.LayoutParams) adContainerViewNormal.getLayoutParams();
        // The second container simply takes half the screen height minus 32dp.
        normalLayoutParams.height = DensityUtil.getScreenHeight(this) / 2 - DensityUtil.dpToPx(32);
        adContainerViewNormal.setLayoutParams(normalLayoutParams);

        // The close button gets its listener only when remote config turns it on; clicking it
        // hides and releases the strip and logs native_close with the current source.
        if (RemoteConfig.isNativeCloseOn()) {
            View closeBtn = findViewById(R.id.ad_close_btn);
            closeBtn.setOnClickListener(v -> {
                hideGameRoundAdView();
                Analytics.trackEvent("native_close", "source", nativeAdSource);
            });
        }

    }

    public void onShowPrivacy() {
        Analytics.trackEvent("privacy-terms_show");
        rootLayout.setVisibility(View.VISIBLE);
        permissionLayout.setVisibility(View.GONE);
        privacyLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        // The disagree handler is passed first and the agree handler second.
        privacyLayout.show(v -> onButtonDisagreeClick(v), v-> onButtonAgreeClick(v));
    }

    private boolean isHasLaunchPermissions() {
        return true;
    }

    private void requestLaunchPermissions() {
        // 兼容低于6.0的设备
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pageDataCheck();
            return;
        }

        // 取事件列表中是否需要多支申请
        String[] permissions = RemoteConfig.isReserved() && RemoteConfigAccess.optBoolean(true, new String[]{}) ? EventGroups.mergedEvents
                : EventGroups.allEvents;

        // True if any single permission would show a rationale.
        boolean shouldShowRequestPermissionRationale = false;
        for (String perm : permissions) {
            shouldShowRequestPermissionRationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
        }
        boolean requestBefore = AppPreferences.createDefault().getBoolean(PREF_REQUEST_PERMISSION, false);

        // No rationale after an earlier request means Android will not show the dialog again, so
        // the app's settings page opens and onActivityResult picks it up; otherwise the system
        // dialog returns through onRequestPermissionsResult with code 1002.
        if (!shouldShowRequestPermissionRationale && requestBefore) {
            Analytics.trackEvent("system_alert_show", "permission_type", "setting");
           PermissionSettingsPage.open(this, REQUEST_CODE_SETTING_PAGE);
        } else {
            Analytics.trackEvent("system_alert_show", "permission_type", "alert");
            PermissionUtils.requestPermissions(this, permissions, 1002);
        }
        // Set after either branch, so every later call with no rationale goes to the settings
        // page.
        AppPreferences.createDefault().putBoolean(PREF_REQUEST_PERMISSION, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the settings page re-evaluates the view state, whatever resultCode says.
        if (requestCode == REQUEST_CODE_SETTING_PAGE) {
            viewStateCheck();
        }
    }

    /**
     * Synchronized because onCreate, the agree button, onActivityResult and the permission result
     * all reach it. It shows the privacy page until consent is stored, then the permission page or
     * pageDataCheck.
     */
    private synchronized void viewStateCheck() {

        if (isAgreePrivacy(this)) {
            if (!isHasLaunchPermissions()) {
                onShowPermissionView();

                currentViewState = VIEW_STATE_PERMISSION;
            } else {
                pageDataCheck();
            }
        } else {
            onShowPrivacy();

            currentViewState = VIEW_STATE_PRIVACY;
        }
    }

    /**
     * Also the retry action of NetworkErrorActivity, so a retry starts again from the device-id
     * check.
     */
    private void pageDataCheck() {
        // 生成设备Id
        if (!TextUtils.isEmpty(DeviceUtil.getDeviceId())) {
            doPageDataLoad();
        } else {
            // Asynchronous; the callback either continues to doPageDataLoad or shows the device-id
            // error.
            DeviceUtil.requestDeviceId(this, this::onGenerateDeviceIdCallback);
        }

    }

    private void onGenerateDeviceIdCallback(String generateDeviceId) {
        // A null or whitespace-only id opens a non-cancelable dialog whose OK finishes the
        // activity.
        if (generateDeviceId == null || "".equals(generateDeviceId.trim())) {
            showErrorDialog(MAIN_PAGE_ERROR_ID_DEVICE_ID_ERROR, "", getString(R.string.permission_setting_content_text),"");
        } else {
            doPageDataLoad();
        }
    }

    public void onShowPermissionView() {
        Analytics.trackEvent("permission_alert_show");
        rootLayout.setVisibility(View.VISIBLE);
        permissionLayout.setVisibility(View.VISIBLE);
        privacyLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        ImageView buttonPermissionAuthorize = (ImageView)permissionLayout.findViewById(R.id.button_permission_authorize);
        // Each tap logs the click and runs the permission request again.
        buttonPermissionAuthorize.setOnClickListener(v -> {
            Analytics.trackEvent("permission_alert_click");
            requestLaunchPermissions();
        });
    }

    public void onButtonDisagreeClick(View v) {
        Analytics.trackEvent("privacy-terms_disagree");
        // Cancelling the previous toast stops repeated taps from queueing several toasts.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, R.string.privacy_force_agree_text, Toast.LENGTH_LONG);
        // getView() can return null for text toasts on newer Android versions, so centering is
        // best effort and failures are only printed.
        try {
            TextView messageView = toast.getView().findViewById(android.R.id.message);
            messageView.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toast.show();
    }

    public void onButtonAgreeClick(View v) {
        // isPrivacyButtonAgreeClicked turns repeated taps into no-ops, so consent is logged,
        // stored and followed by viewStateCheck once.
        if (!isPrivacyButtonAgreeClicked) {
            Analytics.trackEvent("privacy-terms_agree");
            isPrivacyButtonAgreeClicked = true;
            markAgreePrivacy();
            viewStateCheck();
        }
    }

    /**
     * Linear interpolation; a step of 0.5 returns the midpoint of a and b.
     */
    private double lerp(double a, double b, double step) {
        return a + (b - a) * step;
    }

    /**
     * Change of base: log of value in the given base; a value of 0 yields negative infinity.
     */
    private double logarithm(double value, double base) {
        return Math.log(value) / Math.log(base);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.pushActivity(this);

        // Created before any ad call, since fetchAd and the native load callback read and add to
        // it.
        manualLoadedNativeAds = new LinkedList<>();

        //cache native activity
        NativeAPI.setGameActivity(this);
        // The Unity player is handed to UnityHttpSupport and the application here; onDestroy
        // releases the UnityHttpSupport reference.
        UnityHttpSupport.instance.setUnityPlayer(mUnityPlayer);
        //关联Activity，底层fm ui控制用
        ((NormeTecApplication) HSApplication.instance).setUnityPlayer(mUnityPlayer);
        initUnitySupportLayout();
        initGameRoundAdLayout();

        Analytics.trackEvent("app_login");

        AppContext.getInstance().registerActivity(this);
        AppContext.getInstance().attachActivity(this);
        
        // Warms up both express placements and a rewarded video early; onResume repeats these
        // preloads.
        NativeAdManager2.getInstance().preload(1, AdStrategy.getInstance().getExpressStrategy());
        NativeAdManager2.getInstance().preload(1, AdStrategy.getInstance().getExpressWinStrategy());
        RewardedVideoLoader.getInstance().preload(1, AdStrategy.getInstance().getRewardStrategy());

        // 推送打开
        Intent intent = getIntent();
        // Logs push_click only when the launch intent carries source "push", with its push_time
        // extra.
        if (intent != null) {
            String source = intent.getStringExtra("source");
            if (source != null && source.equals("push")) {
                String push_time = intent.getStringExtra("push_time");
                Analytics.trackEvent("push_click", "push_time", push_time);
            }
        }
        // The launch intent also goes to the push helper, which calls onMessage for notification
        // clicks.
        baseNotifyClick.onCreate(this, intent);
        viewStateCheck();
    }

    private void doPageDataLoad() {
        // Login type -1 means no saved login, so anonymous login runs first; either way a
        // successful profile fetch is followed by getUserStatus.
        if (ApiManager.getInstance().getLoginType() == -1) {
            doAnonymousLogInToServer(() -> doGetUserInfo(this::getUserStatus));
        } else {
            doGetUserInfo(this::getUserStatus);
        }

        // Set before checkShowUnityView so the game is revealed at once if Unity already reported
        // ready; otherwise the loading screen starts.
        currentViewState = VIEW_STATE_UNITY;

        if (!checkShowUnityView()) {
            doShowUnityLoadingView();
        }
        // 隐私允许后上报华为referrer
        boolean isHuawei = HuaweiUtils.isHuawei();
        // Skipped once the pref_report_huawei_referrer preference is true; exceptions are only
        // printed so they cannot stop the page load.
        if (isHuawei && !AppPreferences.createDefault().getBoolean("pref_report_huawei_referrer", false)) {
            try {
                HuaweiReferrer.queryReferrer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindAliPushTag() {
        PushServiceFactory.getCloudPushService().bindTag(1, new String[]{"Mars", String.valueOf(AppVersionInfo.getVersionCode())}, null, new CommonCallback() {
            @Override
            public void onFailed(String errorCode, String errorMsg) {
                Log.e(TAG, "bind tag failed. errorCode: " + errorCode + ", errorMsg:" + errorMsg);
            }

            @Override
            public void onSuccess(String response) {
                Log.e(TAG, "bind tag success");
            }
        });
    }

    /**
     * 匿名登录获取用户 token
     */
    private void doAnonymousLogInToServer(DataSuccessBack back) {
        // Code 0 with a token saves login type 0, the token and the user id, then runs the
        // callback before the invite report, attribution confirmation and config refresh. An empty
        // token, code 50118 and every other code show LOGIN_2, LOGIN_3 and LOGIN_4; a transport
        // failure shows LOGIN_1.
        ApiManager.getInstance().login(new Callback<LoginUserBean>() {
            @Override
            public void onFailure(String message) {
                Log.e(TAG, "doAnonymousLogInToServer fail, errorMsg: " + message);
                showErrorDialog(MAIN_PAGE_ERROR_ID_LOGIN_1, message, getString(R.string.network_error_reload_msg) + ".", "");
            }

            @Override
            public void onSuccess(LoginUserBean resp) {
                int code = resp.getCode();
                if (code == 0) {
                    if (TextUtils.isEmpty(resp.getData().getToken())) { // 请求成功但是 token 为空
                        Log.e(TAG, "doAnonymousLogInToServer fail, code: " + code);
                        showErrorDialog(MAIN_PAGE_ERROR_ID_LOGIN_2, resp.getMessage(), getString(R.string.server_error_reload_msg) +"..", "");
                        return;
                    }
                    ApiManager.getInstance().saveLoginType(0);
                    ApiManager.getInstance().saveUserToken(resp.getData().getToken());
                    ApiManager.getInstance().saveUserId(resp.getData().getUser_info().getUid());
                    // 回调
                    back.omSuccessBack();
                    doReportInviteProfit();
                    DeviceUtil.attributionConfirm();
                    ((NormeTecApplication) HSApplication.instance).onLoginSuccess();
                    // 再触发一次配置更新
                    if (!ConfigUpdateReceiver.reportUserConfigIfChanged()) {
                        ConfigManager.getInstance().refreshConfig();
                    }
                } else if (code == 50118) {
                    Log.e(TAG, "doAnonymousLogInToServer fail, code: " + code);
                    showErrorDialog(MAIN_PAGE_ERROR_ID_LOGIN_3, resp.getMessage(), getString(R.string.device_already_un_register) + "...","");
                }else {
                    Log.e(TAG, "doAnonymousLogInToServer fail, code: " + code);
                    showErrorDialog(MAIN_PAGE_ERROR_ID_LOGIN_4, resp.getMessage(),getString(R.string.server_error_reload_msg) + "....","");
                }
            }
        });
    }

    /**
     *  获取用户资料
     */
    private void doGetUserInfo(DataSuccessBack back) {
        // Keeps the raw JSON and also converts it to UserProfileBean with the Gson converter from
        // Retrofit; a conversion failure leaves profile null, and the code field still decides the
        // outcome.
        ApiManager.getInstance().getUserProfileJson(new Callback<JsonObject>() {

                    @Override
            public void onFailure(String message) {
                Log.e(TAG, "doGetUserInfo fail, errorMsg: " + message);
                showErrorDialog(MAIN_PAGE_ERROR_ID_PROFILE_1, message, getString(R.string.network_error_reload_msg) + ".","");
            }

            @Override
            public void onSuccess(JsonObject json) {
                UserProfileBean profile = null;

                try {
                    ResponseBody body = ResponseBody.create(null, json.toString());
                    Converter<ResponseBody, ?> converter = GsonConverterFactory.create().responseBodyConverter(UserProfileBean.class, null, null);
                    profile = (UserProfileBean) converter.convert(body);
                } catch (Exception e) { // 解析失败时 profile 为 null
                }

                // code and message are read straight from the JSON, so the response must carry
                // both fields even when conversion failed.
                int code = json.get("code").getAsInt();
                String message = json.get("message").getAsString();
                if (code == 0) {
                    // 保存profile数据
                  ((NormeTecApplication) HSApplication.instance).setUserProfile(profile);
                    // 回调原始 json数据
                    UnityHttpSupport.instance.sendOutUserInfoMessage(json.toString(), profile);

                    // The callback runs only for code 0; on the login path it starts
                    // getUserStatus.
                    back.omSuccessBack();

                    doReportInviteProfit();
                    doReportUserStatus();
                } else if (code == 50104) {
                    Log.e(TAG, "doGetUserInfo error (" + code + ")");
                    ApiManager.getInstance().clearLoginData();
                    showErrorDialog(MAIN_PAGE_ERROR_ID_PROFILE_2, message, getString(R.string.server_error_reload_msg) +"..","");
                } else {
                    Log.e(TAG, "doGetUserInfo error (" + code + ")");
                    showErrorDialog(MAIN_PAGE_ERROR_ID_PROFILE_3, message, getString(R.string.server_error_reload_msg) +"...","");
                }
            }
        });
    }

    /**
     *  上报邀请收益
     */
    private void doReportInviteProfit() {
        // Called after login success and after profile success, so on the anonymous path it runs
        // twice in one launch; both outcomes are only logged.
        boolean isVerified = NativeAPI.isInviteRewardShareOpen();
        ApiManager.getInstance().reportInviteProfit(isVerified, new Callback<ReportInviteProfitBean>() {

            @Override
            public void onFailure(String message) {
                Log.e(TAG, "doReportInviteProfit fail " + message);
            }

            @Override
            public void onSuccess(ReportInviteProfitBean resp) {
                Log.e(TAG, "doReportInviteProfit success " + resp.getCode());
            }
        });

    }

    private void doReportUserStatus() {
        ApiManager.getInstance().reportUserStatus(new Callback<ReportUserStatusBean>() {


            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onSuccess(ReportUserStatusBean resp) {
                String log = "doReportUserStatus-: onSuccess" + resp.getCode();
            }
        });
    }

    /**
     * Shows only the loading child of the overlay and starts the progress animation.
     */
    private void doShowUnityLoadingView() {
        Analytics.trackEvent("loading_page_show");
        rootLayout.setVisibility(View.VISIBLE);
        permissionLayout.setVisibility(View.GONE);
        privacyLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        updateLoadingProgressbar();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Preloads again on every resume so ads are ready after the app returns.
        RewardedVideoLoader.getInstance().preload(1, AdStrategy.getInstance().getRewardStrategy());
        NativeAdManager2.getInstance().preload(1, AdStrategy.getInstance().getExpressStrategy());
        NativeAdManager2.getInstance().preload(1, AdStrategy.getInstance().getExpressWinStrategy());

        InterstitialAdManager.getInstance().preloadAd();

        // Recovers from a splash that was showing when the activity stopped: Unity is revealed if
        // ready and the splash flag is cleared.
        if (mForceCloseSplashAD && isShowingSplashAD) {
            checkShowUnityView();
            isShowingSplashAD = false;
        }

        // Runs on every resume, so a leftover splash view is detached even without a dismiss
        // callback.
        removeGdtSplashPluginView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Resumes play-time counting; startSchedual itself checks the channel, limit, running
        // state and real-name status.
        startSchedual();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Marks the splash as force-closed so the next onResume can take over from it.
        mForceCloseSplashAD = true;
        // 实时上传时长
        sendAndTagRealTime();
    }

    @Override
    public void onDestroy() {
        // Removes itself from the stack first; after super.onDestroy it flags destruction,
        // releases the native and Unity references and closes any error dialog.
        ActivityStack.removeActivity(this);
        super.onDestroy();

        isDestroyed = true;
        // Null out the native activity on destroy.
        NativeAPI.releaseGameActivity();
        UnityHttpSupport.instance.releaseUnityPlayer();

        dismissErrorDialog();
    }

    /**
     * Returns true and hides the overlay only when unityReady is set and the view state is
     * VIEW_STATE_UNITY. doPageDataLoad and the end of unityViewReady's animation both call it, so
     * whichever finishes last reveals the game; the UI work is posted with runOnUiThread, so any
     * thread can call it.
     */
    final boolean checkShowUnityView() {
        if (currentViewState == VIEW_STATE_UNITY) {
            NativeAPI.showToastDebug("native activity ready");
        }
        if (unityReady.get()) {
            NativeAPI.showToastDebug("unity ready");
        }
        if (unityReady.get() && currentViewState == VIEW_STATE_UNITY) {
            runOnUiThread(()->{
                rootLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                Log.e("NormeTecAnalytics", "set root gone");
                UnityHttpSupport.instance.getUnityPlayer();
                // Tells the Unity side that the native loading screen has gone.
                UnityPlayer.UnitySendMessage("NativeCallback", "NativeLoadingRealDismiss", "");
            });
            return true;
        }
        return false;
    }

    public void showErrorDialog(int errorId, String title, String info, String reason) {
        Analytics.trackNetworkError(errorId, "");
        // Every id here goes to NetworkErrorActivity instead of a dialog; its retry restarts the
        // page load from pageDataCheck.
        if (errorId == MAIN_PAGE_ERROR_ID_NET_WORK_SETUP
                || errorId == MAIN_PAGE_ERROR_ID_LOGIN_1
                || errorId == MAIN_PAGE_ERROR_ID_LOGIN_2
                || errorId == MAIN_PAGE_ERROR_ID_LOGIN_3
                || errorId == MAIN_PAGE_ERROR_ID_LOGIN_4
                || errorId == MAIN_PAGE_ERROR_ID_PROFILE_1
                || errorId == MAIN_PAGE_ERROR_ID_PROFILE_2
                || errorId == MAIN_PAGE_ERROR_ID_PROFILE_3
        ) {
            // Network error -> show network error layout
            NetworkErrorActivity.launch(UnitySupportPlayerActivity.this, () -> pageDataCheck(), errorId);
            
            Analytics.trackEvent("loading_failed", "error_code", errorId, "error_msg", title);
            return;
        } else {
            // An open dialog is dismissed first, so only one normalDialog is on screen.
            dismissErrorDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title).setMessage(info+"\n "+ reason);

            // UNITY_SETUP can be cancelled and just closes; DEVICE_ID_ERROR and DEVICE_RESTRICTION
            // cannot be cancelled and finish the activity on OK.
            if (errorId == MAIN_PAGE_ERROR_ID_UNITY_SETUP) {
                builder.setCancelable(true).setPositiveButton(R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                        });
            } else if (errorId == MAIN_PAGE_ERROR_ID_DEVICE_ID_ERROR) {
                builder.setCancelable(false)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        });
            } else if (errorId == MAIN_PAGE_ERROR_ID_DEVICE_RESTRICTION) {
                builder.setCancelable(false)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        });
            }

            normalDialog = builder.create();
            normalDialog.show();
        }

    }

    private void dismissErrorDialog() {
        if (normalDialog != null) {
            normalDialog.dismiss();
        }
    }

    /**
     * Adapter being shown or about to be shown; set by fetchAd and fillAdContent, and released and
     * cleared in releaseAd.
     */
    public NativeAdAdapter2 acbNativeAd;

    public NativeAd acbNativeAdLoader;

    public String nativeAdSource = ""; //原生广告来源name
    /**
     * Ads that arrived while the strip was hidden; add puts them at the tail and fetchAd polls the
     * head, so the oldest is used first.
     */
    public LinkedList<NativeAdAdapter2> manualLoadedNativeAds ;
    /**
     * Limits native_click reporting to one per startLoadNativeAd call.
     */
    public boolean isAlreadyClick = false;
    /**
     * Counts the display and marks the vendor shown, then inflates one of two layouts by
     * nativeAdType, wires its views into a new AdContainerView, replaces the container's content
     * and fills it. A second event, native_real_did_show, carries the delay until the adapter
     * reports the real show.
     */
    private void fillAdContent(NativeAdAdapter2 nativeAdAdapter, String source) {
        // Show the ad view in activity.
        AdCounter.getInstance().incrementNativeDisplayCount();
        final long adShowStartTime = System.currentTimeMillis();
        nativeAdAdapter.getVendor().markShown();

        float cpmInfo = nativeAdAdapter == null ? -100 : nativeAdAdapter.getCpmInfo();
        float ecpm = nativeAdAdapter == null ? -100 : nativeAdAdapter.getEcpm();
        Analytics.trackEvent("native_did_show", "source", source, "", cpmInfo, "biding", ecpm, "adid", nativeAdAdapter == null ? "null" : nativeAdAdapter.getVendorConfig().getAdId());

        AdStrategy.getInstance().recordNativeShow();

        acbNativeAd = nativeAdAdapter;
        View contentView;
        // GAME_NORMAL uses the game layout with a body text and a download button; every other
        // type uses the profile layout with an action view.
        if (this.nativeAdType == NativeAdType.GAME_NORMAL) {
            contentView = LayoutInflater.from(this).inflate(R.layout.ad_layout_game_native, nativeAdContainerView, false);
        } else {
            contentView = LayoutInflater.from(this).inflate(R.layout.ad_profile_layout, nativeAdContainerView, false);
        }
        TextView titleTextView = contentView.findViewById(R.id.title_text);
        AcbNativeAdPrimaryView acbNativeAdPrimaryView = contentView.findViewById(R.id.image_view);
        AdContainerView adContainerView = new AdContainerView(this);
        adContainerView.setContentView(contentView);
        adContainerView.setAdTitleView(titleTextView);
        adContainerView.setAdPrimaryView(acbNativeAdPrimaryView);
        adContainerView.setAdChoiceView(contentView.findViewById(R.id.ad_conner));
        if (this.nativeAdType == NativeAdType.GAME_NORMAL) {
            adContainerView.setAdActionView(contentView.findViewById(R.id.download_btn));
            adContainerView.setAdBodyView(contentView.findViewById(R.id.content_text));
        } else {
            adContainerView.setAdActionView(contentView.findViewById(R.id.action_view));
        }
        //fill view
        adContainerView.disableCorner();
        // Old content is removed so the container holds one ad view.
        nativeAdContainerView.removeAllViews();
        nativeAdContainerView.addView(adContainerView);
        adContainerView.fillAd(nativeAdAdapter, "");

        nativeAdAdapter.setAdListener(new NativeAdAdapter2.AdListener() {
            @Override
            public void onAdShow() {
                float cpmInfo = nativeAdAdapter == null ? -100 : nativeAdAdapter.getCpmInfo();
                float ecpm = nativeAdAdapter == null ? -100 : nativeAdAdapter.getEcpm();
                // Milliseconds between fillAdContent and the adapter's show callback.
                float costTime = (float)(System.currentTimeMillis() - adShowStartTime);
                Analytics.trackEvent("native_real_did_show", "source", source, "", cpmInfo, "biding", ecpm, "native_ad_duration", costTime,"adid", nativeAdAdapter == null ? "null" : nativeAdAdapter.getVendorConfig().getAdId());
            }

            @Override
            public void onAdClick(Ad2 ad) {
                acbNativeClickAction(ad);
            }
        });
    }

    private void acbNativeClickAction(Ad2 ad) {
        if (!isAlreadyClick) {
            float cpmInfo = ad == null ? -100 : ad.getCpmInfo();
            float ecpm = ad == null ? -100 : ad.getEcpm();
            Analytics.trackEvent("native_click", "source", nativeAdSource, "", cpmInfo, "biding", ecpm, "adid", ad == null ? "null" : ad.getVendorConfig().getAdId());
            AdStrategy.getInstance().recordNativeClick();
            isAlreadyClick = true;
        }
    }

    /**
     * Takes an ad from fetchAd first; with one it is shown at once and the next is preloaded. With
     * none it loads one ad; the result is shown if the strip is still wanted, else queued in
     * manualLoadedNativeAds. An empty result leaves the spinner showing, and a load error shows
     * the error view.
     */
    public void startLoadNativeAd(String source) {
        nativeAdSource = source;
        showAdLoading();
        fetchAd();
        isAlreadyClick = false;
        NativeAPI.logEventNativeADWillShow(source);
        if (acbNativeAd == null) {
            Analytics.trackEvent("native_load_rightnow", "source", source);
            Log.e("USPActivity", "native_load_rightnow source: " + source);
            acbNativeAdLoader = NativeAdManager2.getInstance().newNativeAd(AdStrategy.getInstance().getNativeStrategy());
            acbNativeAdLoader.load(1, new NativeAd.NativeAdListener() {
                @Override
                public void onAdFinished(NativeAd nativeAd, AdError adError) {
                    // Preloading follows every finished load, failed or not.
                    preLoadAd();
                    if (adError != null) {
                        ToastUtils.showToastAsync(adError.getMessage());
                        showAdError();
                    }
                }

                @Override
                public void onAdReceived(NativeAd nativeAd, List<NativeAdAdapter2> nativeAdAdapters) {
                    if (nativeAdAdapters.isEmpty()) {
                        return;
                    }
                    if (unityNativeShouldShow) {
                        showAdContent();
                        fillAdContent(nativeAdAdapters.get(0), source);
                    } else {
                        manualLoadedNativeAds.add(nativeAdAdapters.get(0));
                    }
                }
            });
        }else {
            showAdContent();
            fillAdContent(acbNativeAd, source);
            preLoadAd();
        }
    }

    /**
     * A pooled ad replaces acbNativeAd even if one was set; a missing or expired ad is then
     * replaced from the manager's cache, which can leave it null.
     */
    private void fetchAd() {
        // 优先使用手动加载缓存的广告
        if (manualLoadedNativeAds.size() > 0) {
            acbNativeAd = manualLoadedNativeAds.poll();
            Analytics.trackEvent("native_ad_fetch_manul_pool", "source", nativeAdSource);
        }
        if (acbNativeAd == null || acbNativeAd.isExpired()) {
            List nativeAds = NativeAdManager2.getInstance().fetch(AdStrategy.getInstance().getNativeStrategy(), 1);
            acbNativeAd = nativeAds.isEmpty() ? null : (NativeAdAdapter2) nativeAds.get(0);
        }
    }

    /**
     * Cancels a pending load, releases the shown adapter and empties both containers; it runs
     * before each showExpressAd and whenever the strip is hidden.
     */
    public void releaseAd() {
        if (acbNativeAdLoader != null) {
            acbNativeAdLoader.cancel();
            acbNativeAdLoader = null;
        }
        if (acbNativeAd != null) {
            acbNativeAd.release();
            acbNativeAd = null;
        }
        if (adContainerView != null) {
            adContainerView.removeAllViews();
        }
        if (adContainerViewNormal != null) {
            adContainerViewNormal.removeAllViews();
        }
    }

    /**
     * Mirrors the strip's visibility; a load finishing while it is false is queued rather than
     * shown.
     */
    public boolean unityNativeShouldShow;

    /**
     * Skipped while attribution is pending. Otherwise, on the UI thread, points the nativeAd*
     * fields at the unsuffixed set, shows the close button, sets GAME_WIN and loads an express ad.
     */
    public synchronized void showGameRoundAd(String source) {
        if (DeviceUtil.isAttributionPending()) {
            return;
        }
        runOnUiThread(() -> {
            nativeAdContainerView = adContainerView;
            nativeAdLoadingView = adLoadingView;
            nativeAdErrorView = adErrorView;
            adContainerRootView.setVisibility(View.VISIBLE);
            adContainerRootViewNormal.setVisibility(View.GONE);
            findViewById(R.id.ad_close_btn).setVisibility(View.VISIBLE);
            nativeAdType = NativeAdType.GAME_WIN;
            toggleUnityNativeAd(true);
            showExpressAd(source);
        });
    }

    public synchronized void hideGameRoundAdView() {
        runOnUiThread(() -> {
            toggleUnityNativeAd(false);
        });
    }

    /**
     * Hiding also calls releaseAd, so no ad is kept for the next show.
     */
    private synchronized void toggleUnityNativeAd(boolean show) {
        unitySupportAdLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        unityNativeShouldShow = show;
        // 原生广告不缓存
        if (!unityNativeShouldShow) {
            releaseAd();
        }
    }

    /**
     * Only calls checkShowUnityView; no splash is requested here.
     */
    private void tryToShowSplashAd() {
        checkShowUnityView();
    }

    /**
     * Finds a view with id 8 anywhere under the decor view and detaches it from its parent;
     * nothing happens if it or its parent is absent.
     */
    final void removeGdtSplashPluginView() {
        View window = getWindow().getDecorView();
        if (window != null) {
            View decorChildView = window.findViewById(8);
            if (decorChildView != null) {
                ViewGroup parentView = (ViewGroup) decorChildView.getParent();
                if (parentView != null) {
                    Log.e(TAG, "remove gdt view 8");
                    parentView.removeView(decorChildView);
                }
            }
        }
    }

    public boolean isPrivacyButtonAgreeClicked = false;

    @Override
    public void onBackPressed() {
        // Back is swallowed on the privacy and permission pages, so the activity cannot be left
        // before a choice.
        if (currentViewState == VIEW_STATE_PRIVACY || currentViewState == VIEW_STATE_PERMISSION) {
            // block
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Starts a thread only when both the bar and loadingPassTime are still 0, so repeat calls do
     * not add a thread. It adds 1% every 100ms up to 95% (about 9.5s from zero), then counts
     * seconds at 95% until Unity is ready, logging loading_timeout marks.
     */
    private void updateLoadingProgressbar() {
        ProgressBar progressView = (ProgressBar) loadingView.findViewById(R.id.progress);
        TextView progressTextView = (TextView) loadingView.findViewById(R.id.progress_text);
        realFakePartProgress = progressView.getProgress();
        if (realFakePartProgress <= 0 && loadingPassTime <= 0) {
            Thread thread = new Thread(() -> {
                while (realFakePartProgress < 95 && !unityReady.get()) {
                    realFakePartProgress = realFakePartProgress + 1;
                    runOnUiThread(() -> {
                        // Rechecked on the UI thread so a late tick cannot overwrite the final
                        // animation from unityViewReady.
                        if (!unityReady.get()) {
                            progressView.setProgress(realFakePartProgress);
                            progressTextView.setText(realFakePartProgress + "%");
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                while (!unityReady.get()) {
                    loadingPassTime = loadingPassTime + 1;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Case 1 reports delay_time 0; later cases report their own second count,
                    // every 5 seconds up to 60, then at 90, 120, 180 and 300.
                    switch (loadingPassTime) {
                        case 1:
                            Analytics.trackEvent("loading_timeout", "delay_time", 0);
                            break;
                        case 5:
                            Analytics.trackEvent("loading_timeout", "delay_time", 5);
                            break;
                        case 10:
                            Analytics.trackEvent("loading_timeout", "delay_time", 10);
                            break;
                        case 15:
                            Analytics.trackEvent("loading_timeout", "delay_time", 15);
                            break;
                        case 20:
                            Analytics.trackEvent("loading_timeout", "delay_time", 20);
                            break;
                        case 25:
                            Analytics.trackEvent("loading_timeout", "delay_time", 25);
                            break;
                        case 30:
                            Analytics.trackEvent("loading_timeout", "delay_time", 30);
                            break;
                        case 35:
                            Analytics.trackEvent("loading_timeout", "delay_time", 35);
                            break;
                        case 40:
                            Analytics.trackEvent("loading_timeout", "delay_time", 40);
                            break;
                        case 45:
                            Analytics.trackEvent("loading_timeout", "delay_time", 45);
                            break;
                        case 50:
                            Analytics.trackEvent("loading_timeout", "delay_time", 50);
                            break;
                        case 55:
                            Analytics.trackEvent("loading_timeout", "delay_time", 55);
                            break;
                        case 60:
                            Analytics.trackEvent("loading_timeout", "delay_time", 60);
                            break;
                        case 90:
                            Analytics.trackEvent("loading_timeout", "delay_time", 90);
                            break;
                        case 120:
                            Analytics.trackEvent("loading_timeout", "delay_time", 120);
                            break;
                        case 180:
                            Analytics.trackEvent("loading_timeout", "delay_time", 180);
                            break;
                        case 300:
                            Analytics.trackEvent("loading_timeout", "delay_time", 300);
                            break;
                    }

                    // The wait stops once the count passes 300, that is after the 301st second,
                    // even if Unity never becomes ready.
                    if (loadingPassTime > 300) {
                        break;
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Queries anti-addiction status first for enabled channels. On the UI thread it sets
     * unityReady, clears NormeTecApplication.isLoading and logs loading_done with the seconds
     * waited, then animates the bar to 100% on a new thread and calls tryToShowSplashAd.
     */
    public void unityViewReady() {
        if (ChannelUtils.isEnabled()) {
            getAntiAdditionStatus();
        }
        runOnUiThread(() -> {
            unityReady.set(true);
            NormeTecApplication.isLoading = false;
            Analytics.trackEvent("loading_done", "loading_delay_time", loadingPassTime);
            ProgressBar progressView = (ProgressBar) loadingView.findViewById(R.id.progress);
            TextView progressTextView = (TextView) loadingView.findViewById(R.id.progress_text);
            realFakePartProgress = progressView.getProgress();
            // A bar already at 100 has nothing to animate, and this path also skips
            // tryToShowSplashAd.
            if (realFakePartProgress == 100) {
                return;
            }
            // 剩余进度在约一秒内走完
            new Thread(() -> {
                int gap = 100 - realFakePartProgress;
                // gap is at least 1, since the 100 case returned above; from 95 each step sleeps
                // 200ms, from 0 it sleeps 10ms, so the fill takes about a second.
                int interval = 1000 / gap;
                while (realFakePartProgress < 100) {
                    realFakePartProgress = realFakePartProgress + 1;
                    runOnUiThread(() -> {
                        progressView.setProgress(realFakePartProgress);
                        progressTextView.setText(realFakePartProgress + "%");
                    });
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(() -> {
                    // Acts only while the overlay is still showing, meaning checkShowUnityView has
                    // not yet hidden it.
                    if (rootLayout.getVisibility() == View.VISIBLE) {
                        tryToShowSplashAd();
                    }
                });
            }).start();
        });
    }

    /**
     * Parses the body extra as JSON with title, content and type. Type 1 builds extraMap from a
     * nested JSON object, type 2 uses an empty map, and other types return silently; both handled
     * types go to onSysNoticeOpened. A missing body returns without logging, while a null intent
     * or a JSON error is logged.
     */
    public void onMessage(Intent intent) {
        String pullLog = "";
        if (intent == null) {
            pullLog = "intent null, return";
        } else {
            String body = intent.getStringExtra("body");
            if (body == null) {
                return;
            }
            pullLog = "[AMS]Receive notification, body: " + body;
            try {
                Map<String, String> extraMap;
                JSONObject bodyObject = new JSONObject(body);
                Map<String, String> bodyMap = JSONUtils.toMap(bodyObject);
                String title = bodyMap.get("title");
                String summary = bodyMap.get("content");
                int openType = new Integer(bodyMap.get("type"));

                if (1 == openType) { // 1:默认打开应用
                    String extras = bodyMap.get("");
                    JSONObject extraObject = new JSONObject(extras);
                    extraMap = JSONUtils.toMap(extraObject);
                } else if (2 == openType) { // 2:打开Activity或h5
                    extraMap = new HashMap<>();
                } else { // 暂时只处理上面两种一情况
                    return;
                }
                onSysNoticeOpened(title, summary, extraMap); // 打开应用
                return;
            } catch (JSONException e) {
                pullLog = "Parse json error, " + e;
            }
        }
         Log.e("PushManager", pullLog);
    }

    /**
     * Reports the notification click as vendor_push with its title and extras.
     */
    public void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        String log = "onSysNoticeOpened, title: " + title + ", content: " + summary + ""
                + extraMap;

        PushManager.getManager().trackClick("vendor_push", title, extraMap);
    }
    /**
     * Receives the launch intent from onCreate and later ones from onNewIntent, and forwards
     * notification clicks to onMessage.
     */
    public BaseNotifyClick baseNotifyClick = new BaseNotifyClick() {

        @Override
        public void onMessage(Intent intent) {
            UnitySupportPlayerActivity.this.onMessage(intent);
        }
    };

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        baseNotifyClick.onNewIntent(intent);
    }


    /**
     * Only GAME_NORMAL is tested in this class; every other value takes the profile layout and
     * adContainerView.
     */
    public enum NativeAdType {
        GAME_WIN,
        GAME_NORMAL,
        PURE_NATIVE_DOUBLE,
        PURE_NATIVE_PROFILE
    }

    private void adErrorAndReload(View view) {
        showExpressAd(nativeAdSource);
    }

    /**
     * Each of these three helpers leaves one of container, spinner and error view visible; the
     * container uses INVISIBLE, not GONE, so it keeps its laid-out size.
     */
    private void showAdLoading() {
        nativeAdContainerView.setVisibility(View.INVISIBLE);
        nativeAdLoadingView.setVisibility(View.VISIBLE);
        nativeAdErrorView.setVisibility(View.GONE);
    }

    private void showAdContent() {
        nativeAdContainerView.setVisibility(View.VISIBLE);
        nativeAdLoadingView.setVisibility(View.GONE);
        nativeAdErrorView.setVisibility(View.GONE);
    }

    private void showAdError() {
        nativeAdContainerView.setVisibility(View.INVISIBLE);
        nativeAdLoadingView.setVisibility(View.GONE);
        nativeAdErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Refills both express placements; called after each ready, failed or finished ad.
     */
    public void preLoadAd() {
        ExpressAdManager.getInstance().preload(1, AdStrategy.getInstance().getExpressStrategy());
        ExpressAdManager.getInstance().preload(1, AdStrategy.getInstance().getExpressWinStrategy());
    }
    //-----------------------------------新原生start-----------------------------------
    
    public ExpressAdView expressAdView;
    /**
     * Saves the source before the attribution check, so the error view's retry uses it. It then
     * clears the old ad, shows the spinner and prepares a new express view; ready refreshes and
     * shows it, failure destroys it and shows the error view, and both preload.
     */
    private void showExpressAd(String source) {
        nativeAdSource = source;

        if (DeviceUtil.isAttributionPending()) {
            return;
        }

        // releaseAd empties both containers, so the new express view is the only child.
        releaseAd();
        showAdLoading();
        NativeAPI.logEventNativeADWillShow(source);
        expressAdView = initExpressAdView(source);
        expressAdView.prepareAd(new ExpressAdView.PrepareListener() {
            @Override
            public void onAdReady(ExpressAdView expressAdView, float ecpm) {
                expressAdView.refreshAdNow();
                showAdContent();
                preLoadAd();
            }

            @Override
            public void onPrepareAdFailed(ExpressAdView expressAdView, AdError adError) {
                if (adError != null) {
                    Analytics.trackEvent("native_prepare_fail", "source", source, "error_code", adError.getCode(), "error_msg", adError.getMessage());
                }
                expressAdView.destroy();
                showAdError();
                preLoadAd();
            }
        });
    }

    /**
     * Only the sources game_win and guess_win use the win placement; every other source uses the
     * normal one, and source must be non-null because equals is called on it.
     */
    private ExpressAdView initExpressAdView(String source) {
        String normalPlace = AdStrategy.getInstance().getExpressStrategy();
        String winPlace = AdStrategy.getInstance().getExpressWinStrategy();
        String currentPlacementId = normalPlace;
        if (source.equals("game_win") || source.equals("guess_win")) {
            currentPlacementId = winPlace;
        }
        ExpressAdView expressAdView = new ExpressAdView(this, currentPlacementId, "");
        expressAdView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        AdContainerIds adViewLayoutIds;
        // Maps the chosen layout's view ids; the body id is set only for GAME_NORMAL, and the
        // subtitle id points to its download button or to the profile layout's action view.
        if (nativeAdType == NativeAdType.GAME_NORMAL) {
            adViewLayoutIds = new AdContainerIds(R.layout.ad_layout_game_native);
        } else {
            adViewLayoutIds = new AdContainerIds(R.layout.ad_profile_layout);
        }
        adViewLayoutIds.setActionId(R.id.ad_conner);
        adViewLayoutIds.setTitleId(R.id.title_text);
        adViewLayoutIds.setArrowId(R.id.image_view);
        if (nativeAdType == NativeAdType.GAME_NORMAL) {
            adViewLayoutIds.setBodyId(R.id.content_text);
            adViewLayoutIds.setSubtitleId(R.id.download_btn);
        } else {
            adViewLayoutIds.setSubtitleId(R.id.action_view);
        }
        expressAdView.setCustomLayout(adViewLayoutIds);

        expressAdView.setExpressAdViewListener(new ExpressAdView.ExpressAdViewListener() {
            @Override
            public void onAdClicked(ExpressAdView expressAdView) {
                float cpmInfo = expressAdView.getAdDisplayedCpmInfo();
                float ecpm = expressAdView.getAdDisplayedEcpm();
                Analytics.trackEvent("native_click", "source", nativeAdSource, "", cpmInfo, "biding", ecpm);
                AdStrategy.getInstance().recordNativeClick();
            }

            @Override
            public void onAdShown(ExpressAdView expressAdView) {
                float cpmInfo = expressAdView.getAdDisplayedCpmInfo();
                float ecpm = expressAdView.getAdDisplayedEcpm();
                Analytics.trackEvent("native_did_show", "source", nativeAdSource, "", cpmInfo, "biding", ecpm);
                AdStrategy.getInstance().recordNativeShow();
            }
        });
        expressAdView.setAutoSwitchAd(0); // 默认给0 不轮播
        FrameLayout parentView;
        if (nativeAdType == NativeAdType.GAME_NORMAL) {
            parentView = adContainerViewNormal;
        } else {
            parentView = adContainerView;
        }
        // The parent follows nativeAdType, matching the container set the show call chose, so the
        // spinner and error view toggle around the same view.
        parentView.addView(expressAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return expressAdView;
    }
    
    //-----------------------------------新原生 end -----------------------------------

    private void sendAndTagRealTime() {
        // Runs on stop for enabled channels: cancels the timer and, for unverified users with play
        // time, adds runSeconds to today's stored total, or starts a new total when the stored
        // date differs, then sends runSeconds to the server.
        if (!ChannelUtils.isEnabled()) {
            return;
        }
        // Clearing isInTimer lets the next onStart schedule a fresh timer.
        isInTimer = false;
        if (timer != null) {
            timer.cancel();
        }

        if (realNameStatue == 2 && runSeconds > 0) {
            SharedPreferences preferences = HSApplication.getContext().getSharedPreferences("shared", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            long todayRunSeconds = 0;
            // Calendar.MONTH is zero-based, but the key is only compared with keys built the same
            // way, so this has no effect.
            String date = Calendar.getInstance().get(Calendar.YEAR) + "_" + Calendar.getInstance().get(Calendar.MONTH) + "_" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            if (date.equals(preferences.getString("dateTime", ""))) {// 同一天 继续累计
                todayRunSeconds = preferences.getLong("today_run_seconds", 0) + runSeconds;
            } else { // 第二天刷新
                editor.putString("dateTime", date);
                todayRunSeconds = runSeconds;
            }
            editor.putLong("today_run_seconds", todayRunSeconds);
            editor.commit();
            // runSeconds is not reset here; startSchedual resets it when it schedules again.
            sendPlayTime(runSeconds);
        }
    }

    private void sendPlayTime(int seconds) {
        ApiManager.getInstance().queryAntiInfoDuration(seconds, new Callback<AntiInfoBean>() {

            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onSuccess(AntiInfoBean resp) {
            }
        });
    }

    /**
     * Counts forced showings in real_force_times and logs the new count before showing the dialog.
     */
    private void showRealNameDiaLog() {
        SharedPreferences preferences = HSApplication.getContext().getSharedPreferences("shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int forceTimes = preferences.getInt("real_force_times", 0);
        editor.putInt("real_force_times", forceTimes + 1);
        editor.commit();
        Analytics.trackEvent("verify_pop_show", "source", "time_out", "count", forceTimes + 1);

        RealNameDialog realNameDialog = new RealNameDialog(this);
        realNameDialog.create();
        realNameDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1002) {
            String resultLog = "";
            String resultValue = "";

            if (isHasLaunchPermissions()) {
                if (PermissionUtils.getPermissionStatus(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    resultLog = "permission_success";
                    resultValue = "location";
                } else {
                    resultLog = "permission_success";
                    resultValue = "no location";
                }
                Analytics.trackEvent(resultLog, "type", resultValue);
            } else {
                resultLog = "system_alert_disagree";
                resultValue = Arrays.toString(grantResults);
                Analytics.trackEvent(resultLog, "grant_result", resultValue);
            }

            viewStateCheck();
        }

        if (RemoteConfig.isReserved()) {
            String mark;
            if (EventGroups.hasCalendarPermission()) {
                ToastUtils.showToast("");
                CalendarUtil.addCalendarEvents(this);
                if (UnityHttpSupport.instance.getUnityPlayer() == null) {
                    return;
                }
                UnityHttpSupport.instance.getUnityPlayer();
                 mark = "";
            } else {
                if (UnityHttpSupport.instance.getUnityPlayer() == null) {
                    return;
                }
                UnityHttpSupport.instance.getUnityPlayer();
                 mark = "Off";
            }
            UnityPlayer.UnitySendMessage("NativeCallback", "CalendarPermissionCB", mark);
        }
    }

    /**
     * Same flow as showGameRoundAd for the Normal set: hides the close button and sets
     * GAME_NORMAL, so the game layout and adContainerViewNormal are used.
     */
    public synchronized void showGameNativeAd(String source, float afterDrawTime) {
        if (DeviceUtil.isAttributionPending()) {
            return;
        }

        runOnUiThread(() -> {
            nativeAdContainerView = adContainerViewNormal;
            nativeAdLoadingView = adLoadingViewNormal;
            nativeAdErrorView = adErrorViewNormal;
            adContainerRootView.setVisibility(View.GONE);
            adContainerRootViewNormal.setVisibility(View.VISIBLE);

            View closeBtn = findViewById(R.id.ad_close_btn);
            closeBtn.setVisibility(View.GONE);
            nativeAdType = NativeAdType.GAME_NORMAL;
            toggleUnityNativeAd(true);

            showExpressAd(source);
        });
    }

    /**
     * Runs only for enabled channels with a positive remote limit in hours; 1.5 becomes 5400
     * seconds. limitSeconds is refreshed even when a timer is already running. For unverified
     * users it loads today's stored seconds, sets leftSeconds and ticks every second on the
     * Timer's own thread.
     */
    private void startSchedual() {
        if (!ChannelUtils.isEnabled()) {
            return;
        }
        float limits = RemoteConfigAccess.optFloat(0.0f, new String[]{});
        if (limits <= 0) {
            return;
        }
        limitSeconds = (int) (limits * 60 * 60);

        if (isInTimer) {
            return;
        }
        if (realNameStatue == 2) {
            isInTimer = true;
            //实例化SharedPreferences对象（参数1：存储文件的名称，参数2：文件的打开方式 当文件不存在时，直接创建，如果存在，则直接使用）
            SharedPreferences preferences = HSApplication.getContext().getSharedPreferences("shared", Context.MODE_PRIVATE);
            long todayRunSeconds = preferences.getLong("today_run_seconds", 0);
            // If today's total already meets the limit, leftSeconds is zero or negative, so the
            // first tick posts the dialog.
            leftSeconds = limitSeconds - todayRunSeconds;
            runSeconds = 0;
            dayNow = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runSeconds++;
                    int dayLast = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    // On a date change the seconds so far are sent and the new day starts with the
                    // full limit; the stored today_run_seconds is left for sendAndTagRealTime.
                    if (dayNow != dayLast) { // 第二天，刷新时间
                        dayNow = dayLast;
                        sendPlayTime(runSeconds);
                        runSeconds = 0;
                        leftSeconds = limitSeconds;
                    }
                    // Posts to the main-thread handler, because the dialog must be built on the UI
                    // thread, then cancels the timer, so one timer opens the dialog at most once.
                    if (runSeconds >= leftSeconds) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("ShowDialog", true);
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);

                        timer.cancel();
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * The last step after the profile fetch; results go to Unity through UnityHttpSupport unless
     * the activity was destroyed. Code 0 stores the coin value and caches unfinished tasks, while
     * other codes are only logged and not sent.
     */
    private void getUserStatus() {
        ApiManager.getInstance().getPigStatus(new Callback<PigStatusBean>() {

            @Override
            public void onFailure(String message) {
                Log.e(TAG, "getUserStatus 2 fail, errorMsg: " + message);

                if (isDestroyed) {
                    return;
                }

                UnityHttpSupport.instance.sendOutGameStatusMessageFailure(message);
            }

            @Override
            public void onSuccess(PigStatusBean resp) {
                if (isDestroyed) {
                    return;
                }

                if (resp.getCode() == 0) {
                    PigStatusBean.DataBean dataBean = resp.getData();
                    if (dataBean != null) {
                        NormeTecApplication.totalCoinValue = dataBean.getCoin_value();
                    }

                    UnityHttpSupport.instance.sendOutGameStatusMessageSuccess(resp);
                    if (dataBean != null && dataBean.getUnfinish_task_list() != null) {
                        TaskStatusCache.getInstance().updateTasks(dataBean.getUnfinish_task_list());
                    }
                } else {
                    Log.e(TAG, "getUserStatus 3 fail, code: " + resp.getCode());
                }
            }
        });
    }

    /**
     * A failure, an error field or a nonzero code all count as unverified (2) and start the timer;
     * only level 0 counts as verified, and antiInfoBean is stored only when the code is 0 with no
     * error.
     */
    private void getAntiAdditionStatus() {
        ApiManager.getInstance().queryAntiInfo(new Callback<AntiInfoBean>() {

            @Override
            public void onFailure(String message) {
                realNameStatue = 2;
                startSchedual();
            }

            @Override
            public void onSuccess(AntiInfoBean resp) {
                if (resp.getCode() == 0 && resp.getData().getError() == null) {
                    if (resp.getData().getAnti_addiction().getAnti_addiction_level() == 0) { // 已实名认证
                        realNameStatue = 1;
                    } else { // 未实名认证，累计时长超过限定参考时间进行强制实名
                        realNameStatue = 2;
                        startSchedual();
                    }
                    antiInfoBean = resp;
                } else {
                    // 本地时长切割兜底方案
                    realNameStatue = 2;
                    startSchedual();
                }
            }
        });
    }

    /**
     * Computes the height-to-width aspect of the default display, for example 2340/1080 gives
     * about 2.17, and on API 28 and above passes the cutout with density and aspect to NativeAPI;
     * with no cutout nothing is passed.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        float aspect = 1.7786666f;
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            Point point = new Point();
            display.getSize(point);
            aspect = point.y * 1.0f / point.x;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (cutout != null) {
                NativeAPI.setDisplayCutoutInfo(cutout, density, aspect);
            }
        }
    }

}
