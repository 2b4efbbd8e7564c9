/*
 * Static entry points that expose remote-config switches and defaults, encrypted content lookups,
 * analytics events, ads, sharing and native page launches as plain strings, ints and booleans.
 * Most calls that open screens or ads go through the shared static gameActivity, which
 * setGameActivity fills and releaseGameActivity clears; guarded methods return an empty or false
 * result, or do nothing, while it is null. getSafeAreaInsets reads the cutout, density and ratio
 * that setDisplayCutoutInfo caches, so that call should come first for accurate insets. Several
 * feature gates also turn off while DeviceUtil reports attribution pending, through isInPreview or
 * a direct check.
 */
package com.cyvovia.normetec.unity.support;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.widget.Toast;

import app.install.ApkInstaller;
import app.game.api.ApiManager;
import ad.strategy.AdCounter;
import ad.strategy.AdStrategy;
import ad.strategy.InterstitialAdManager;
import app.analytics.event.Analytics;
import app.pet.config.AesDecryptor;
import app.pet.config.CalendarUtil;
import app.pet.config.ChannelUtils;
import app.pet.config.DeviceUtil;
import app.pet.config.EventGroups;
import app.pet.config.MarketUtils;
import app.pet.config.RemoteConfig;
import app.pet.config.TaskStatusCache;
import app.normetec.config.ConfigManager;
import app.normetec.config.GameConfigReader;
import app.packages.PackageUtils;
import app.social.wechat.sdk.share.helper.ClipboardHelper;
import app.util.AppPreferences;
import app.util.PermissionUtils;
import app.util.ToastUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tormerio.app.framework.HSApplication;
import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.common.reward.RewardActivity;
import com.cyvovia.normetec.common.reward.RewardVideoActivity;
import com.cyvovia.normetec.feedback.FeedbackActivity;
import com.cyvovia.normetec.login.LoginActivity;
import com.cyvovia.normetec.profile.InvitationCodeActivity;
import com.cyvovia.normetec.profile.ProfileActivity;
import com.cyvovia.normetec.profile.SettingsActivity;
import com.cyvovia.normetec.profile.WithdrawActivity;
import com.cyvovia.normetec.task.TaskActivity;

import app.remoteconfig.RemoteConfigAccess;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interact with unity.
 */

public class NativeAPI {
    /**
     * Context for every activity launch, ad and repository call in this class; it stays null until
     * setGameActivity runs and again after releaseGameActivity.
     */
    public static UnitySupportPlayerActivity gameActivity = null;

    public static void setGameActivity(UnitySupportPlayerActivity activity) {
        gameActivity = activity;
    }

    public static void releaseGameActivity() {
        gameActivity = null;
    }

    /**
     * Once a non-null cutout has been stored, setDisplayCutoutInfo never replaces it; a null
     * argument leaves the slot open for a later call.
     */
    public static DisplayCutout displayCutout = null;
    public static float screenRatio = 1.7786666f;
    /**
     * Divisor that turns pixel insets into the units getSafeAreaInsets reports; with the default 1
     * the pixel values pass through unchanged.
     */
    public static float density = 1;

    /**
     * Unlike the cutout, ratio and density are overwritten on every call, so the most recent
     * values always win.
     */
    public static void setDisplayCutoutInfo(DisplayCutout d, float den, float ratio) {
        if (displayCutout == null) {
            displayCutout = d;
        }
        screenRatio = ratio;
        density = den;
    }

    /**
     * Returns a JSON object with bottom, top, left and right; with no game activity it returns an
     * empty object with none of those keys.
     */
    public static String getSafeAreaInsets() {
        JSONObject object = new JSONObject();
        if (gameActivity == null) {
            return object.toString();
        }
        try {
            int bottomInsets = 0;
            int topInsets = 0;
            int leftInsets = 0;
            int rightInsets = 0;
            // Zeros go in first so that below Android P, or when no cutout is found, the caller
            // still gets all four keys.
            object.put("bottom", bottomInsets);
            object.put("top", topInsets);
            object.put("left", leftInsets);
            object.put("right", rightInsets);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout displayCutout = NativeAPI.displayCutout;
                if (displayCutout == null) {
                    // Falls back to the live window insets when no cutout was cached;
                    // getRootWindowInsets can return null before the view is attached, which leaves
                    // the cutout null.
                    WindowInsets rootInsets = gameActivity.getWindow().getDecorView().getRootWindowInsets();
                    displayCutout = rootInsets != null ? rootInsets.getDisplayCutout() : null;
                }
                if (displayCutout != null) {
                    // Each pixel inset is divided by density and rounded up; for example, a 84 px
                    // top inset at density 2.75 gives 30.55, which becomes 31.
                    bottomInsets = (int) Math.ceil(displayCutout.getSafeInsetBottom() / density);
                    topInsets = (int) Math.ceil(displayCutout.getSafeInsetTop() / density);
                    leftInsets = (int) Math.ceil(displayCutout.getSafeInsetLeft() / density);
                    rightInsets = (int) Math.ceil(displayCutout.getSafeInsetRight() / density);
                    // Tall screens (ratio 1.9 or more) get 30 more on top, so the 31 above would
                    // be reported as 61; this only happens when a cutout was found.
                    if (screenRatio >= 1.9f) {
                        topInsets += 30;
                    }
                    object.put("bottom", bottomInsets);
                    object.put("top", topInsets);
                    object.put("left", leftInsets);
                    object.put("right", rightInsets);
                }
            }
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Reads Application/OperatingActivityPopWindow and falls back to false when the key is
     * missing.
     */
    public static boolean isActivityWindowPop() {
        return RemoteConfigAccess.optBoolean(false, "Application", "OperatingActivityPopWindow");
    }

    public static void showGameNativeAd(String placementId, float designInchSize) {
        if (gameActivity == null) {
            return;
        }
        gameActivity.showGameNativeAd(placementId, designInchSize);
    }

    /**
     * Returns an empty string when Application/CrossPromotion is missing or building the JSON
     * fails; otherwise missing scalar keys fall back to IsOpen false, OpenLevel 100, ShowDays 10,
     * IntervalDays 1 and ReOpenDays 1.
     */
    public static String getCrossPromotionCfg() {
        if (!RemoteConfigAccess.exists("Application", "CrossPromotion")) {
            return "";
        }
        try {
            JSONObject crossPromotionCfg = new JSONObject();
            crossPromotionCfg.put("IsOpen", RemoteConfigAccess.optBoolean(false, "Application", "CrossPromotion", "IsOpen"));
            crossPromotionCfg.put("OpenLevel", RemoteConfigAccess.optInt(100, "Application", "CrossPromotion", "OpenLevel"));
            crossPromotionCfg.put("ShowDays", RemoteConfigAccess.optInt(10, "Application", "CrossPromotion", "ShowDays"));
            crossPromotionCfg.put("IntervalDays", RemoteConfigAccess.optInt(1, "Application", "CrossPromotion", "IntervalDays"));
            crossPromotionCfg.put("ReOpenDays", RemoteConfigAccess.optInt(1, "Application", "CrossPromotion", "ReOpenDays"));
            JSONArray apps = new JSONArray();
            crossPromotionCfg.put("Apps", apps);
            // Each app entry is read as a raw Map; String.valueOf turns a missing key into the
            // text "null", and Boolean.valueOf is true only for "true" in any case, so a missing
            // IsOpen becomes false.
            for (Map map : (List<Map>) RemoteConfigAccess.getList("Application", "CrossPromotion", "Apps")) {
                JSONObject appObject = new JSONObject();
                // The object is added to the array before it is filled, and the array keeps that
                // same object, so the later puts still appear in the output.
                apps.put(appObject);
                appObject.put("IsOpen", Boolean.valueOf(String.valueOf(map.get("IsOpen"))));
                appObject.put("AppName", String.valueOf(map.get("AppName")));
                appObject.put("PackageName", String.valueOf(map.get("PackageName")));
                appObject.put("ApkUrl", String.valueOf(map.get("ApkUrl")));
                JSONArray PicUrl = new JSONArray();
                appObject.put("PicUrl", PicUrl);
                // An app entry without a PicUrl list keeps an empty PicUrl array.
                List<String> picUrls = (List<String>) map.get("PicUrl");
                if (picUrls != null) {
                    for (String url : picUrls) {
                        PicUrl.put(url);
                    }
                }
            }
            return crossPromotionCfg.toString();
        } catch (JSONException e) {
            Log.e("CROSS_PROMOTION", "交叉推广配置解析错误(Application/CrossPromotion)");
            e.printStackTrace();
            return "";
        }
    }


    /**
     * @param appName     app名称
     * @param packageName app包名
     * @param apkUrl      apk下载地址
     */
    public static void installPromotionApp(String appName, String packageName, String apkUrl) {
        // Nothing happens unless both appName and apkUrl are non-empty; packageName is not
        // checked, and it is stored under pref_downloading_pkg after the install or download is
        // started.
        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(apkUrl)) {
            return;
        }
        ApkInstaller.installOrDownload(gameActivity, packageName, apkUrl);
        AppPreferences.createDefault().putString2("pref_downloading_pkg", packageName);
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            // The app counts as installed when either the package check against the given activity
            // name succeeds or the package is in the application's cached installed list; any
            // exception gives false.
            return PackageUtils.isActivityResolvable(gameActivity, packageName, "com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity") ||
                    NormeTecApplication.installedAppList.contains(packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void showErrorLogDialog(String reason, String stackTrace) {
        String content = "reason:" + reason + ", errorStack:" + stackTrace;
    }

    /**
     * The four bubble getters read keys under Application/BubbleConfigs, each with its own
     * fallback: 0 for HintShowLevel, 20 for ShuffleShowLevel, 30 for AutoHintMaxLevel and 10 for
     * BubbleCountOneBatch.
     */
    public static int bubbleHintBtnLevel() {
        return RemoteConfigAccess.optInt(0, "Application", "BubbleConfigs", "HintShowLevel");
    }

    public static int bubbleShuffleBtnLevel() {
        return RemoteConfigAccess.optInt(20, "Application", "BubbleConfigs", "ShuffleShowLevel");
    }

    public static int bubbleAutoHintMaxLevel() {
        return RemoteConfigAccess.optInt(30, "Application", "BubbleConfigs", "AutoHintMaxLevel");
    }

    public static int bubbleCountOneBatch() {
        return RemoteConfigAccess.optInt(10, "Application", "BubbleConfigs", "BubbleCountOneBatch");
    }

    public static int getBroadcastIntervalMinutes() {
		return RemoteConfig.getNotificationInterval(); 
	}

    public static void hideLoading() {
        if (gameActivity == null) {
            return;
        }
        gameActivity.unityViewReady();
    }


    /**
     * Negative ids and a missing activity give an empty string; otherwise the encrypted record
     * comes from the application's repository and is decrypted, and any exception, including a
     * failed cast of the application, also gives an empty string.
     */
    public static String getQuestionById(int parentID) {
        if (gameActivity == null || parentID < 0) {
            return "";
        }
        try {
            return AesDecryptor.decrypt(((NormeTecApplication) gameActivity.getApplication()).getRepository().getQuestionById(parentID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same fetch-and-decrypt path as getQuestionById, keyed by the word text; empty or null input
     * returns an empty string at once.
     */
    public static String getExplanation(String words) {
        String result = "";
        if (gameActivity == null || TextUtils.isEmpty(words)) {
            return result;
        }
        try {
            return AesDecryptor.decrypt(((NormeTecApplication) gameActivity.getApplication()).getRepository().getExplanation(words));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Bubble data follows the same path as the question lookup, with the same empty-string results
     * for negative ids and failures.
     */
    public static String getBubbleDataById(int parentID) {
        if (gameActivity == null || parentID < 0) {
            return "";
        }
        try {
            return AesDecryptor.decrypt(((NormeTecApplication) gameActivity.getApplication()).getRepository().getBubbleById(parentID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    public static int getInsterstitialInterval() {
        return RemoteConfig.getRewardInterval();
    }

    public static boolean bIsShopStarOpen() {
        return RemoteConfigAccess.optBoolean(false, "Application", "RateSwitch");
    }

    public static int getShopStarShowLevel() {
        return RemoteConfigAccess.optInt(3, "Application", "RateLevel");
    }

    /**
     * Both the local QuizSwitch key (default false) and RemoteConfig.isQuizOn must be true.
     */
    public static boolean getQuizToggle() {
        return RemoteConfigAccess.optBoolean(false, "Application", "QuizSwitch")
                && RemoteConfig.isQuizOn();
    }

    public static int getQuizChancesFree() {
        return RemoteConfig.getQuizChancesFree();
    }

    public static String getQuizDifficultyRule() {
        return RemoteConfig.getQuizDifficultyRule();
    }

    public static int getQuizDifficultyReduce() {
        return RemoteConfig.getQuizDifficultyReduce();
    }

    public static int getQuizDifficultyAdd() {
        return RemoteConfig.getQuizDifficultyAdd();
    }

    /**
     * Returns 0 while in preview, and negative config values are raised to 0; for example -1
     * becomes 0 and 2 stays 2.
     */
    public static int getUpgradeType() {
        // 如果是预览阶段,不显示升级
        int val = RemoteConfig.getLevelUpRewardType();
        if (isInPreview()) {
            return 0;
        }

        return val < 0 ? 0 : val;
    }

    public static int newGuideGroup() {
        return RemoteConfig.getNewGuideGroup();
    }

    public static int goldenEggGroup() {
        return RemoteConfig.getGoldenEggGroup();
    }

    public static int onLineGroupValue() {
        return RemoteConfig.getOnlineGroup();
    }

    public static int getMainBgmValue() {
        return RemoteConfig.getMainGroup();
    }

    public static int getPoetryBgmValue() {
        return RemoteConfig.getPoetryGroup();
    }

    public static int getJudgeBgmValue() {
        return RemoteConfig.getJudgeGroup();
    }

    public static boolean getPoetryAutoFit() {
        return RemoteConfig.isPoetryAutoFit();
    }

    public static String getPoetryAutoDifficults() {
        return RemoteConfig.getPoetryAutoFitDifficulty();
    }

    public static String getPoetryDifficultyConfig() {
        return RemoteConfig.getPoetryDifficulty();
    }

    public static boolean getJudgeAutoFit() {
        return RemoteConfig.isJudgeAutoFit();
    }

    public static String getJudgeAutoDifficults() {
        return RemoteConfig.getJudgeAutoFitDifficulty();
    }

    public static String getJudgeDifficultyConfig() {
        return RemoteConfig.getJudgeDifficulty();
    }

    /**
     * Any checkpoint of 0 or more unlocks; for example -1 gives false and 0 gives true, while the
     * next method returns the raw value.
     */
    public static boolean guessGameRewardVideoUnLock() {
        return RemoteConfig.getGuessCheckpoint() >= 0;
    }

    public static int guessGameRewardVideoUnlockType() {
        return RemoteConfig.getGuessCheckpoint();
    }

    public static float getMoneyCoinRate() {
        return GameConfigReader.getInstance().getMinProbabilityDelta();
    }

    public static boolean isDebug() {
        // Fixed at false; no config or build flag is read.
        return false;
    }

    public static boolean isJudgeOpen() {
        return RemoteConfig.isJudgeToggleOn();
    }

    public static boolean isNewUserFirstLogin() {
        return NormeTecApplication.isFirstOpen;
    }

    public static boolean isPoetryOpen() {
        return RemoteConfig.isPoetryOn();
    }

    public static boolean isStoryOpen() {
        return RemoteConfig.isStoryOn();
    }

    /**
     * Passes a null type, so the event is sent without a type key.
     */
    public static void logEventCoinAdd(String source, int add_num2) {
        logEventCoinAdd(source, add_num2, null);
    }

    /**
     * The type key is added only when non-empty; if building the properties fails, the coins_add
     * event is still sent with whatever was set.
     */
    public static void logEventCoinAdd(String source, int add_num2, String type) {
        JSONObject props = new JSONObject();
        try {
            props.put("source", source);
            props.put("add_num2", add_num2);
            if (!TextUtils.isEmpty(type)) {
                props.put("type", type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.trackEvent("coins_add", props);
    }

    /**
     * The native chance counter goes up on every call, whether or not the event properties were
     * built.
     */
    public static void logEventNativeADWillShow(String source) {
        JSONObject props = new JSONObject();
        try {
            props.put("source", source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.trackEvent("native_will_show", props);
        AdCounter.getInstance().incrementNativeChanceCount();
    }

    public static void showRewardVideo(String placement) {
        if (gameActivity == null) {
            return;
        }
        RewardVideoActivity.launch(gameActivity, placement);
    }

    public static void showInterstitial(String placement) {
        // Only shown while the application's interstitialSwitch is positive, and it passes true as
        // the last argument, whereas showInterstitialForRewardPage always shows and passes false.
        if (NormeTecApplication.interstitialSwitch > 0) {
            InterstitialAdManager.getInstance().showInterstitial(gameActivity, placement, true);
        }
    }

    public static void showInterstitialForRewardPage(String placement) {
        InterstitialAdManager.getInstance().showInterstitial(gameActivity, placement, false);
    }

    public static void showGameRoundAd(String gameStart) {
        if (gameActivity == null) {
            return;
        }
        gameActivity.showGameRoundAd(gameStart);
    }

    public static void hideGameRoundAdView() {
        if (gameActivity == null) {
            return;
        }
        gameActivity.hideGameRoundAdView();
    }



    public static boolean isPressBackPopWindow() {
        return RemoteConfig.isBackPressOn();
    }

    public static boolean isGoldenEggOpen() {
        // Only the value -1 counts as closed; every other group value, 0 included, reports the egg
        // as open.
        return RemoteConfig.getGoldenEggGroup() != -1;
    }

    public static boolean isAres() {
        return ChannelUtils.isAres();
    }

    public static boolean isPhoneLotteryOpen() {
        // Preview mode turns the lottery off before the remote switch is read.
        if (isInPreview()) {
            return false;
        }
        return RemoteConfig.isPhoneLotteryOn();
    }


    /**
     * Requires setGameActivity to have run, because gameActivity is used directly as the context
     * and launcher.
     */
    public static void openFeedback() {
        Intent intent = new Intent(gameActivity, FeedbackActivity.class);
        gameActivity.startActivity(intent);
    }

    public static boolean shouldAddExtraTopSafeDistance() {
        // True below Android P, the range where getSafeAreaInsets skips the cutout and always
        // reports zeros.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }
    public static void cacheWithdrawSource(String source) {
        NormeTecApplication.entranceSource = source;
    }

    public static void openMarket() {
        MarketUtils.openMarket(gameActivity, MarketUtils.getMarketPackage(), null);
    }

    public static final int TYPE_COIN = 1;
    public static final int TYPE_HP = 2;
    public static final int TYPE_PHONE_PIECE = 3;
    public static int coinAdd;
    public static int coinTotal;

    /**
     * Both values are overwritten together on every call.
     */
    public static void setCoinAddAndTotal(int add, int total) {
        coinAdd = add;
        coinTotal = total;
    }

    public static boolean isKoiOpen() {
        return RemoteConfigAccess.optBoolean(false, "Application", "KoiSwitch");
    }

    public static void showRedPacketReward(int type, int coinOrHp, String source) {
        // Uses gameActivity without a null check, so it must be set first.
        RewardActivity.startDefaultReward(gameActivity, type, coinOrHp, source);
    }

    public static void startRewardPage(String packet, double value, int coin, int hp, int phoneNum,
                                       String source, boolean isDouble) {
        if (gameActivity == null) {
            return;
        }
        // The three reward launchers differ in the seventh argument, 1 here, 3 for the phone
        // variant and 2 for the HP variant, and in the double flag passed last.
        RewardActivity.startReward(gameActivity, packet, value, coin, hp, phoneNum, source,
                1, isDouble);
    }

    public static void startRewardPagePhone(float count) {
        if (gameActivity == null) {
            return;
        }
        // The count is passed as the value, with zero coin, HP and phone amounts and double turned
        // off.
        RewardActivity.startReward(gameActivity, "", count, 0, 0, 0, "source",
                3, false);
    }

    public static void startRewardPageWithHp(String packet, double value, int coin, int hp,
                                             int phoneNum, String source) {
        if (gameActivity == null) {
            return;
        }
        RewardActivity.startReward(gameActivity, packet, value, coin, hp,
                phoneNum, source, 2, true);
    }

    public static int unFinishTasks() {
        // Returns the application's cached claimable task count, not a live query.
        return NormeTecApplication.claimableTaskCount;
    }

    /**
     * Returns false with no activity or without WeChat; otherwise it returns true as soon as the
     * text is handed to shareText, whatever that call does next.
     */
    public static boolean startWxShare(String content, boolean isReferralCode) {
        if (gameActivity == null) {
            return false;
        }
        if (!ClipboardHelper.getInstance().isWeChatInstalled()) {
            return false;
        }
        String shareMsg = content;
        if (TextUtils.isEmpty(content)) {
            // Empty or null content falls back to the configured invite share message.
            shareMsg = ConfigManager.getInstance().getInviteShareMsg();
        }
        // With the referral flag the message is used as a format string with one argument, the
        // invite code; for example "Code: %s" with code AB12 gives "Code: AB12", and a null
        // message formats as empty text.
        if (isReferralCode) {
            String referralCode = NormeTecApplication.myInviteCode;
            Object[] args = new Object[1];
            args[0] = referralCode;
            shareMsg = String.format(shareMsg == null ? "" : shareMsg, args);
        }
        ClipboardHelper.getInstance().shareText(shareMsg);
        return true;
    }

    /**
     * Same WeChat checks as startWxShare, then hands the image path and the moments flag to
     * sharePic and returns true.
     */
    public static boolean wxSharePic(final String path, boolean isWxCircle) {
        if (gameActivity == null) {
            return false;
        }
        if (!ClipboardHelper.getInstance().isWeChatInstalled()) {
            return false;
        }
        ClipboardHelper.getInstance().sharePic(path, isWxCircle);
        return true;
    }

    public static boolean weChatInstalled() {
        return ClipboardHelper.getInstance().isWeChatInstalled();
    }

    /**
     * 窗口弹窗配置
     */
    public static boolean isActivityAutoOpen() {
        // The remote activity switch has to be on and preview mode off.
        return RemoteConfig.isActivityOn() && !isInPreview();
    }

    public static boolean isInviteRewardShareOpen() {
        // While attribution is pending the invite share stays closed, whatever the switches say.
        final boolean flag = DeviceUtil.isAttributionPending();
        if (flag) {
            return false;
        }
        boolean inviteShareOpen = RemoteConfigAccess.optBoolean(false, "Application", "InviteSwitch");
        /*自然量控制新开控制是否打开*/
        boolean isInviteOpenForOrganic = RemoteConfigAccess.optBoolean(false, "Application", "InviteSwitchForOrganic");

        // With InviteSwitch on, the organic switch on and an install source containing "organic",
        // it returns true without asking isInviteSwitchOn; all other cases with InviteSwitch on
        // fall through to that remote check.
        if (inviteShareOpen) {
            if (isInviteOpenForOrganic) {
                String source = NormeTecApplication.installSource;
                if (source.contains("organic")) {
                    return true;
                }
            }
            return RemoteConfig.isInviteSwitchOn();
        } else {
            return false;
        }
    }

    public static boolean redWithdrawWeChatShow() {
        return RemoteConfigAccess.optBoolean(false, "Application", "RedWithdraw", "WeChatShow");
    }

    public static String redWithdrawWeChatID() {
        // The literal argument is the fallback used when Application/RedWithdraw/WeChatID is
        // missing.
        return RemoteConfigAccess.optString("示例客服号", "Application", "RedWithdraw", "WeChatID");
    }

    public static boolean isWxBinding() {
        // Counts as bound when either ProfileActivity's static flag is set or the stored WeChat id
        // is non-empty.
        String openid = ((NormeTecApplication) HSApplication.instance).getWxId();
        return ProfileActivity.weixinBound || !TextUtils.isEmpty(openid);
    }

    public static void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(String text, int duration) {
        // Delegates to ToastUtils.showToastAsync with the given duration.
        ToastUtils.showToastAsync(text, duration);
    }

    public static void showToastDebug(String text) {
        showToastDebug(text, Toast.LENGTH_SHORT);
    }

    public static void showToastDebug(String text, int duration) {
    }
    /**
     * Like openFeedback, it dereferences gameActivity directly and needs it set.
     */
    public static void showInputCodeInvite() {
        Intent intent = new Intent(gameActivity, InvitationCodeActivity.class);
        gameActivity.startActivity(intent);
    }

    /**
     * Does nothing without an activity; otherwise it sets the primary clip under the label "data"
     * and then shows a confirmation toast.
     */
    public static void copyTextToClipboard(final String text) throws Exception {
        if (gameActivity == null) {
            return;
        }

        ClipboardManager clipboardManager = (ClipboardManager)
                gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("data", text);
        clipboardManager.setPrimaryClip(clipData);
        showToast("文字已复制至剪贴板");
    }

    public static String getKickbackLevel() {
        return RemoteConfig.getWithdrawPrizeNumber();
    }

    public static int getKickbackTimes() {
        return RemoteConfig.getWithdrawPrizeTimes();
    }



    /**
     * 日历
     */
    public static boolean isCalendarOpen() {
        return RemoteConfig.isReserved();
    }

    /**
     * With calendar permission it adds the events at once; without it, it only requests the
     * permissions with request code 1003 and adds nothing during this call.
     */
    public static void applyCalendarPermissions() {
        if (!EventGroups.hasCalendarPermission()) {
            PermissionUtils.requestPermissions(gameActivity, EventGroups.legacyEvents,
                    1003);
        } else {
            CalendarUtil.addCalendarEvents(HSApplication.getAppContext());
        }
    }

    public static boolean hasCalendarPermissions() {
        return EventGroups.hasCalendarPermission();
    }

    public static boolean isSignTenOpen() {
        // Preview mode turns the new check-in off before the remote switch is read.
        if (isInPreview()) {
            return false;
        }
        return RemoteConfig.isCheckInNew();
    }

    public static boolean isNewpneumoniaOpen() {
        return RemoteConfigAccess.optBoolean(false, "Application", "NewpneumoniaSwitch");
    }

    public static boolean isRedpackActOpoen() {
        // Pending attribution closes the red packet activity, the same check isInPreview performs.
        if (DeviceUtil.isAttributionPending()) {
            return false;
        }
        return RemoteConfig.isRedPacketOn();
    }

    public static boolean isRewardNative() {
        return RemoteConfig.isMiscToggleOn();
    }

    public static boolean isTimerRedPacketOpen() {
        return RemoteConfig.isTimeRedOn();
    }

    public static void showWXLoginActivity() {
        if (gameActivity == null) {
            return;
        }
        // The intent carries INTENT_EXTRA_FROM_UNITY set to true.
        Intent intent = new Intent(gameActivity, LoginActivity.class);
        intent.putExtra("INTENT_EXTRA_FROM_UNITY", true);
        gameActivity.startActivity(intent);
    }

    public static void startProfilePage() {
        if (gameActivity == null) {
            return;
        }
        Intent intent = new Intent(gameActivity, ProfileActivity.class);
        // The bind flag is derived here from whether ApiManager holds a non-empty WeChat code,
        // unlike the overload below, which takes it from the caller.
        intent.putExtra("isWeixinBind", !TextUtils.isEmpty(ApiManager.getInstance().getWeChatCode()));
        gameActivity.startActivity(intent);
    }

    public static void startProfilePage(String headImageUrl, String userName, boolean isWeixinBind) {
        if (gameActivity == null) {
            return;
        }
        Intent intent = new Intent(gameActivity, ProfileActivity.class);
        intent.putExtra("headImageUrl", headImageUrl);
        intent.putExtra("userName", userName);
        intent.putExtra("isWeixinBind", isWeixinBind);
        gameActivity.startActivity(intent);
    }

    public static void startSettingPage(String headImageUrl, String userName, boolean isPhoneBind, boolean isWeixinBind, boolean isQQBind) {
        if (gameActivity == null) {
            return;
        }
        Intent intent = new Intent(gameActivity, SettingsActivity.class);
        intent.putExtra("headImageUrl", headImageUrl);
        intent.putExtra("userName", userName);
        intent.putExtra("isPhoneBind", isPhoneBind);
        intent.putExtra("isWeixinBind", isWeixinBind);
        intent.putExtra("isQQBind", isQQBind);
        gameActivity.startActivity(intent);
    }

    public static void startTaskPage(int totalCoins) {
        if (gameActivity == null) {
            return;
        }
        // The analytics event is sent after startActivity returns, on every call that gets past
        // the null check.
        Intent intent = new Intent(gameActivity, TaskActivity.class);
        intent.putExtra("TotalCoins", totalCoins);
        gameActivity.startActivity(intent);
        Analytics.trackEvent("Mainpage_Task_Click");
    }

    public static void startCashWithdrawPage(String headImageUrl, String userName, boolean isWeixinBind) {
        if (gameActivity == null) {
            return;
        }
        Intent intent = new Intent(gameActivity, WithdrawActivity.class);
        intent.putExtra("headImageUrl", headImageUrl);
        intent.putExtra("userName", userName);
        intent.putExtra("isWeixinBind", isWeixinBind);
        gameActivity.startActivity(intent);
        Analytics.trackEvent("UserCenter_Withdraw_Click");
    }

    /**
     * This overload opens the withdraw page with an empty avatar URL, an empty name and the WeChat
     * bind flag set to false.
     */
    public static void startCashWithdrawPage() {
        if (gameActivity == null) {
            return;
        }
        Intent intent = new Intent(gameActivity, WithdrawActivity.class);
        intent.putExtra("headImageUrl", "");
        intent.putExtra("userName", "");
        intent.putExtra("isWeixinBind", false);
        gameActivity.startActivity(intent);
        Analytics.trackEvent("UserCenter_Withdraw_Click");
    }

    /**
     * s1 is parsed as a JSON object; if parsing fails, the event s is still sent with null
     * properties.
     */
    public static void logEvent(String s, String s1) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(s1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.trackEvent(s, jsonObject);
    }

    public static void reportTask(int id) {
        TaskStatusCache.getInstance().reportTaskProgress(id);
    }

    public static long getGameStartTime() {
        return NormeTecApplication.realStartTime;
    }

    public static boolean isRealNameOk() {
        // Only a status of exactly 1 counts as verified.
        return UnitySupportPlayerActivity.realNameStatue == 1 ? true : false;
    }

    public static boolean isCrossPromotionOpen() {
        return RemoteConfig.isPromotionToggled();
    }

    public static int getCrossPromotionPicId() {
        return RemoteConfig.getPromotionPicType();
    }

    public static String getServerConfig() {
        JsonElement jsonElement = ConfigManager.getInstance().getRawJson();
        // Returns null, not an empty string, when no raw server config has been loaded.
        return jsonElement != null ? jsonElement.toString() : null;
    }

    public static boolean isNativeDataReady() {
        JsonObject serverConfig = ConfigManager.getInstance().getRawJson();
        boolean dataLoaded = NormeTecApplication.isDbReady;
        // Ready only when the server config is loaded and the application reports its database
        // ready; the log line appears only in that case.
        if (serverConfig != null && dataLoaded) {
            Log.e("NativeAPI", "isNativeDataReady: true");
            return true;
        }
        return false;
    }

    public static String getPrivacyUrl() {
        return GameConfigReader.getInstance().getPrivacyUrl();
    }

    public static String getUserTermsUrl() {
        return GameConfigReader.getInstance().getUserTermsUrl();
    }

    public static boolean isOtherGuideOpen() {
        return RemoteConfig.isOthersGuideOn();
    }

    public static boolean isOtherRecommendOpen() {
        return RemoteConfig.isOthersPopupOn();
    }

    public static boolean guessGameOptOriginWay() {
        return RemoteConfig.isGuessOthersNotOptimized();
    }

    public static boolean guessGameOptRemoveWordsNewStyle() {
        return RemoteConfig.isGuessWordsOptimized();
    }

    public static boolean isPicidiomFeatureOpen() {
        return RemoteConfig.isAdFeatureOn();
    }

    public static void logErrorInfoToES(int code, String msg) {
        Analytics.trackNetworkError(code, msg);
    }

    public static boolean isApollo() {
        return ChannelUtils.isApollo();
    }

    public static boolean isPoseidon() {
        return ChannelUtils.isPoseidon();
    }

    public static boolean rankSwitch() {
        // Unlike most switches here, this one defaults to true when the key is missing.
        return RemoteConfigAccess.optBoolean(true, "Application", "RankSwitch");
    }

    public static boolean petRewardSwitch() {
        return RemoteConfig.isPetToggleOn();
    }

    public static boolean isInPreview() {
        // Same check as DeviceUtil.isAttributionPending, used by the upgrade type, phone lottery,
        // activity auto-open, check-in and newcomer task gates.
        return DeviceUtil.isAttributionPending();
    }

    public static boolean wxSharePopupSwitch() {
        // Also defaults to true when Application/WeChatSharePopup is missing.
        return RemoteConfigAccess.optBoolean(true, "Application", "WeChatSharePopup");
    }

    public static int guessNewQuestionTipShowMinLevel() {
        // Defaults to 5 when Application/Guess/MinLevelTipShow is missing.
        return RemoteConfigAccess.optInt(5, "Application", "Guess", "MinLevelTipShow");
    }

    public static boolean canShowAdForLVU() {
        return InterstitialAdManager.getInstance().shouldShowFromStrategy();
    }

    public static boolean isLowUser() {
        return AdStrategy.getInstance().isLowStrategy();
    }

    public static int getGuessOpenLevel() {
        // The Guess getters fall back to 15 for the open level and 3 for each hint limit, and
        // HintFreeUntil falls back to 10.
        return RemoteConfigAccess.optInt(15, "Application", "Guess", "GuessOpenLevel");
    }
    public static int guessHintRemoveLimit() {
        return RemoteConfigAccess.optInt(3, "Application", "Guess", "HintLimitRemove");
    }
    public static int guessHintAnswerLimit() {
        return RemoteConfigAccess.optInt(3, "Application", "Guess", "HintLimitAnswer");
    }

    public static int getHintFreeLevel() {
        return RemoteConfigAccess.optInt(10, "Application", "HintFreeUntil");
    }

    public static boolean isBubbleGame() {
        // The bubble game needs both the RemoteConfig flag and the BubbleConfigs Switch key
        // (default false).
        boolean firstConditionBubble = RemoteConfig.isBubbleEnabled();
        boolean secondConditionBubble = RemoteConfigAccess.optBoolean(false, "Application", "BubbleConfigs", "Switch");
        return firstConditionBubble && secondConditionBubble;
    }
    public static int withdrawDataPlan(){
        return  RemoteConfig.getWithdrawLimit();
    }

    public static String withdrawUIPlan(){
        return  RemoteConfig.getWithdrawPage();
    }

    public static boolean isKickbackOpen() {
        return RemoteConfig.isWithdrawPrizeToggleOn();
    }

    public static boolean isNewComerTaskAutoOpen(){
        // Preview mode turns the newcomer welfare off before the remote switch is read.
        if(isInPreview()){
            return false;
        }
        return RemoteConfig.isNewUserWelfareOn();
    }
}
