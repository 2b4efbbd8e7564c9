/*
 * Singleton gateway to the app's HTTP endpoints. Most request methods build a JSON body with
 * org.json, wrap it through JsonBodies, create a CoreApi proxy on one of five Retrofit clients and
 * enqueue the call, so the caller's Callback receives the result asynchronously. The main retrofit
 * client serves account, task, wallet, anti-addiction and reward calls. logRetrofit carries ES
 * logs, pushRetrofit the push calls (each passed the push ID from remote config), adRetrofit the
 * store install report and statRetrofit custom events. The same object also persists user ID,
 * token, login type and WeChat code in the "http.file" preferences, caching ID and token in
 * fields.
 */
package app.game.api;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.pet.config.DeviceUtil;
import app.pet.config.RemoteConfig;
import app.util.AppPreferences;

import app.net.callable.Callback;

import com.google.gson.JsonObject;
import com.tormerio.app.framework.HSApplication;
import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.common.http.api.bean.AntiInfoBean;
import com.cyvovia.normetec.common.http.api.bean.AttributionConfirmBean;
import com.cyvovia.normetec.common.http.api.bean.BuyPigByCoinBean;
import com.cyvovia.normetec.common.http.api.bean.CheckInStatusAndRewardBean;
import com.cyvovia.normetec.common.http.api.bean.ESLogResponseBean;
import com.cyvovia.normetec.common.http.api.bean.FeedbackBean;
import com.cyvovia.normetec.common.http.api.bean.HwcBean;
import com.cyvovia.normetec.common.http.api.bean.InviteRewardV2Bean;
import com.cyvovia.normetec.common.http.api.bean.LoginUserBean;
import com.cyvovia.normetec.common.http.api.bean.PigStatusBean;
import com.cyvovia.normetec.common.http.api.bean.PushCommonResponsesBean;
import com.cyvovia.normetec.common.http.api.bean.PushUserLoginBean;
import com.cyvovia.normetec.common.http.api.bean.ReportAdVideoBean;
import com.cyvovia.normetec.common.http.api.bean.ReportInviteProfitBean;
import com.cyvovia.normetec.common.http.api.bean.ReportUserConfigChangeBean;
import com.cyvovia.normetec.common.http.api.bean.ReportUserStatusBean;
import com.cyvovia.normetec.common.http.api.bean.RewardDoubleBean;
import com.cyvovia.normetec.common.http.api.bean.TaskListBean;
import com.cyvovia.normetec.common.http.api.bean.TaskProcessBean;
import com.cyvovia.normetec.common.http.api.bean.TaskRewardBean;
import com.cyvovia.normetec.common.http.api.bean.UserBindBean;
import com.cyvovia.normetec.common.http.api.bean.UserCancelBean;
import com.cyvovia.normetec.common.http.api.bean.UserProfileBean;
import com.cyvovia.normetec.common.http.api.bean.UserShareBean;
import com.cyvovia.normetec.common.http.api.bean.WalletBean;
import com.cyvovia.normetec.common.http.api.bean.WalletHistoryBean;
import com.cyvovia.normetec.common.http.api.bean.WithdrawBean;
import com.cyvovia.normetec.common.http.api.bean.WithdrawHistoryBean;
import com.cyvovia.normetec.common.http.api.bean.WithdrawV3Bean;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import retrofit2.Retrofit;

import net.rentarex.ApiClients;
import net.rentarex.JsonBodies;

import app.remoteconfig.RemoteConfigAccess;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiManager {

    /**
     * Holder idiom: INSTANCE is built when InstanceHolder is first initialized, normally on the
     * first getInstance call, and JVM class initialization guarantees one construction. Calling
     * new ApiManager() directly gives a separate object with its own cached userId and userToken.
     */
    public static class InstanceHolder {
        public static final ApiManager INSTANCE = new ApiManager();

        public static ApiManager getInstance() {
            return INSTANCE;
        }
    }

    public static ApiManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Returned by getUserIdOrDefault only when getUserId yields null; an empty ID is passed
     * through, not replaced by this value.
     */
    public String defaultUserId;

    public void setDefaultUserId(String defaultUserId) {
        this.defaultUserId = defaultUserId;
    }


    /**
     * Starts empty so the first getUserId call falls back to the stored preference; saveUserId
     * updates both this field and the preference.
     */
    public String userId = "";
    /**
     * Loaded from preferences in the constructor and afterwards read and written only through the
     * synchronized token methods.
     */
    public String userToken;
    public AppPreferences userPrefs;
    /**
     * Unlike the other four clients this one is not final, so assigning it changes the client used
     * by every method that calls retrofit.create.
     */
    public Retrofit retrofit;
    public final Retrofit logRetrofit;
    public final Retrofit pushRetrofit;
    public final Retrofit adRetrofit;
    public final Retrofit statRetrofit;

    /**
     * userPrefs must be assigned first because the last step reads the saved token from it; with
     * no saved token, userToken starts as "".
     */
    public ApiManager() {
        userPrefs = AppPreferences.getInstance("http.file");
        retrofit = ApiClients.createDefaultRetrofit();
        logRetrofit = ApiClients.createPlainRetrofit();
        pushRetrofit = ApiClients.createRetrofitFromConfig();
        adRetrofit = ApiClients.createBasilRetrofit();
        statRetrofit = ApiClients.createCollectorRetrofit();
        userToken = userPrefs.getString("pref_user_token", "");
    }


    /**
     * Sends {login_type:0, version_name, version_code, login_info:{device_id, withdraw_version,
     * customer_user_id, customer_user_id_type}}. If a put throws, the trace is printed and the
     * body is still sent with whichever keys were already added.
     */
    public void login(Callback<LoginUserBean> callback) {
        JSONObject root = new JSONObject();
        try {
            root.put("login_type", 0);
            root.put("version_name", NormeTecApplication.versionName);
            root.put("version_code", NormeTecApplication.versionCode);
            JSONObject loginInfo = new JSONObject();
            loginInfo.put("device_id", DeviceUtil.getDeviceId());
            loginInfo.put("withdraw_version", RemoteConfig.getWithdrawLimit());
            loginInfo.put("customer_user_id", NormeTecApplication.customerUserId);
            loginInfo.put("customer_user_id_type", NormeTecApplication.customerUserIdType);
            root.put("login_info", loginInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildJsonBody(root.toString());
        // A new CoreApi proxy is created on each call; enqueue returns at once and the callback
        // fires when the request completes or fails.
        retrofit.create(CoreApi.class).loginUserV2(body).enqueue(callback);
    }

    /**
     * Binds with bind_type fixed at 1, and the WeChat code nested under bind_info.
     */
    public void bindWeChat(String wxCode, Callback<UserBindBean> callback) {
        JSONObject root = new JSONObject();
        try {
            root.put("bind_type", 1);
            JSONObject bindInfo = new JSONObject();
            bindInfo.put("wechat_code", wxCode);
            root.put("bind_info", bindInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only bind_type is logged, so the WeChat code does not reach the log.
        Log.e("HttpLog", "params bind_type=" + root.optInt("bind_type"));
        RequestBody body = JsonBodies.buildJsonBody(root.toString());
        retrofit.create(CoreApi.class).bindUser(body).enqueue(callback);
    }

    /**
     * 获取任务列表
     */
    public void getTaskList(Callback<TaskListBean> callback) {
        retrofit.create(CoreApi.class).getTasks().enqueue(callback);
    }

    //领取任务奖励
    public void getTaskReward(int taskId, Callback<TaskRewardBean> callback) {
        // Uses claimGameTaskReward; getTaskRewardById takes the same taskId but calls the separate
        // claimTaskReward endpoint.
        retrofit.create(CoreApi.class).claimGameTaskReward(taskId).enqueue(callback);
    }

    //任务进度上报
    public void submitTaskProcess(int taskId, Callback<TaskProcessBean> callback) {
        // add_times is fixed at 1, so each call reports one step of progress; advancing a task by
        // three needs three calls.
        JSONObject params = new JSONObject();
        try {
            params.put("add_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildJsonBody(params.toString());
        retrofit.create(CoreApi.class).reportTaskProcess(taskId, body).enqueue(callback);
    }

    //APP使用时存上报
    public void queryAntiInfoDuration(int duration, Callback<AntiInfoBean> callback) {
        // The duration is forwarded unchanged, and the response is the same AntiInfoBean returned
        // by the status query.
        JSONObject params = new JSONObject();
        try {
            params.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildJsonBody(params.toString());
        retrofit.create(CoreApi.class).reportPlayTime(body).enqueue(callback);
    }

    //查询防沉迷用户当前状态
    public void queryAntiInfo(Callback<AntiInfoBean> callback) {
        retrofit.create(CoreApi.class).getAntiAddictionStatus().enqueue(callback);
    }

    //防沉迷使用用户信息验证
    public void verifyIdentity(String realName, String cardId, Callback<AntiInfoBean> callback) {
        // verify_type is fixed at 1; the name and ID number go as identity_name and
        // identity_number.
        JSONObject params = new JSONObject();
        try {
            params.put("verify_type", 1);
            params.put("identity_name", realName);
            params.put("identity_number", cardId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = JsonBodies.buildJsonBody(params.toString());
        retrofit.create(CoreApi.class).verifyAntiAddiction(body).enqueue(callback);
    }

    //查询金币猪状态
    public void getPigStatus(Callback<PigStatusBean> callback) {
        retrofit.create(CoreApi.class).getPigStatus().enqueue(callback);
    }

    //获得用户推广信息
    public void getUserShare(Callback<UserShareBean> callback) {
        retrofit.create(CoreApi.class).getUserShare().enqueue(callback);
    }

    //上报邀请收益
    public void reportInviteProfit(boolean isOpen, Callback<ReportInviteProfitBean> callback) {
        JSONObject params = new JSONObject();
        try {
            // The boolean is written as JSON true or false under invite_profit_switch.
            params.put("invite_profit_switch", isOpen);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = JsonBodies.buildJsonBody(params.toString());
        retrofit.create(CoreApi.class).reportInviteProfit(body).enqueue(callback);
    }

    public void buyPigByCoin(int dogLevel, Callback<BuyPigByCoinBean> callback) {
        JSONObject root = new JSONObject();
        try {
            // The dogLevel argument goes out as dog_level to the buyPigByCoin endpoint.
            root.put("dog_level", dogLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildJsonBody(root.toString());
        retrofit.create(CoreApi.class).buyPigByCoin(body).enqueue(callback);
    }

    //查询签到状态及奖励
    public void getCheckInStatus(Callback<CheckInStatusAndRewardBean> callback) {
        retrofit.create(CoreApi.class).getCheckInStatusAndReward().enqueue(callback);
    }

    public void getWallet(Callback<WalletBean> callback) {
        retrofit.create(CoreApi.class).getWallet().enqueue(callback);
    }

    public void withdraw(float cashNum, Callback<WithdrawBean> callback) {
        JSONObject root = new JSONObject();
        try {
            // put(String, double) widens the float, so 0.3f is serialized as 0.30000001192092896;
            // a NaN or infinite amount throws, and the body is then sent without cash_num.
            root.put("cash_num", cashNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildJsonBody(root.toString());
        retrofit.create(CoreApi.class).withdrawCash(body).enqueue(callback);
    }

    /**
     * Same amount handling as withdraw, plus the prize config index and prize mode, sent to the
     * withdrawV3 endpoint.
     */
    public void withdrawV3(float cashNum, int prizeNumCfgIndex, int prizeMode, Callback<WithdrawV3Bean> callback) {
        JSONObject root = new JSONObject();
        try {
            root.put("cash_num", cashNum);
            root.put("prize_num_cfg_index", prizeNumCfgIndex);
            root.put("prize_mode", prizeMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildJsonBody(root.toString());
        retrofit.create(CoreApi.class).withdrawV3(body).enqueue(callback);
    }

    public void getWithdrawHistory(Callback<WithdrawHistoryBean> callback) {
        retrofit.create(CoreApi.class).getWithdrawHistory().enqueue(callback);
    }

    public void getWalletHistory(Callback<WalletHistoryBean> callback) {
        retrofit.create(CoreApi.class).getWalletHistory().enqueue(callback);
    }

    public void getTaskRewardById(int taskId, Callback<TaskRewardBean> callback) {
        retrofit.create(CoreApi.class).claimTaskReward(taskId).enqueue(callback);
    }

    //任务奖翻倍 requestId任务对应id
    public void reportRewardDouble(String adSlotId, int taskType, double rewardValue, int eventType, int requestId, Callback<RewardDoubleBean> calback) {
        JSONObject root = new JSONObject();
        try {
            root.put("reward_type", taskType);
            root.put("reward_value", rewardValue);
            root.put("event_id", adSlotId);
            root.put("reward_event_type", eventType);
            root.put("reward_event_id", requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildJsonBody(root.toString());
        retrofit.create(CoreApi.class).doubleReward(body).enqueue(calback);
    }

    //请求金币奖励翻倍
    public void requestRewardDouble(String eventId, int rewardType, double rewardValue, Callback<RewardDoubleBean> calback) {
        // Unlike reportRewardDouble, this sends only event_id, reward_type and reward_value, and
        // targets the doubleAssetReward endpoint.
        JSONObject root = new JSONObject();
        try {
            root.put("event_id", eventId);
            root.put("reward_type", rewardType);
            root.put("reward_value", rewardValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildJsonBody(root.toString());
        retrofit.create(CoreApi.class).doubleAssetReward(body).enqueue(calback);
    }

    //广告激励上报
    public void reportAdVideo(String eventId, float ecpm, Callback<ReportAdVideoBean> callback) {
        JSONObject root = new JSONObject();
        try {
            // The eventId argument is sent under vendor_id, not event_id; ecpm is widened from
            // float like the withdraw amounts.
            root.put("vendor_id", eventId);
            root.put("ecpm", ecpm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildJsonBody(root.toString());
        retrofit.create(CoreApi.class).reportAdVideo(body).enqueue(callback);
    }

    //邀请码奖励领取
    public void claimInviteReward(String inviteCode, Callback<InviteRewardV2Bean> callback) {
        JSONObject root = new JSONObject();
        try {
            // The code is sent as from_invite_code to the reportInvitee endpoint.
            root.put("from_invite_code", inviteCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = JsonBodies.buildJsonBody(root.toString());
        retrofit.create(CoreApi.class).reportInvitee(body).enqueue(callback);
    }

    public void confirmAttribution(Callback<AttributionConfirmBean> callback) {
        retrofit.create(CoreApi.class).confirmInviteReason().enqueue(callback);
    }


    /**
     * Tells the server which config version the client now holds, as config_version.
     */
    public void reportUserConfigChange(int configVersion, Callback<ReportUserConfigChangeBean> callback) {
        JSONObject root = new JSONObject();
        try {
            root.put("config_version", configVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildJsonBody(root.toString());
        retrofit.create(CoreApi.class).reportConfigVersionChange(body).enqueue(callback);
    }

    /**
     * 用户上线状态上报
     */
    public void reportUserStatus(Callback<ReportUserStatusBean> callback) {
        retrofit.create(CoreApi.class).reportUserStatus().enqueue(callback);
    }

    public void cancelUser(Callback<UserCancelBean> callback) {
        retrofit.create(CoreApi.class).cancelUser().enqueue(callback);
    }

    public void getUserProfile(Callback<UserProfileBean> callback) {
        retrofit.create(CoreApi.class).getUserProfile().enqueue(callback);
    }


    /**
     * Goes to statRetrofit using buildJsonBodyRaw rather than buildJsonBody. event_name is always
     * "custom_event" and the caller's eventName travels as roas_name. Any exception while filling
     * the body is printed, and the partial body is still sent.
     */
    public void reportCustomEvent(String eventName, int roasId, Callback<Void> callback) {
        JSONObject root = new JSONObject();
        try {
            long ts = System.currentTimeMillis();
            // getOffset returns milliseconds including any daylight saving in force now, so
            // dividing by 1000 gives seconds: UTC+8 gives 28800000 / 1000 = 28800.
            int offset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
            root.put("event_time", ts);
            root.put("time_zone", offset);
            root.put("event_name", "custom_event");
            root.put("event_type", 6);
            root.put("customer_user_id", NormeTecApplication.customerUserId);
            root.put("uuid", NormeTecApplication.uuid);
            root.put("imei", DeviceUtil.getPhoneDeviceId());
            root.put("android_id", DeviceUtil.getAndroidId());
            root.put("oaid", DeviceUtil.getRemoteId());
            root.put("app_bundle", HSApplication.getAppContext().getPackageName());
            root.put("platform", "Android");
            root.put("app_version_name", NormeTecApplication.versionName);
            root.put("app_version_code", NormeTecApplication.versionCode);
            root.put("app_sub_version", "1");
            root.put("country", NormeTecApplication.country);
            root.put("source", "075");

            root.put("roas_name", eventName);
            root.put("roas_id", roasId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildJsonBodyRaw(root.toString());
        statRetrofit.create(CoreApi.class).reportCustomInfo(body).enqueue(callback);
    }

    public void getUserProfileJson(Callback<JsonObject> callback) {
        retrofit.create(CoreApi.class).getUserProfileJson().enqueue(callback);

    }

    //上报es
    public void sendEsLog(String content, Callback<ESLogResponseBean> callback) {
        // The content string is sent verbatim as UTF-8 JSON without parsing, so the caller must
        // supply valid JSON; JsonBodies is bypassed here.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
        logRetrofit.create(CoreApi.class).reportEvents(body).enqueue(callback);
    }

    //push信息
    public final String getPushId() {
        // Read on every call, so a changed remote value applies to the next push request.
        return RemoteConfigAccess.getString("Application", "X-APP-PUSH-ID");
    }

    //push login
    public void pushLogin(Callback<PushUserLoginBean> callback) {
        pushRetrofit.create(CoreApi.class).loginPushUser(getPushId()).enqueue(callback);
    }

    //push 订阅状态上报
    public void sendPushSubscribe(String params, Callback<PushCommonResponsesBean> callback) {
        // With null or empty params the method returns without a request, and the callback is
        // never invoked; the same holds if JsonBodies yields null.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        RequestBody body = JsonBodies.buildJsonBody(params);
        if (null == body) {
            return;
        }
        pushRetrofit.create(CoreApi.class).reportPushEngagement(getPushId(), body).enqueue(callback);
    }

    //push 绑定关系上报
    public void sendPushBind(String params, Callback<PushCommonResponsesBean> callback) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        RequestBody body = JsonBodies.buildJsonBody(params);
        if (null == body) {
            return;
        }
        pushRetrofit.create(CoreApi.class).reportPushOpen(getPushId(), body).enqueue(callback);
    }

    //push 取消订阅
    public void sendPushUnbind(String params, Callback<PushCommonResponsesBean> callback) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        RequestBody body = JsonBodies.buildJsonBody(params);
        if (null == body) {
            return;
        }
        pushRetrofit.create(CoreApi.class).updatePushSetting(getPushId(), body).enqueue(callback);
    }

    //华为商店上报
    public void reportHwcInstall(String clickId, String clickTm, String installTm, Callback<HwcBean> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("source", "client");
            params.put("bundle_id", HSApplication.getAppContext().getPackageName());
            params.put("app_version", NormeTecApplication.versionName);
            params.put("sdk_version", "2020.09.14.001");
            params.put("media_source", "huawei");
            params.put("channel", "store");
            params.put("agency", "");

            // The clickId argument is reported as campaign_id; the other campaign and ad fields
            // are sent as empty strings.
            params.put("campaign_id", clickId);
            params.put("campaign_name", "");
            params.put("adset_id", "");
            params.put("adset_name", "");
            params.put("ad_id", "");

            params.put("imei", DeviceUtil.getPhoneDeviceId());
            params.put("android_id", DeviceUtil.getAndroidId());
            params.put("oaid", DeviceUtil.getRemoteId());

            params.put("useragent", "");

            params.put("device_brand", Build.BOARD);
            String model = Build.MODEL;
            // org.json drops a key whose value is null, so substituting "" keeps device_model
            // present in the body.
            if (model == null) {
                model = "";
            }

            params.put("device_model", model);
            params.put("platform", "Android");
            params.put("os_version", Build.VERSION.RELEASE);

            params.put("ip", "");

            // timestamp is send time in epoch milliseconds; the click and install times must
            // already be decimal epoch strings from the caller.
            params.put("timestamp", System.currentTimeMillis());
            params.put("click_timestamp", Long.parseLong(clickTm));

            params.put("install_timestamp", Long.parseLong(installTm));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Sent through adRetrofit with the raw body builder, as reportCustomEvent does.
        RequestBody body = JsonBodies.buildJsonBodyRaw(params.toString());
        adRetrofit.create(CoreApi.class).submitHwc(body).enqueue(callback);
    }

    //上报反馈
    public void submitFeedback(JSONObject params, Callback<FeedbackBean> callback) {
        // params must be non-null, since toString is called on it directly.
        RequestBody body = JsonBodies.buildJsonBody(params.toString());
        retrofit.create(CoreApi.class).submitFeedback(body).enqueue(callback);
    }

    public void fetchJsonConfig(Callback<JsonObject> callback) {
        retrofit.create(CoreApi.class).getConfig().enqueue(callback);
    }


    /**
     * Writes the preference first, then the cached field used by getUserId.
     */
    public void saveUserId(String userId) {
        userPrefs.putString2("pref_user_id", userId);
        this.userId = userId;
    }

    public String getUserId() {
        // Reloads from preferences whenever the cache is null or empty; if nothing is stored it
        // stays "" and re-reads on each call.
        if (userId == null || userId.length() == 0) {
            userId = userPrefs.getString("pref_user_id", "");
        }
        return userId;
    }

    public String getUserIdOrDefault() {
        String userId = getUserId();
        if (userId == null) {
            return defaultUserId;
        } else {
            return userId;
        }
    }

    /**
     * Both token methods lock this instance, so a read never sees a half-finished save; the other
     * preference methods are not synchronized.
     */
    public synchronized void saveUserToken(String token) {
        userPrefs.putString2("pref_user_token", token);
        this.userToken = token;
    }

    public synchronized String getUserToken() {
        return this.userToken;
    }

    public void saveLoginType(int loginType) {
        userPrefs.putInt2("pref_user_login_type", loginType);
    }

    /**
     * Has a side effect: with a null or empty token it also stores -1 as login type and clears the
     * WeChat code. For example, after clearLoginData it returns -1 without reading the stored
     * type.
     */
    public int getLoginType() {
        //如果用户token为空，loginType也清空
        String token = getUserToken();
        if (token == null || "".equals(token)) {
            saveLoginType(-1);
            saveWeChatCode("");
            return -1;
        }
        return userPrefs.getInt("pref_user_login_type", -1);
    }

    public void saveWeChatCode(String code) {
        userPrefs.putString2("pref_user_we_chat_code", code);
    }

    public String getWeChatCode() {
        return userPrefs.getString("pref_user_we_chat_code", "");
    }

    /**
     * Acts on the shared singleton through getInstance, not on this, so it clears the singleton's
     * cached token whichever instance it is called on.
     */
    public void clearLoginData() {
        ApiManager.getInstance().saveLoginType(-1);
        ApiManager.getInstance().saveUserToken("");
        ApiManager.getInstance().saveWeChatCode("");
    }
}
