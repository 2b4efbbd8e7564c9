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

import e.b0;

import h.y.a_2;
import h.y.e_2;
import h.y.g_2;
import h.y.h_2;
import h.y.i;
import h.y.l;
import h.y.p;

/**
 * Paths are relative and have no leading slash; keep that form when adding endpoints so they all
 * resolve the same way. The Chinese notes in this file label individual endpoints.
 */
public interface CoreApi {

    /**
     * The same "user/profile" path is also declared by getUserProfileJson and
     * GameApi.getUserProfile, so a path change must be made in all three.
     */
    @e_2("user/profile")
    AsyncCall<UserProfileBean> getUserProfile();
    //奖励领取
    @l("game_tasks/{task_id}/reward")
    AsyncCall<TaskRewardBean> claimGameTaskReward(@p("task_id") int taskId);

    /**
     * The task id is put into the path, so each task has its own URL; the body carries the
     * progress data.
     */
    @l("tasks/{task_id}/process")
    AsyncCall<TaskProcessBean> reportTaskProcess(@p("task_id") int taskId, @a_2 b0 body);

    /**
     * Declared with an explicit POST method, a body flag and JSON headers, so the body passed in
     * must already be serialized JSON to match the Content-Type.
     */
    @g_2(method = "POST", path = "user/bind", hasBody = true)
    @i({"Content-Type: application/json", "Accept: application/json"})
    AsyncCall<UserBindBean> bindUser(@a_2 b0 body);

    //推送服务
    //登录
    @l("user/login")
    AsyncCall<PushUserLoginBean> loginPushUser(@h_2("X-APP-ID") String appId);
    /**
     * The push endpoints (login, engagement, open, setting) all send the app id in the X-APP-ID
     * header rather than in the body; callers must pass it every time.
     */
    @l("push/engagement/android")
    AsyncCall<PushCommonResponsesBean> reportPushEngagement(@h_2("X-APP-ID") String appId, @a_2 b0 body);

    @e_2("tasks")
    AsyncCall<TaskListBean> getTasks();

    @l("tasks/{task_id}/reward")
    AsyncCall<TaskRewardBean> claimTaskReward(@p("task_id") int taskId);

    @g_2(method = "POST", path = "reward/double", hasBody = true)
    @i({"Content-Type: application/json", "Accept: application/json"})
    AsyncCall<RewardDoubleBean> doubleReward(@a_2 b0 body);

    @l("push/open")
    AsyncCall<PushCommonResponsesBean> reportPushOpen(@h_2("X-APP-ID") String appId, @a_2 b0 body);


    //签到奖励页面数据接口
    @l("check_in/status_and_reward")
    AsyncCall<CheckInStatusAndRewardBean> getCheckInStatusAndReward();

    @l("report/ad_video")
    AsyncCall<ReportAdVideoBean> reportAdVideo(@a_2 b0 body);

    //通知开关配置更新
    @l("push/setting")
    AsyncCall<PushCommonResponsesBean> updatePushSetting(@h_2("X-APP-ID") String appId, @a_2 b0 body);

    @l("user/share")
    AsyncCall<UserShareBean> getUserShare();
    //提现上膛
    @g_2(method = "POST", path = "wallet/v2/cash", hasBody = true)
    @i({"Content-Type: application/json", "Accept: application/json"})
    AsyncCall<WithdrawBean> withdrawCash(@a_2 b0 body);

    @l("user/cancel")
    AsyncCall<UserCancelBean> cancelUser();

    @g_2(method = "POST", path = "game/asset_double_reward", hasBody = true)
    @i({"Content-Type: application/json", "Accept: application/json"})
    AsyncCall<RewardDoubleBean> doubleAssetReward(@a_2 b0 body);

    @l("invite/v2/reason/confirm")
    AsyncCall<AttributionConfirmBean> confirmInviteReason();

    //防沉迷
    @l("anti_addiction/verify")
    AsyncCall<AntiInfoBean> verifyAntiAddiction(@a_2 b0 body);
    //提现历史
    @e_2("wallet/cash/history")
    AsyncCall<WithdrawHistoryBean> getWithdrawHistory();
    //猪券兑换
    @g_2(method = "POST", path = "shop/item", hasBody = true)
    @i({"Content-Type: application/json", "Accept: application/json"})
    AsyncCall<BuyPigByCoinBean> buyPigByCoin(@a_2 b0 body);

    @l("report/user_status")
    AsyncCall<ReportUserStatusBean> reportUserStatus();

    /**
     * This is a separate withdrawal route from withdrawCash ("wallet/v2/cash") and GameApi's
     * "v4/wallet/withdraw", with its own response bean; they are not interchangeable.
     */
    @g_2(method = "POST", path = "v3/wallet/withdraws", hasBody = true)
    @i({"Content-Type: application/json", "Accept: application/json"})
    AsyncCall<WithdrawV3Bean> withdrawV3(@a_2 b0 body);

    /**
     * The same path as getUserProfile, but it returns the raw JSON for callers that need fields
     * the bean does not map.
     */
    @e_2("user/profile")
    AsyncCall<JsonObject> getUserProfileJson();

    /**
     * The trailing slash is part of the path; dropping it requests a different URL.
     */
    @l("hwc/")
    AsyncCall<HwcBean> submitHwc(@a_2 b0 body);

    /**
     * The config is returned as raw JSON, so its keys are read by callers, not checked here.
     */
    @e_2("config")
    AsyncCall<JsonObject> getConfig();

    @l("invite/v2/report/invitee")
    AsyncCall<InviteRewardV2Bean> reportInvitee(@a_2 b0 body);

    @e_2("anti_addiction/status")
    AsyncCall<AntiInfoBean> getAntiAddictionStatus();

    @g_2(method = "POST", path = "user/v2/login", hasBody = true)
    @i({"Content-Type: application/json", "Accept: application/json"})
    AsyncCall<LoginUserBean> loginUserV2(@a_2 b0 body);

    @e_2("wallet/history")
    AsyncCall<WalletHistoryBean> getWalletHistory();

    @l("anti_addiction/play_time")
    AsyncCall<AntiInfoBean> reportPlayTime(@a_2 b0 body);

    @e_2("user_status")
    AsyncCall<PigStatusBean> getPigStatus();

    //上报邀请收益
    @l("report/invite_profit")
    AsyncCall<ReportInviteProfitBean> reportInviteProfit(@a_2 b0 body);

    @e_2("wallet/v2")
    AsyncCall<WalletBean> getWallet();

    @l("user/change_config_version")
    AsyncCall<ReportUserConfigChangeBean> reportConfigVersionChange(@a_2 b0 body);

    /**
     * The response is typed Void, so no body is parsed; only success or failure of the call
     * matters.
     */
    @l("collector/api/v1/event/custom_info")
    AsyncCall<Void> reportCustomInfo(@a_2 b0 body);

    /**
     * Only Content-Type is set here, with no Accept header, unlike the POST methods declared
     * through g_2.
     */
    @l("datalog/events")
    @i({"Content-Type: application/json"})
    AsyncCall<ESLogResponseBean> reportEvents(@a_2 b0 body);

    @l("feedback")
    AsyncCall<FeedbackBean> submitFeedback(@a_2 b0 body);
}
