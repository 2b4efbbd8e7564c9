/*
 * Wraps the game service's HTTP endpoints in one-call methods. Each method turns its Java
 * arguments into the form the GameApi interface expects, builds the call through the Retrofit held
 * in services, and enqueues it, so the response goes to the caller's callback instead of being
 * returned. Calls with a payload build an org.json JSONObject, turn it into text and pass that to
 * JsonBodies.buildStoredJsonBody to get the RequestBody. Calls without a payload pass their
 * arguments straight to the interface method, or pass none. Within this class no method relies on
 * another having run first, and nothing is kept between calls except services.
 */
package app.game.api;

import com.google.gson.JsonObject;

import app.net.callable.Callback;

import okhttp3.RequestBody;

import retrofit2.Retrofit;

import net.rentarex.ApiClients;
import net.rentarex.JsonBodies;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameApi2 {
    /**
     * Built per GameApi2 instance by ApiClients.createDefaultRetrofit and read again on every
     * call. Replacing this public field therefore changes how later requests are made, while calls
     * already enqueued keep the proxy they were built from.
     */
    public Retrofit services = ApiClients.createDefaultRetrofit();

    // Holds the lazily created singleton.
    public static class Holder {
        /**
         * Created when the JVM first initializes Holder, normally on the first getInstance call.
         * Class initialization runs once, so every getInstance caller gets this same object.
         */
        public static final GameApi2 INSTANCE = new GameApi2();

        public static GameApi2 getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Public, so new GameApi2() gives an instance apart from the shared one, and each such
     * instance builds another Retrofit through its field initializer.
     */
    public GameApi2() {
    }

    /**
     * Goes through Holder, so the shared instance and its Retrofit are built only when first asked
     * for, not when GameApi2 itself is loaded.
     */
    public static GameApi2 getInstance() {
        return Holder.getInstance();
    }

    /**
     * Each argument-free method has this shape: a fresh GameApi proxy is made from services, the
     * interface call is built, and enqueue sends it in the background. The method returns at once,
     * and the result or failure reaches only callback.
     */
    public void getWithdrawPrizes(Callback<JsonObject> callback) {
        services.create(GameApi.class).getWithdrawPrizes().enqueue(callback);
    }

    public void getKoiProcessStatus(Callback<JsonObject> callback) {
        services.create(GameApi.class).getKoiProcessStatus().enqueue(callback);
    }

    public void receiveKoi(Callback<JsonObject> callback) {
        services.create(GameApi.class).receiveKoi().enqueue(callback);
    }

    public void getKoiStatus(Callback<JsonObject> callback) {
        services.create(GameApi.class).getKoiStatus().enqueue(callback);
    }

    public void getKoiWinners(Callback<JsonObject> callback) {
        services.create(GameApi.class).getKoiWinners().enqueue(callback);
    }

    public void exchangePhoneLottery(Callback<JsonObject> callback) {
        // new JSONObject().toString() is "{}", so this request always carries an empty JSON object
        // and takes nothing from the caller.
        RequestBody body = JsonBodies.buildStoredJsonBody(new JSONObject().toString());
        services.create(GameApi.class).exchangePhoneLottery(body).enqueue(callback);
    }

    public void claimNewUserReward(Callback<JsonObject> callback) {
        services.create(GameApi.class).claimNewUserReward().enqueue(callback);
    }

    public void getNewUserWelfare(Callback<JsonObject> callback) {
        services.create(GameApi.class).getNewUserWelfare().enqueue(callback);
    }

    public void claimNewUserWelfare(Callback<JsonObject> callback) {
        services.create(GameApi.class).claimNewUserWelfare().enqueue(callback);
    }

    public void getNewUserWelfareProcess(Callback<JsonObject> callback) {
        services.create(GameApi.class).getNewUserWelfareProcess().enqueue(callback);
    }

    public void claimNewUserWelfareReward(Callback<JsonObject> callback) {
        services.create(GameApi.class).claimNewUserWelfareReward().enqueue(callback);
    }

    public void getDailyActiveReward(Callback<JsonObject> callback) {
        services.create(GameApi.class).getDailyActiveReward().enqueue(callback);
    }

    public void getQuizInfo(Callback<JsonObject> callback) {
        services.create(GameApi.class).getQuizInfo().enqueue(callback);
    }

    public void getQuizRevivalFriends(Callback<JsonObject> callback) {
        services.create(GameApi.class).getQuizRevivalFriends().enqueue(callback);
    }

    public void getQuizRevival(Callback<JsonObject> callback) {
        services.create(GameApi.class).getQuizRevival().enqueue(callback);
    }

    public void beginQuiz(Callback<JsonObject> callback) {
        services.create(GameApi.class).beginQuiz().enqueue(callback);
    }

    public void convertRedEnvelopeCashToCoin(Callback<JsonObject> callback) {
        services.create(GameApi.class).convertRedEnvelopeCashToCoin().enqueue(callback);
    }

    public void receiveRedEnvelopeByTimer(Callback<JsonObject> callback) {
        services.create(GameApi.class).receiveRedEnvelopeByTimer().enqueue(callback);
    }

    public void claimRewardedHp(Callback<JsonObject> callback) {
        services.create(GameApi.class).claimRewardedHp().enqueue(callback);
    }

    public void startGame(Callback<JsonObject> callback) {
        services.create(GameApi.class).startGame().enqueue(callback);
    }

    public void startAdventureChallenge(Callback<JsonObject> callback) {
        services.create(GameApi.class).startAdventureChallenge().enqueue(callback);
    }

    public void startPoemChallenge(Callback<JsonObject> callback) {
        services.create(GameApi.class).startPoemChallenge().enqueue(callback);
    }

    public void getStorylineStatus(Callback<JsonObject> callback) {
        services.create(GameApi.class).getStorylineStatus().enqueue(callback);
    }

    public void claimTreeReward(Callback<JsonObject> callback) {
        services.create(GameApi.class).claimTreeReward().enqueue(callback);
    }

    public void upgradeGameProp(Callback<JsonObject> callback) {
        // Sends the same empty "{}" body as exchangePhoneLottery; no caller data goes in.
        RequestBody body = JsonBodies.buildStoredJsonBody(new JSONObject().toString());
        services.create(GameApi.class).upgradeGameProp(body).enqueue(callback);
    }

    public void getUserProfile(Callback<JsonObject> callback) {
        services.create(GameApi.class).getUserProfile().enqueue(callback);
    }

    public void cashRedEnvelope(float cash_value, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        // Every body-building method below uses this try/catch. If a put throws JSONException, the
        // trace is printed and nothing is reported to callback. The request is still sent with the
        // keys put before the failure.
        try {
            // cash_value is written as a JSON number. A NaN or infinite value makes put throw, so
            // the body sent is "{}".
            jsonObj.put("cash_value", cash_value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).cashRedEnvelope(body).enqueue(callback);
    }

    /**
     * Five keys go into the body in this order. If reward_value is NaN or infinite its put throws,
     * so the body keeps only event_id and reward_type, and both reward_event fields are left out.
     * A null eventId removes event_id rather than writing a JSON null.
     */
    public void doubleReward(int reward_type, double reward_value, String eventId, int reward_event_type, int reward_event_id, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("event_id", eventId);
            jsonObj.put("reward_type", reward_type);
            jsonObj.put("reward_value", reward_value);
            jsonObj.put("reward_event_type", reward_event_type);
            jsonObj.put("reward_event_id", reward_event_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).doubleReward(body).enqueue(callback);
    }

    /**
     * reward_value, like cash_value, fails its put when it is not finite, which leaves
     * game_progress alone in the body.
     */
    public void receiveRedEnvelopeByProgress(int game_progress, float reward_value, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("game_progress", game_progress);
            jsonObj.put("reward_value", reward_value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).receiveRedEnvelopeByProgress(body).enqueue(callback);
    }

    /**
     * All five ints go in under their own names. An int put with a non-null key does not throw, so
     * this body always has all five keys.
     */
    public void withdrawV4(int currency_type, int cash_id, int event_type, int prize_num_cfg_index, int prize_mode, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("currency_type", currency_type);
            jsonObj.put("cash_id", cash_id);
            jsonObj.put("event_type", event_type);
            jsonObj.put("prize_num_cfg_index", prize_num_cfg_index);
            jsonObj.put("prize_mode", prize_mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).withdrawV4(body).enqueue(callback);
    }

    /**
     * Sends only the first three fields of withdrawV4; prize_num_cfg_index and prize_mode are not
     * part of this body.
     */
    public void withdrawWalletV4(int currency_type, int cash_id, int event_type, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("currency_type", currency_type);
            jsonObj.put("cash_id", cash_id);
            jsonObj.put("event_type", event_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).withdrawWalletV4(body).enqueue(callback);
    }

    /**
     * limit, page and isActive go to the interface as separate arguments, not as a JSON body.
     * GameApi decides how they are placed in the request.
     */
    public void getInvitorFriendsList(int limit, int page, boolean isActive, Callback<JsonObject> callback) {
        services.create(GameApi.class).getInvitorFriendsList(limit, page, isActive).enqueue(callback);
    }

    /**
     * Sends game_progress alone; receiveRedEnvelope sends the same key plus event_id.
     */
    public void checkRedEnvelope(int game_progress, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("game_progress", game_progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).checkRedEnvelope(body).enqueue(callback);
    }

    /**
     * A null eventId drops the event_id key, so the request then carries game_progress only.
     */
    public void receiveRedEnvelope(int game_progress, String eventId, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("game_progress", game_progress);
            jsonObj.put("event_id", eventId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).receiveRedEnvelope(body).enqueue(callback);
    }

    public void checkRedEnvelopeInitial(Callback<JsonObject> callback) {
        services.create(GameApi.class).checkRedEnvelopeInitial().enqueue(callback);
    }

    /**
     * The body has story_id and step, the same shape claimStorylineReward sends to its own
     * endpoint. For example, step 2 with any non-null story_id gives both keys with those values.
     */
    public void finishStoryline(String story_id, int step, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("story_id", story_id);
            jsonObj.put("step", step);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).finishStoryline(body).enqueue(callback);
    }

    /**
     * type is the only data sent. A null type is passed to the interface as it is.
     */
    public void getActivities(String type, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        // The built body is not used; only the type goes into the request.
        JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).getActivities(type).enqueue(callback);
    }

    /**
     * rewardId is stored under the key receive, not a reward_id key, so the field appears in the
     * request by that name.
     */
    public void claimDancingCoin(String rewardId, String eventId, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("receive", rewardId);
            jsonObj.put("event_id", eventId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).claimDancingCoin(body).enqueue(callback);
    }

    /**
     * timeout is written as a JSON boolean next to the two strings. A null answer removes the
     * answer key instead of sending null.
     */
    public void endQuiz(String quiz_id, String answer, boolean timeout, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("quiz_id", quiz_id);
            jsonObj.put("answer", answer);
            jsonObj.put("timeout", timeout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).endQuiz(body).enqueue(callback);
    }

    /**
     * endDate and startDate are both Strings and are passed end first. Swapping them at a call
     * site still compiles but sends the dates reversed.
     */
    public void getQuizRewards(String endDate, boolean isReceive, String startDate, Callback<JsonObject> callback) {
        services.create(GameApi.class).getQuizRewards(endDate, isReceive, startDate).enqueue(callback);
    }

    /**
     * is_video is sent as a JSON true or false under the key video.
     */
    public void claimGoldenEgg(boolean is_video, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("video", is_video);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).claimGoldenEgg(body).enqueue(callback);
    }

    /**
     * card_collection_id is the only field, and as an int it cannot make put fail.
     */
    public void setAdventureExchangeStatus(int card_collection_id, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("card_collection_id", card_collection_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).setAdventureExchangeStatus(body).enqueue(callback);
    }

    public void checkRedEnvelopeByProgress(Callback<JsonObject> callback) {
        services.create(GameApi.class).checkRedEnvelopeByProgress().enqueue(callback);
    }

    /**
     * Sends the same story_id and step body as finishStoryline, through the claimStorylineReward
     * interface call.
     */
    public void claimStorylineReward(String story_id, int step, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("story_id", story_id);
            jsonObj.put("step", step);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).claimStorylineReward(body).enqueue(callback);
    }

    /**
     * type is the only data sent. The JSON body built below is discarded.
     */
    public void getActivityReward(String type, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        // The built body is not used; only the type goes into the request.
        JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).getActivityReward(type).enqueue(callback);
    }

    /**
     * type and quiz_id are both Strings. Passing them in the wrong order compiles and puts each
     * value under the other's key.
     */
    public void reviveQuiz(String type, String quiz_id, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", type);
            jsonObj.put("quiz_id", quiz_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).reviveQuiz(body).enqueue(callback);
    }

    /**
     * is_incentive is written under the key incentive.
     */
    public void claimDailyActiveReward(boolean is_incentive, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("incentive", is_incentive);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).claimDailyActiveReward(body).enqueue(callback);
    }

    /**
     * This sends the same body shape as endGuess, but to endGame rather than
     * endGuess.
     */
    public void endGame(int passed_checkpoint, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("passed_checkpoint", passed_checkpoint);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).endGame(body).enqueue(callback);
    }

    public void checkRedEnvelopeTimer(Callback<JsonObject> callback) {
        services.create(GameApi.class).checkRedEnvelopeTimer().enqueue(callback);
    }

    /**
     * Only a null type can leave a key out here; the int level is always written.
     */
    public void useProp(String type, int level, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", type);
            jsonObj.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).useProp(body).enqueue(callback);
    }

    /**
     * event_id is the only key. claimGoldenEggIncentive and receiveRedEnvelopeInitial build this
     * same one-key body for their own interface calls.
     */
    public void claimGuessAdReward(String event_id, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("event_id", event_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).claimGuessAdReward(body).enqueue(callback);
    }

    /**
     * This builds the same body as setAdventureExchangeStatus, but sends it to exchangeCards instead of
     * setAdventureExchangeStatus.
     */
    public void exchangeCards(int card_collection_id, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("card_collection_id", card_collection_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).exchangeCards(body).enqueue(callback);
    }

    public void claimGameRedPacket(Callback<JsonObject> callback) {
        services.create(GameApi.class).claimGameRedPacket().enqueue(callback);
    }

    /**
     * reward_id is the only key, so a null reward_id sends "{}".
     */
    public void claimPetReward(String reward_id, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("reward_id", reward_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).claimPetReward(body).enqueue(callback);
    }

    /**
     * taskId is passed to the interface as a plain int, not in a body.
     */
    public void claimTaskReward(int taskId, Callback<JsonObject> callback) {
        services.create(GameApi.class).claimTaskReward(taskId).enqueue(callback);
    }

    public void claimSentInviteReward(Callback<JsonObject> callback) {
        services.create(GameApi.class).claimSentInviteReward().enqueue(callback);
    }

    /**
     * The invite code is sent as given under from_invite_code, with no trimming and no check for
     * empty text.
     */
    public void reportInviteeV2(String from_invite_code, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("from_invite_code", from_invite_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).reportInviteeV2(body).enqueue(callback);
    }

    /**
     * The taskId value is handed over as the only argument. No body is built.
     */
    public void claimGameTaskRewardById(int taskId, Callback<JsonObject> callback) {
        services.create(GameApi.class).claimGameTaskRewardById(taskId).enqueue(callback);
    }

    public void deleteAdventure(Callback<JsonObject> callback) {
        services.create(GameApi.class).deleteAdventure().enqueue(callback);
    }

    /**
     * data becomes the whole body with no wrapping. String.toString returns the same string, so
     * the payload is unchanged, but a null data throws NullPointerException here before
     * buildStoredJsonBody is reached.
     */
    public void resetGame(String data, Callback<JsonObject> callback) {
        RequestBody body = JsonBodies.buildStoredJsonBody(data.toString());
        services.create(GameApi.class).resetGame(body).enqueue(callback);
    }

    /**
     * id is the only key, and as an int it always makes it into the body.
     */
    public void claimPhoneLotteryTaskReward(int id, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).claimPhoneLotteryTaskReward(body).enqueue(callback);
    }

    public void resetAdventure(Callback<JsonObject> callback) {
        services.create(GameApi.class).resetAdventure().enqueue(callback);
    }

    /**
     * bundle_id is the only key; a null bundle_id sends "{}".
     */
    public void promote(String bundle_id, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("bundle_id", bundle_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).promote(body).enqueue(callback);
    }

    /**
     * cashId is passed as the interface argument, not in a body.
     */
    public void getWithdrawRequirementsStatus(int cashId, Callback<JsonObject> callback) {
        services.create(GameApi.class).getWithdrawRequirementsStatus(cashId).enqueue(callback);
    }

    public void claimAdventureReward(Callback<JsonObject> callback) {
        services.create(GameApi.class).claimAdventureReward().enqueue(callback);
    }

    public void claimGoldenEggIncentive(String event_id, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("event_id", event_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).claimGoldenEggIncentive(body).enqueue(callback);
    }

    /**
     * check_in_type is an int, so the body always holds exactly that one key.
     */
    public void checkIn(int check_in_type, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("check_in_type", check_in_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).checkIn(body).enqueue(callback);
    }

    public void claimPoemReward(Callback<JsonObject> callback) {
        services.create(GameApi.class).claimPoemReward().enqueue(callback);
    }

    /**
     * The second interface argument is fixed to the string coin. Callers choose only the date and
     * cannot ask for another kind of ranking through this method.
     */
    public void getQuizRanking(String date, Callback<JsonObject> callback) {
        services.create(GameApi.class).getQuizRanking(date, "coin").enqueue(callback);
    }

    /**
     * Builds the same passed_checkpoint body as endGame; this method is the one that reaches the
     * endGuess interface call.
     */
    public void endGuess(int passed_checkpoint, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("passed_checkpoint", passed_checkpoint);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).endGuess(body).enqueue(callback);
    }

    public void getCardsInfo(Callback<JsonObject> callback) {
        services.create(GameApi.class).getCardsInfo().enqueue(callback);
    }

    /**
     * type is sent as the only field; a null type sends "{}".
     */
    public void claimQuizRevivalCards(String type, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).claimQuizRevivalCards(body).enqueue(callback);
    }

    /**
     * The date argument is sent under the key reward_date.
     */
    public void updateQuizRewards(String date, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("reward_date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).updateQuizRewards(body).enqueue(callback);
    }

    public void getCheckInStatusAndReward(Callback<JsonObject> callback) {
        services.create(GameApi.class).getCheckInStatusAndReward().enqueue(callback);
    }

    /**
     * prize_id is the only key, always present since it is an int.
     */
    public void updateWithdrawPrizes(int prize_id, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("prize_id", prize_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).updateWithdrawPrizes(body).enqueue(callback);
    }

    /**
     * Calls the same getDailyRanking interface method as getDailyRanking below, so both wrapper
     * methods send the same request.
     */
    public void fetchDailyRanking(Callback<JsonObject> callback) {
        services.create(GameApi.class).getDailyRanking().enqueue(callback);
    }

    /**
     * diff is sent under the key difficulty.
     */
    public void submitQuiz(int diff, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("difficulty", diff);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).submitQuiz(body).enqueue(callback);
    }

    /**
     * Sends quiz_id alone. endQuiz and reviveQuiz send the same key along with more fields.
     */
    public void startQuiz(String quiz_id, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("quiz_id", quiz_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).startQuiz(body).enqueue(callback);
    }

    /**
     * taskId goes only into the interface call. The body always asks for exactly one added time,
     * whatever taskId is.
     */
    public void reportTaskProcess(int taskId, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("add_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).reportTaskProcess(taskId, body).enqueue(callback);
    }

    public void getInvitorFriendsInfo(Callback<JsonObject> callback) {
        services.create(GameApi.class).getInvitorFriendsInfo().enqueue(callback);
    }

    public void receiveRedEnvelopeInitial(String event_id, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("event_id", event_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).receiveRedEnvelopeInitial(body).enqueue(callback);
    }

    /**
     * Sends cash_id on its own, while withdrawV4 and withdrawWalletV4 send it together with other
     * fields.
     */
    public void cashCheckin(int cash_id, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cash_id", cash_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).cashCheckin(body).enqueue(callback);
    }

    public void getInvitorInfo(Callback<JsonObject> callback) {
        services.create(GameApi.class).getInvitorInfo().enqueue(callback);
    }

    /**
     * guide_type is sent as given; a null value leaves the body as "{}".
     */
    public void reportUserGuide(String guide_type, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("guide_type", guide_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).reportUserGuide(body).enqueue(callback);
    }

    /**
     * lottery_type is always the constant 1, so the body never depends on the caller, who supplies
     * only the callback.
     */
    public void claimPhoneLotteryReward(Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("lottery_type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).claimPhoneLotteryReward(body).enqueue(callback);
    }

    /**
     * data is used as the whole body, not wrapped in a JSON object, so the caller supplies
     * the full payload.
     */
    public void upgradeProp(String data, Callback<JsonObject> callback) {
        RequestBody body = JsonBodies.buildStoredJsonBody(data);
        services.create(GameApi.class).upgradeProp(body).enqueue(callback);
    }

    /**
     * Builds a nested body, with bind_type set to the constant 1 and bind_info holding
     * wechat_code. For example, code "abc" gives
     * {"bind_type":1,"bind_info":{"wechat_code":"abc"}}, apart from key order. A null wechat_code
     * still sends bind_info, as an empty object.
     */
    public void bindUser(String wechat_code, Callback<JsonObject> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("bind_type", 1);
            JSONObject bind_info = new JSONObject();
            bind_info.put("wechat_code", wechat_code);
            jsonObj.put("bind_info", bind_info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = JsonBodies.buildStoredJsonBody(jsonObj.toString());
        services.create(GameApi.class).bindUser(body).enqueue(callback);
    }

    public void claimPetRewards(Callback<JsonObject> callback) {
        services.create(GameApi.class).claimPetRewards().enqueue(callback);
    }

    public void getPhoneLotteryInfo(Callback<JsonObject> callback) {
        services.create(GameApi.class).getPhoneLotteryInfo().enqueue(callback);
    }

    /**
     * Same interface call as fetchDailyRanking; either wrapper can be used.
     */
    public void getDailyRanking(Callback<JsonObject> callback) {
        services.create(GameApi.class).getDailyRanking().enqueue(callback);
    }

    public void getCheckIn(Callback<JsonObject> callback) {
        services.create(GameApi.class).getCheckIn().enqueue(callback);
    }

    public void getTasks(Callback<JsonObject> callback) {
        services.create(GameApi.class).getTasks().enqueue(callback);
    }

    public void getWalletConfig(Callback<JsonObject> callback) {
        services.create(GameApi.class).getWalletConfig().enqueue(callback);
    }

    public void getWalletHistoryRecords(Callback<JsonObject> callback) {
        services.create(GameApi.class).getWalletHistoryRecords().enqueue(callback);
    }

    public void getWalletWithdrawV4(Callback<JsonObject> callback) {
        services.create(GameApi.class).getWalletWithdrawV4().enqueue(callback);
    }

    public void getWechatInviteList(Callback<JsonObject> callback) {
        services.create(GameApi.class).getWechatInviteList().enqueue(callback);
    }

    public void getCashHistory(Callback<JsonObject> callback) {
        services.create(GameApi.class).getCashHistory().enqueue(callback);
    }

    public void getGoldenEgg(Callback<JsonObject> callback) {
        services.create(GameApi.class).getGoldenEgg().enqueue(callback);
    }

    /**
     * Like the other argument-free getters, this returns before any response exists, so the status
     * can only be read inside callback.
     */
    public void getGameStatus(Callback<JsonObject> callback) {
        services.create(GameApi.class).getGameStatus().enqueue(callback);
    }
}
