package app.game.api;

import com.google.gson.JsonObject;

import app.net.callable.AsyncCall;

import e.b0;

import h.y.a_2;
import h.y.b_2;
import h.y.e_2;
import h.y.g_2;
import h.y.i;
import h.y.l;
import h.y.m;
import h.y.p;
import h.y.q;

/**
 * Every method returns a raw JsonObject, so callers parse fields themselves, and a server-side
 * field rename shows up at the call sites rather than in this interface. Several paths repeat ones
 * in CoreApi with typed beans there.
 */
public interface GameApi {

    @l("poem/reward")
    AsyncCall<JsonObject> claimPoemReward();

    /**
     * The "quiz/rewards" path is declared twice, here with m and a body, and again in
     * getQuizRewards with e_2 and query parameters; these are two request kinds on one path.
     */
    @m("quiz/rewards")
    AsyncCall<JsonObject> updateQuizRewards(@a_2 b0 body);

    @e_2("invite/v2/invitor_friends_info")
    AsyncCall<JsonObject> getInvitorFriendsInfo();

    @l("phone_lottery/reward")
    AsyncCall<JsonObject> claimPhoneLotteryReward(@a_2 b0 body);

    @l("adventure/challenge")
    AsyncCall<JsonObject> startAdventureChallenge();

    @l("quiz/start")
    AsyncCall<JsonObject> startQuiz(@a_2 b0 body);

    @e_2("koi/winners")
    AsyncCall<JsonObject> getKoiWinners();

    @l("adventure/set_exchange_status")
    AsyncCall<JsonObject> setAdventureExchangeStatus(@a_2 b0 body);

    @l("newuser_welfare")
    AsyncCall<JsonObject> claimNewUserWelfare();

    @l("red_envelope/receive_by_progress")
    AsyncCall<JsonObject> receiveRedEnvelopeByProgress(@a_2 b0 body);

    @e_2("v2/check_in")
    AsyncCall<JsonObject> getCheckIn();

    /**
     * This has the same annotation and path as withdrawV4, so both send the same request; changing
     * one without the other splits them.
     */
    @l("v4/wallet/withdraw")
    AsyncCall<JsonObject> withdrawWalletV4(@a_2 b0 body);

    @l("adventure/reset")
    AsyncCall<JsonObject> resetAdventure();

    @l("phone_lottery/task_reward")
    AsyncCall<JsonObject> claimPhoneLotteryTaskReward(@a_2 b0 body);

    @l("invite/claim_sent_reward")
    AsyncCall<JsonObject> claimSentInviteReward();

    @l("game/end2")
    AsyncCall<JsonObject> endGame(@a_2 b0 body);

    /**
     * This uses the same "adventure/reset" path as resetAdventure, but with a different
     * annotation, so the two are distinct request kinds on one path.
     */
    @b_2("adventure/reset")
    AsyncCall<JsonObject> deleteAdventure();

    @m("v3/wallet/withdraws/prizes")
    AsyncCall<JsonObject> updateWithdrawPrizes(@a_2 b0 body);

    /**
     * The path matches CoreApi.getWalletHistory; this copy returns untyped JSON.
     */
    @e_2("wallet/history")
    AsyncCall<JsonObject> getWalletHistoryRecords();

    @l("v4/wallet/cash_checkin")
    AsyncCall<JsonObject> cashCheckin(@a_2 b0 body);

    @e_2("invite/v2/wechat_list_real")
    AsyncCall<JsonObject> getWechatInviteList();

    @l("quiz/revival_cards")
    AsyncCall<JsonObject> claimQuizRevivalCards(@a_2 b0 body);

    @e_2("ranking/daily")
    AsyncCall<JsonObject> getDailyRanking();

    @l("promoting")
    AsyncCall<JsonObject> promote(@a_2 b0 body);

    @l("quiz/begin")
    AsyncCall<JsonObject> beginQuiz();

    @l("game/dancing_coin")
    AsyncCall<JsonObject> claimDancingCoin(@a_2 b0 body);

    @e_2("v4/wallet/withdraw")
    AsyncCall<JsonObject> getWalletWithdrawV4();

    @l("golden_egg")
    AsyncCall<JsonObject> claimGoldenEgg(@a_2 b0 body);

    @e_2("daily_active_reward")
    AsyncCall<JsonObject> getDailyActiveReward();

    @e_2("v3/wallet/withdraws/prizes")
    AsyncCall<JsonObject> getWithdrawPrizes();

    @l("poem/challenge")
    AsyncCall<JsonObject> startPoemChallenge();

    @e_2("game_status")
    AsyncCall<JsonObject> getGameStatus();

    @e_2("koi/process")
    AsyncCall<JsonObject> getKoiProcessStatus();

    @e_2("newuser_welfare/process")
    AsyncCall<JsonObject> getNewUserWelfareProcess();

    @l("red_envelope/cash2coin")
    AsyncCall<JsonObject> convertRedEnvelopeCashToCoin();

    @l("red_envelope/check_initial")
    AsyncCall<JsonObject> checkRedEnvelopeInitial();

    /**
     * The path matches CoreApi.getWithdrawHistory; this copy returns untyped JSON.
     */
    @e_2("wallet/cash/history")
    AsyncCall<JsonObject> getCashHistory();

    /**
     * The path matches CoreApi.getUserProfile and getUserProfileJson; keep all three in step.
     */
    @e_2("user/profile")
    AsyncCall<JsonObject> getUserProfile();

    @l("game_tasks/{task_id}/reward")
    AsyncCall<JsonObject> claimGameTaskRewardById(@p("task_id") int taskId);

    /**
     * Paging is by query parameters; for example, numPerPage 20 and pageNum 2 send
     * num_per_page=20&page_num=2, and is_active carries the boolean as text.
     */
    @e_2("invite/v2/invitor_friends_list")
    AsyncCall<JsonObject> getInvitorFriendsList(@q("num_per_page") int numPerPage, @q("page_num") int pageNum, @q("is_active") boolean isActive);

    @l("tasks/{task_id}/process")
    AsyncCall<JsonObject> reportTaskProcessD(@p("task_id") int taskId, @a_2 b0 body);

    /**
     * This mirrors CoreApi.bindUser with the same method, headers and path, but returns raw JSON;
     * the body must be JSON to match the header.
     */
    @g_2(method = "POST", path = "user/bind", hasBody = true)
    @i({"Content-Type: application/json", "Accept: application/json"})
    AsyncCall<JsonObject> bindUserD(@a_2 b0 body);

    @e_2("activity/reward")
    AsyncCall<JsonObject> getActivityReward(@q("type") String type);

    @e_2("quiz/ranking")
    AsyncCall<JsonObject> getQuizRanking(@q("date") String date, @q("ranking_type") String rankingType);

    /**
     * The query key "is_reveive" is sent exactly as written; changing its spelling changes what
     * the server receives.
     */
    @e_2("quiz/rewards")
    AsyncCall<JsonObject> getQuizRewards(@q("end_date") String endDate, @q("is_reveive") boolean isReceive, @q("start_date") String startDate);

    @e_2("tasks")
    AsyncCall<JsonObject> getTasks();

    /**
     * cash_id picks which withdrawal option's requirements are returned.
     */
    @e_2("v4/wallet/requirements_status")
    AsyncCall<JsonObject> getWithdrawRequirementsStatus(@q("cash_id") int cashId);

    /**
     * The same "reward/double" path that CoreApi.doubleReward declares through g_2 with JSON
     * headers is declared here with l and no explicit headers.
     */
    @l("reward/double")
    AsyncCall<JsonObject> doubleRewardD(@a_2 b0 body);

    @e_2("activity")
    AsyncCall<JsonObject> getActivities(@q("type") String type);

    /**
     * The same path as CoreApi.getCheckInStatusAndReward, returning raw JSON instead of the bean.
     */
    @l("check_in/status_and_reward")
    AsyncCall<JsonObject> getCheckInStatusAndRewardD();

    @l("tasks/{task_id}/reward")
    AsyncCall<JsonObject> claimTaskRewardD(@p("task_id") int taskId);

    @l("game/v2/up_prop")
    AsyncCall<JsonObject> upgradeProp(@a_2 b0 body);

    @l("red_envelope/timer_receive")
    AsyncCall<JsonObject> receiveRedEnvelopeByTimer();

    @l("quiz")
    AsyncCall<JsonObject> submitQuiz(@a_2 b0 body);

    @l("newuser_welfare/reward")
    AsyncCall<JsonObject> claimNewUserWelfareReward();

    @l("golden_egg/incentive_reward")
    AsyncCall<JsonObject> claimGoldenEggIncentive(@a_2 b0 body);

    @e_2("quiz/info")
    AsyncCall<JsonObject> getQuizInfo();

    @l("daily_active_reward")
    AsyncCall<JsonObject> claimDailyActiveReward(@a_2 b0 body);

    @e_2("golden_egg")
    AsyncCall<JsonObject> getGoldenEgg();

    @l("storyline/reward")
    AsyncCall<JsonObject> claimStorylineReward(@a_2 b0 body);

    @e_2("cards/cards_info")
    AsyncCall<JsonObject> getCardsInfo();

    @l("red_envelope/receive_initial")
    AsyncCall<JsonObject> receiveRedEnvelopeInitial(@a_2 b0 body);

    @l("game/start")
    AsyncCall<JsonObject> startGame();

    @l("v2/check_in")
    AsyncCall<JsonObject> checkIn(@a_2 b0 body);

    @l("koi/receive")
    AsyncCall<JsonObject> receiveKoi();

    @l("game/guess_ad_reward")
    AsyncCall<JsonObject> claimGuessAdReward(@a_2 b0 body);

    @e_2("quiz/revival_friends")
    AsyncCall<JsonObject> getQuizRevivalFriends();

    @l("storyline/finish")
    AsyncCall<JsonObject> finishStoryline(@a_2 b0 body);

    @e_2("phone_lottery/info")
    AsyncCall<JsonObject> getPhoneLotteryInfo();

    @l("red_envelope/receive")
    AsyncCall<JsonObject> receiveRedEnvelope(@a_2 b0 body);

    @l("game/claim_redpacket")
    AsyncCall<JsonObject> claimGameRedPacket();

    /**
     * There are two prop-upgrade routes, this "game/up_prop" and upgradeProp's "game/v2/up_prop";
     * callers choose which version they hit.
     */
    @l("game/up_prop")
    AsyncCall<JsonObject> upgradeGameProp(@a_2 b0 body);

    @l("user/v2/new_user_reward")
    AsyncCall<JsonObject> claimNewUserReward();

    @l("red_envelope/cash")
    AsyncCall<JsonObject> cashRedEnvelope(@a_2 b0 body);

    @e_2("wallet/config")
    AsyncCall<JsonObject> getWalletConfig();

    @l("game/reset")
    AsyncCall<JsonObject> resetGame(@a_2 b0 body);

    @e_2("quiz/revival")
    AsyncCall<JsonObject> getQuizRevival();

    @l("quiz/revival")
    AsyncCall<JsonObject> reviveQuiz(@a_2 b0 body);

    @l("game/rewarded_hp")
    AsyncCall<JsonObject> claimRewardedHp();

    @l("report/user_guide")
    AsyncCall<JsonObject> reportUserGuide(@a_2 b0 body);

    @l("red_envelope/check_by_progress")
    AsyncCall<JsonObject> checkRedEnvelopeByProgress();

    @l("phone_lottery/exchange")
    AsyncCall<JsonObject> exchangePhoneLottery(@a_2 b0 body);

    @e_2("invite/v2/invitor_info")
    AsyncCall<JsonObject> getInvitorInfo();

    @l("red_envelope/check")
    AsyncCall<JsonObject> checkRedEnvelope(@a_2 b0 body);

    @e_2("newuser_welfare")
    AsyncCall<JsonObject> getNewUserWelfare();

    @l("game/claim_pet_reward")
    AsyncCall<JsonObject> claimPetReward(@a_2 b0 body);

    @l("game/v2/tree_rewarded")
    AsyncCall<JsonObject> claimTreeReward();

    @l("cards/exchange")
    AsyncCall<JsonObject> exchangeCards(@a_2 b0 body);

    @l("adventure/reward")
    AsyncCall<JsonObject> claimAdventureReward();

    @l("game/use_prop")
    AsyncCall<JsonObject> useProp(@a_2 b0 body);

    @e_2("koi/status")
    AsyncCall<JsonObject> getKoiStatus();

    /**
     * This is a duplicate of withdrawWalletV4, with the same annotation and path.
     */
    @l("v4/wallet/withdraw")
    AsyncCall<JsonObject> withdrawV4(@a_2 b0 body);

    @l("red_envelope/timer_check")
    AsyncCall<JsonObject> checkRedEnvelopeTimer();

    @l("quiz/end")
    AsyncCall<JsonObject> endQuiz(@a_2 b0 body);

    @e_2("storyline/status")
    AsyncCall<JsonObject> getStorylineStatus();

    @l("game/guess_end")
    AsyncCall<JsonObject> endGuess(@a_2 b0 body);

    @l("game/pet_rewards")
    AsyncCall<JsonObject> claimPetRewards();

    /**
     * The path matches CoreApi.reportInvitee; this copy returns untyped JSON.
     */
    @l("invite/v2/report/invitee")
    AsyncCall<JsonObject> reportInviteeV2(@a_2 b0 body);
}
