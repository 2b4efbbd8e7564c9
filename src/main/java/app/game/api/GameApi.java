/*
 * Declares the game-feature endpoints, covering quizzes, adventures, red envelopes, lotteries,
 * check-in, cards, storyline, invitations and wallet withdrawals, as Retrofit methods that each
 * return AsyncCall of an untyped Gson JsonObject, so every caller reads fields from the reply tree
 * itself. Several paths carry two methods that differ by HTTP verb, often a GET beside a POST or
 * PUT, and adventure/reset takes both POST and DELETE; a few methods repeat CoreApi paths with raw
 * JSON in place of a bean. Path, query and body values are filled in on each call, and the
 * interface holds no state between requests.
 */
package app.game.api;

import com.google.gson.JsonObject;

import app.net.callable.AsyncCall;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GameApi {

    /**
     * Like every POST here without a body parameter, this goes out with an empty request body,
     * which Retrofit supplies for methods that require one.
     */
    @POST("poem/reward")
    AsyncCall<JsonObject> claimPoemReward();

    /**
     * The "quiz/rewards" path is declared twice, here with PUT and a body, and again in
     * getQuizRewards with GET and query parameters; these are two request kinds on one path.
     */
    @PUT("quiz/rewards")
    AsyncCall<JsonObject> updateQuizRewards(@Body RequestBody body);

    @GET("invite/v2/invitor_friends_info")
    AsyncCall<JsonObject> getInvitorFriendsInfo();

    @POST("phone_lottery/reward")
    AsyncCall<JsonObject> claimPhoneLotteryReward(@Body RequestBody body);

    @POST("adventure/challenge")
    AsyncCall<JsonObject> startAdventureChallenge();

    @POST("quiz/start")
    AsyncCall<JsonObject> startQuiz(@Body RequestBody body);

    @GET("koi/winners")
    AsyncCall<JsonObject> getKoiWinners();

    @POST("adventure/set_exchange_status")
    AsyncCall<JsonObject> setAdventureExchangeStatus(@Body RequestBody body);

    @POST("newuser_welfare")
    AsyncCall<JsonObject> claimNewUserWelfare();

    @POST("red_envelope/receive_by_progress")
    AsyncCall<JsonObject> receiveRedEnvelopeByProgress(@Body RequestBody body);

    /**
     * Shares v2/check_in with checkIn: this one is a GET with no parameters, that one a POST
     * carrying the caller's body.
     */
    @GET("v2/check_in")
    AsyncCall<JsonObject> getCheckIn();

    /**
     * withdrawWalletV4 and withdrawV4 both POST a body to v4/wallet/withdraw and so build
     * identical requests; getWalletWithdrawV4 uses GET on the same path.
     */
    @POST("v4/wallet/withdraw")
    AsyncCall<JsonObject> withdrawWalletV4(@Body RequestBody body);

    /**
     * POST and DELETE both target adventure/reset; this POST carries an empty body, while
     * deleteAdventure sends a DELETE with no body.
     */
    @POST("adventure/reset")
    AsyncCall<JsonObject> resetAdventure();

    @POST("phone_lottery/task_reward")
    AsyncCall<JsonObject> claimPhoneLotteryTaskReward(@Body RequestBody body);

    @POST("invite/claim_sent_reward")
    AsyncCall<JsonObject> claimSentInviteReward();

    @POST("game/end2")
    AsyncCall<JsonObject> endGame(@Body RequestBody body);

    @DELETE("adventure/reset")
    AsyncCall<JsonObject> deleteAdventure();

    /**
     * Pairs with getWithdrawPrizes on one path, this one a PUT with the caller's body and that one
     * a bare GET.
     */
    @PUT("v3/wallet/withdraws/prizes")
    AsyncCall<JsonObject> updateWithdrawPrizes(@Body RequestBody body);

    /**
     * Same GET as CoreApi.getWalletHistory, with the reply kept as raw JSON instead of
     * WalletHistoryBean; getCashHistory and getUserProfile below mirror CoreApi the same way.
     */
    @GET("wallet/history")
    AsyncCall<JsonObject> getWalletHistoryRecords();

    @POST("v4/wallet/cash_checkin")
    AsyncCall<JsonObject> cashCheckin(@Body RequestBody body);

    @GET("invite/v2/wechat_list_real")
    AsyncCall<JsonObject> getWechatInviteList();

    @POST("quiz/revival_cards")
    AsyncCall<JsonObject> claimQuizRevivalCards(@Body RequestBody body);

    @GET("ranking/daily")
    AsyncCall<JsonObject> getDailyRanking();

    @POST("promoting")
    AsyncCall<JsonObject> promote(@Body RequestBody body);

    @POST("quiz/begin")
    AsyncCall<JsonObject> beginQuiz();

    @POST("game/dancing_coin")
    AsyncCall<JsonObject> claimDancingCoin(@Body RequestBody body);

    @GET("v4/wallet/withdraw")
    AsyncCall<JsonObject> getWalletWithdrawV4();

    @POST("golden_egg")
    AsyncCall<JsonObject> claimGoldenEgg(@Body RequestBody body);

    @GET("daily_active_reward")
    AsyncCall<JsonObject> getDailyActiveReward();

    @GET("v3/wallet/withdraws/prizes")
    AsyncCall<JsonObject> getWithdrawPrizes();

    @POST("poem/challenge")
    AsyncCall<JsonObject> startPoemChallenge();

    @GET("game_status")
    AsyncCall<JsonObject> getGameStatus();

    @GET("koi/process")
    AsyncCall<JsonObject> getKoiProcessStatus();

    @GET("newuser_welfare/process")
    AsyncCall<JsonObject> getNewUserWelfareProcess();

    @POST("red_envelope/cash2coin")
    AsyncCall<JsonObject> convertRedEnvelopeCashToCoin();

    @POST("red_envelope/check_initial")
    AsyncCall<JsonObject> checkRedEnvelopeInitial();

    @GET("wallet/cash/history")
    AsyncCall<JsonObject> getCashHistory();

    @GET("user/profile")
    AsyncCall<JsonObject> getUserProfile();

    @POST("game_tasks/{task_id}/reward")
    AsyncCall<JsonObject> claimGameTaskRewardById(@Path("task_id") int taskId);

    /**
     * Query values follow parameter order and the boolean is written as true or false, so 20 per
     * page, page 2, active only requests
     * invite/v2/invitor_friends_list?num_per_page=20&page_num=2&is_active=true.
     */
    @GET("invite/v2/invitor_friends_list")
    AsyncCall<JsonObject> getInvitorFriendsList(@Query("num_per_page") int numPerPage, @Query("page_num") int pageNum, @Query("is_active") boolean isActive);

    @POST("tasks/{task_id}/process")
    AsyncCall<JsonObject> reportTaskProcess(@Path("task_id") int taskId, @Body RequestBody body);

    /**
     * Matches CoreApi.bindUser in path, method and headers, so the fixed Content-Type overrides
     * the media type of the passed body; only the reply is left as JsonObject.
     */
    @HTTP(method = "POST", path = "user/bind", hasBody = true)
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    AsyncCall<JsonObject> bindUser(@Body RequestBody body);

    /**
     * Retrofit URL-encodes the type string, and a null type drops the parameter, leaving a bare
     * activity/reward request.
     */
    @GET("activity/reward")
    AsyncCall<JsonObject> getActivityReward(@Query("type") String type);

    @GET("quiz/ranking")
    AsyncCall<JsonObject> getQuizRanking(@Query("date") String date, @Query("ranking_type") String rankingType);

    /**
     * Keys are sent exactly as annotated and in this order, so a call with isReceive false puts
     * is_reveive=false between the end_date and start_date values; a null date string drops that
     * key.
     */
    @GET("quiz/rewards")
    AsyncCall<JsonObject> getQuizRewards(@Query("end_date") String endDate, @Query("is_reveive") boolean isReceive, @Query("start_date") String startDate);

    @GET("tasks")
    AsyncCall<JsonObject> getTasks();

    /**
     * cashId fills the cash_id query key, so 3 requests v4/wallet/requirements_status?cash_id=3.
     */
    @GET("v4/wallet/requirements_status")
    AsyncCall<JsonObject> getWithdrawRequirementsStatus(@Query("cash_id") int cashId);

    /**
     * The same "reward/double" path that CoreApi.doubleReward declares through HTTP with JSON
     * headers is declared here with POST and no explicit headers.
     */
    @POST("reward/double")
    AsyncCall<JsonObject> doubleReward(@Body RequestBody body);

    /**
     * getActivities and getActivityReward take the same type key on different paths, activity and
     * activity/reward.
     */
    @GET("activity")
    AsyncCall<JsonObject> getActivities(@Query("type") String type);

    /**
     * Named as a read but sent as a POST with an empty body, matching
     * CoreApi.getCheckInStatusAndReward with the reply left untyped.
     */
    @POST("check_in/status_and_reward")
    AsyncCall<JsonObject> getCheckInStatusAndReward();

    @POST("tasks/{task_id}/reward")
    AsyncCall<JsonObject> claimTaskReward(@Path("task_id") int taskId);

    /**
     * game/v2/up_prop here and game/up_prop in upgradeGameProp are separate paths, each posting
     * the caller's body.
     */
    @POST("game/v2/up_prop")
    AsyncCall<JsonObject> upgradeProp(@Body RequestBody body);

    @POST("red_envelope/timer_receive")
    AsyncCall<JsonObject> receiveRedEnvelopeByTimer();

    @POST("quiz")
    AsyncCall<JsonObject> submitQuiz(@Body RequestBody body);

    @POST("newuser_welfare/reward")
    AsyncCall<JsonObject> claimNewUserWelfareReward();

    @POST("golden_egg/incentive_reward")
    AsyncCall<JsonObject> claimGoldenEggIncentive(@Body RequestBody body);

    @GET("quiz/info")
    AsyncCall<JsonObject> getQuizInfo();

    @POST("daily_active_reward")
    AsyncCall<JsonObject> claimDailyActiveReward(@Body RequestBody body);

    /**
     * golden_egg is read with GET here and posted with a body in claimGoldenEgg;
     * daily_active_reward and quiz/revival follow the same GET and POST pairing.
     */
    @GET("golden_egg")
    AsyncCall<JsonObject> getGoldenEgg();

    @POST("storyline/reward")
    AsyncCall<JsonObject> claimStorylineReward(@Body RequestBody body);

    @GET("cards/cards_info")
    AsyncCall<JsonObject> getCardsInfo();

    @POST("red_envelope/receive_initial")
    AsyncCall<JsonObject> receiveRedEnvelopeInitial(@Body RequestBody body);

    @POST("game/start")
    AsyncCall<JsonObject> startGame();

    @POST("v2/check_in")
    AsyncCall<JsonObject> checkIn(@Body RequestBody body);

    @POST("koi/receive")
    AsyncCall<JsonObject> receiveKoi();

    @POST("game/guess_ad_reward")
    AsyncCall<JsonObject> claimGuessAdReward(@Body RequestBody body);

    @GET("quiz/revival_friends")
    AsyncCall<JsonObject> getQuizRevivalFriends();

    @POST("storyline/finish")
    AsyncCall<JsonObject> finishStoryline(@Body RequestBody body);

    @GET("phone_lottery/info")
    AsyncCall<JsonObject> getPhoneLotteryInfo();

    @POST("red_envelope/receive")
    AsyncCall<JsonObject> receiveRedEnvelope(@Body RequestBody body);

    @POST("game/claim_redpacket")
    AsyncCall<JsonObject> claimGameRedPacket();

    @POST("game/up_prop")
    AsyncCall<JsonObject> upgradeGameProp(@Body RequestBody body);

    @POST("user/v2/new_user_reward")
    AsyncCall<JsonObject> claimNewUserReward();

    @POST("red_envelope/cash")
    AsyncCall<JsonObject> cashRedEnvelope(@Body RequestBody body);

    @GET("wallet/config")
    AsyncCall<JsonObject> getWalletConfig();

    @POST("game/reset")
    AsyncCall<JsonObject> resetGame(@Body RequestBody body);

    @GET("quiz/revival")
    AsyncCall<JsonObject> getQuizRevival();

    @POST("quiz/revival")
    AsyncCall<JsonObject> reviveQuiz(@Body RequestBody body);

    @POST("game/rewarded_hp")
    AsyncCall<JsonObject> claimRewardedHp();

    @POST("report/user_guide")
    AsyncCall<JsonObject> reportUserGuide(@Body RequestBody body);

    @POST("red_envelope/check_by_progress")
    AsyncCall<JsonObject> checkRedEnvelopeByProgress();

    @POST("phone_lottery/exchange")
    AsyncCall<JsonObject> exchangePhoneLottery(@Body RequestBody body);

    @GET("invite/v2/invitor_info")
    AsyncCall<JsonObject> getInvitorInfo();

    @POST("red_envelope/check")
    AsyncCall<JsonObject> checkRedEnvelope(@Body RequestBody body);

    @GET("newuser_welfare")
    AsyncCall<JsonObject> getNewUserWelfare();

    @POST("game/claim_pet_reward")
    AsyncCall<JsonObject> claimPetReward(@Body RequestBody body);

    @POST("game/v2/tree_rewarded")
    AsyncCall<JsonObject> claimTreeReward();

    @POST("cards/exchange")
    AsyncCall<JsonObject> exchangeCards(@Body RequestBody body);

    @POST("adventure/reward")
    AsyncCall<JsonObject> claimAdventureReward();

    @POST("game/use_prop")
    AsyncCall<JsonObject> useProp(@Body RequestBody body);

    /**
     * koi has three paths: status and process are read with GET, and receiveKoi posts to receive
     * with an empty body.
     */
    @GET("koi/status")
    AsyncCall<JsonObject> getKoiStatus();

    @POST("v4/wallet/withdraw")
    AsyncCall<JsonObject> withdrawV4(@Body RequestBody body);

    @POST("red_envelope/timer_check")
    AsyncCall<JsonObject> checkRedEnvelopeTimer();

    @POST("quiz/end")
    AsyncCall<JsonObject> endQuiz(@Body RequestBody body);

    @GET("storyline/status")
    AsyncCall<JsonObject> getStorylineStatus();

    @POST("game/guess_end")
    AsyncCall<JsonObject> endGuess(@Body RequestBody body);

    @POST("game/pet_rewards")
    AsyncCall<JsonObject> claimPetRewards();

    /**
     * Posts to the path of CoreApi.reportInvitee, returning the reply as JsonObject rather than
     * InviteRewardV2Bean.
     */
    @POST("invite/v2/report/invitee")
    AsyncCall<JsonObject> reportInviteeV2(@Body RequestBody body);
}
