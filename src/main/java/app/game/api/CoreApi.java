/*
 * Declares, as a Retrofit service interface, the HTTP endpoints for accounts, tasks, rewards,
 * wallet withdrawals, push events, anti-addiction checks and event reporting, each method binding
 * one HTTP method and relative path to a typed response. No path starts with a slash, so Retrofit
 * appends each one to the path of the base URL the interface is built with rather than to the host
 * root. Every method returns AsyncCall, which Retrofit can only create through a call adapter
 * registered for that type, and the bean or JsonObject results likewise need a matching converter.
 * Bodies arrive as ready-built RequestBody values whose encoding the caller owns.
 */
package app.game.api;

import com.google.gson.JsonObject;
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

import app.net.callable.AsyncCall;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CoreApi {

    /**
     * Sends the same GET on user/profile as getUserProfileJson; only the response conversion
     * differs, into UserProfileBean here and into a raw JsonObject there.
     */
    @GET("user/profile")
    AsyncCall<UserProfileBean> getUserProfile();
    //奖励领取
    @POST("game_tasks/{task_id}/reward")
    AsyncCall<TaskRewardBean> claimGameTaskReward(@Path("task_id") int taskId);

    /**
     * The int is written into the {task_id} segment, so taskId 7 posts the caller's body to
     * tasks/7/process.
     */
    @POST("tasks/{task_id}/process")
    AsyncCall<TaskProcessBean> reportTaskProcess(@Path("task_id") int taskId, @Body RequestBody body);

    /**
     * The HTTP annotation with method POST and hasBody true builds the same request a POST
     * annotation would; the fixed Content-Type header replaces whatever media type the passed
     * RequestBody carries, and Accept asks the server for JSON.
     */
    @HTTP(method = "POST", path = "user/bind", hasBody = true)
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    AsyncCall<UserBindBean> bindUser(@Body RequestBody body);

    //推送服务
    //登录
    @POST("user/login")
    AsyncCall<PushUserLoginBean> loginPushUser(@Header("X-APP-ID") String appId);
    /**
     * The app id travels as the X-APP-ID header, set per call rather than fixed in an annotation;
     * Retrofit leaves the header out when the value passed is null.
     */
    @POST("push/engagement/android")
    AsyncCall<PushCommonResponsesBean> reportPushEngagement(@Header("X-APP-ID") String appId, @Body RequestBody body);

    @GET("tasks")
    AsyncCall<TaskListBean> getTasks();

    /**
     * With no body parameter on a POST, Retrofit sends an empty body; the path differs from
     * claimGameTaskReward only in its tasks prefix, and both parse into TaskRewardBean.
     */
    @POST("tasks/{task_id}/reward")
    AsyncCall<TaskRewardBean> claimTaskReward(@Path("task_id") int taskId);

    @HTTP(method = "POST", path = "reward/double", hasBody = true)
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    AsyncCall<RewardDoubleBean> doubleReward(@Body RequestBody body);

    @POST("push/open")
    AsyncCall<PushCommonResponsesBean> reportPushOpen(@Header("X-APP-ID") String appId, @Body RequestBody body);


    //签到奖励页面数据接口
    @POST("check_in/status_and_reward")
    AsyncCall<CheckInStatusAndRewardBean> getCheckInStatusAndReward();

    @POST("report/ad_video")
    AsyncCall<ReportAdVideoBean> reportAdVideo(@Body RequestBody body);

    //通知开关配置更新
    @POST("push/setting")
    AsyncCall<PushCommonResponsesBean> updatePushSetting(@Header("X-APP-ID") String appId, @Body RequestBody body);

    @POST("user/share")
    AsyncCall<UserShareBean> getUserShare();
    //提现上膛
    @HTTP(method = "POST", path = "wallet/v2/cash", hasBody = true)
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    AsyncCall<WithdrawBean> withdrawCash(@Body RequestBody body);

    @POST("user/cancel")
    AsyncCall<UserCancelBean> cancelUser();

    /**
     * Posts to game/asset_double_reward but parses the reply into the same RewardDoubleBean as
     * doubleReward, so one bean type models both replies.
     */
    @HTTP(method = "POST", path = "game/asset_double_reward", hasBody = true)
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    AsyncCall<RewardDoubleBean> doubleAssetReward(@Body RequestBody body);

    @POST("invite/v2/reason/confirm")
    AsyncCall<AttributionConfirmBean> confirmInviteReason();

    //防沉迷
    @POST("anti_addiction/verify")
    AsyncCall<AntiInfoBean> verifyAntiAddiction(@Body RequestBody body);
    //提现历史
    @GET("wallet/cash/history")
    AsyncCall<WithdrawHistoryBean> getWithdrawHistory();
    //猪券兑换
    @HTTP(method = "POST", path = "shop/item", hasBody = true)
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    AsyncCall<BuyPigByCoinBean> buyPigByCoin(@Body RequestBody body);

    @POST("report/user_status")
    AsyncCall<ReportUserStatusBean> reportUserStatus();

    @HTTP(method = "POST", path = "v3/wallet/withdraws", hasBody = true)
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    AsyncCall<WithdrawV3Bean> withdrawV3(@Body RequestBody body);

    @GET("user/profile")
    AsyncCall<JsonObject> getUserProfileJson();

    /**
     * The trailing slash is part of the relative path, so the request targets hwc/ under the base
     * URL, a different URL from hwc without it.
     */
    @POST("hwc/")
    AsyncCall<HwcBean> submitHwc(@Body RequestBody body);

    /**
     * The config reply stays an untyped JsonObject, so readers look fields up by name and a
     * missing key shows up only where it is read.
     */
    @GET("config")
    AsyncCall<JsonObject> getConfig();

    @POST("invite/v2/report/invitee")
    AsyncCall<InviteRewardV2Bean> reportInvitee(@Body RequestBody body);

    /**
     * Status read, verification and play-time report all parse into AntiInfoBean, so one response
     * shape covers the three anti_addiction endpoints.
     */
    @GET("anti_addiction/status")
    AsyncCall<AntiInfoBean> getAntiAddictionStatus();

    @HTTP(method = "POST", path = "user/v2/login", hasBody = true)
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    AsyncCall<LoginUserBean> loginUserV2(@Body RequestBody body);

    @GET("wallet/history")
    AsyncCall<WalletHistoryBean> getWalletHistory();

    @POST("anti_addiction/play_time")
    AsyncCall<AntiInfoBean> reportPlayTime(@Body RequestBody body);

    /**
     * This GET targets user_status at the top level, a separate path from the report/user_status
     * POST in reportUserStatus.
     */
    @GET("user_status")
    AsyncCall<PigStatusBean> getPigStatus();

    //上报邀请收益
    @POST("report/invite_profit")
    AsyncCall<ReportInviteProfitBean> reportInviteProfit(@Body RequestBody body);

    @GET("wallet/v2")
    AsyncCall<WalletBean> getWallet();

    @POST("user/change_config_version")
    AsyncCall<ReportUserConfigChangeBean> reportConfigVersionChange(@Body RequestBody body);

    /**
     * Void as the response type makes Retrofit discard the reply body, so callers get no parsed
     * data back.
     */
    @POST("collector/api/v1/event/custom_info")
    AsyncCall<Void> reportCustomInfo(@Body RequestBody body);

    /**
     * Only Content-Type is set here, with no Accept header, unlike the POST methods declared
     * through HTTP.
     */
    @POST("datalog/events")
    @Headers({"Content-Type: application/json"})
    AsyncCall<ESLogResponseBean> reportEvents(@Body RequestBody body);

    @POST("feedback")
    AsyncCall<FeedbackBean> submitFeedback(@Body RequestBody body);
}
