/*
 * Bridges the Unity game layer and the server API. Most public methods start one GameApi2 request
 * and later hand its outcome to Unity by calling UnityPlayer.UnitySendMessage on the
 * "NativeCallback" object. The method name pairs the feature with Success or a Fail/Failure
 * suffix, and the argument is the raw JSON or the error text. The singleton's mUnityPlayer field
 * is the delivery gate: before setUnityPlayer and after releaseUnityPlayer, replies are dropped,
 * and so are most of the cache writes that some handlers make into static NormeTecApplication
 * fields (hp, coins, red-packet total, koi and phone-piece progress); the game-status and
 * user-profile caches are updated regardless. Start-type methods record push engagement before
 * sending their request, and a few methods only push a native event to Unity without any request.
 */
package com.cyvovia.normetec.unity.support;

import app.util.AppPreferences;
import ad.strategy.InterstitialAdManager;
import app.normetec.config.ConfigManager;
import app.game.api.GameApi2;
import app.net.callable.Callback;
import app.push.PushManager;
import app.roas.RoasRewardTracker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tormerio.app.framework.HSApplication;
import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.common.http.api.bean.GameStatusBean;
import com.cyvovia.normetec.common.http.api.bean.PigStatusBean;
import com.cyvovia.normetec.common.http.api.bean.UserProfileBean;
import com.unity3d.player.UnityPlayer;

import okhttp3.ResponseBody;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 用于实现http请求的接口
 */
public class UnityHttpSupport {

    /**
     * Single shared instance. Because mUnityPlayer lives on this object, whichever code calls
     * setUnityPlayer or releaseUnityPlayer switches Unity delivery on or off for every caller of
     * the bridge at once.
     */
    public static final UnityHttpSupport instance = new UnityHttpSupport();

    /**
     * Only ever compared with null in this class. UnitySendMessage is a static Unity call, so the
     * stored player is never invoked here; a non-null value just signals that a Unity player is
     * registered and should receive replies.
     */
    public UnityPlayer mUnityPlayer;

    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    /**
     * Must be called before any reply can reach Unity. Replies that arrive while the field is
     * still null are discarded by the per-callback null checks rather than queued, so they are not
     * replayed later.
     */
    public void setUnityPlayer(UnityPlayer unityPlayer) {
        mUnityPlayer = unityPlayer;
    }

    /**
     * Requests already in flight still complete afterwards. Their messages to Unity are skipped,
     * and so are the cache writes nested behind the same null check, such as hp in startGame or
     * redPacketCoins in rewardRedEnvelop.
     */
    public void releaseUnityPlayer() {
        mUnityPlayer = null;
    }

    /**
     * Marks a phone-piece reward. getLuckyReward and getLuckyTaskReward add the reward_value of
     * rewards with this reward_type to NormeTecApplication.phoneCrumbProgress; rewards of any
     * other type leave that progress unchanged.
     */
    public final int PHONE_PIECE_REWARD_TYPE = 5;

    // ------------------------------------------------------------------------------------
    //                                      http request
    // ------------------------------------------------------------------------------------
    public void weChatLoginResult(String weChatCode) {
        // Pushes a WeChat login code obtained outside this class straight to Unity's
        // WeChatLoginResult, without any server request.
        String msg = String.format("weChatLoginResult weChatCode=[%s]", weChatCode);
        if (mUnityPlayer != null) {
            // A null code is replaced before sending, so Unity receives a string argument rather
            // than null.
            if (weChatCode == null) {
                weChatCode = "";
            }

            UnityPlayer.UnitySendMessage("NativeCallback", "WeChatLoginResult", weChatCode);
        }
    }

    /**
     * Requests check-in status and reward through getCheckInStatusAndReward. The success method
     * name GameStatusMessageSuccess is the same one sendOutGameStatusMessageSuccess uses, so both
     * paths arrive at one Unity handler.
     */
    public void getUserStatus() {
        GameApi2.getInstance().getCheckInStatusAndReward(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GameStatusMessageFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GameStatusMessageSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Issues the same getCheckInStatusAndReward request as getUserStatus. Only the Unity method
     * names differ (ReportTaskCheckInSuccess / ReportTaskCheckInFailure), so which Unity handler
     * fires tells the two calls apart. The sign-in request GameApi2.checkIn is reached through
     * getSignTenReward, not through this method.
     */
    public void checkIn() {
        GameApi2.getInstance().getCheckInStatusAndReward(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ReportTaskCheckInFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ReportTaskCheckInSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Caches a parsed profile on the application object and persists the user id under
     * pref_user_id. A null bean, or one whose data is null, returns early, so an empty or failed
     * profile never replaces the cached one. The cast requires HSApplication.instance to be a
     * NormeTecApplication; any other type would throw ClassCastException.
     */
    private void updateUserInfo(UserProfileBean bean) {
        if (bean == null || bean.getData() == null) {
            return;
        }

        ((NormeTecApplication) HSApplication.instance).setUserProfile(bean);
        // The id is read after setUserProfile has run, so whatever value
        // NormeTecApplication.userId holds after that call is what gets written to preferences.
        AppPreferences.createDefault().putString("pref_user_id", NormeTecApplication.userId);
    }

    /**
     * Pushes a profile string the caller already holds to Unity under UserProfileSuccess, the same
     * name loadUserProfile uses, and then caches the bean. The two halves are independent: the
     * string goes out even when the bean is null, and the cache is updated even when no Unity
     * player is registered.
     */
    public void sendOutUserInfoMessage(String strUserInfo, UserProfileBean userProfileBean) {
        if (mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("NativeCallback", "UserProfileSuccess", strUserInfo);
        }

        if (userProfileBean != null) {
            updateUserInfo(userProfileBean);
        }
    }

    /**
     * Sends only the share status, converted to text (type 1 becomes "1"), to WXShareStatusCB;
     * desc is not included in the message.
     */
    public void sendOutWXShareStatus(int type, String desc) {
        if (mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("NativeCallback", "WXShareStatusCB", String.valueOf(type));
        }
    }

    /**
     * Serializes a PigStatusBean and reports it as GameStatusMessageSuccess, the method name
     * getUserStatus also uses, so Unity cannot tell the two sources apart by name.
     */
    public void sendOutGameStatusMessageSuccess(PigStatusBean pigStatusBean) {
        if (mUnityPlayer != null) {
            // A default Gson leaves out null fields, and a null bean serializes to the text null.
            // The JSON is built only when a player is registered, so no serialization work is done
            // otherwise.
            String gsonStr = new GsonBuilder().create().toJson(pigStatusBean);

            UnityPlayer.UnitySendMessage("NativeCallback", "GameStatusMessageSuccess", gsonStr);
        }
    }

    public void sendOutGameStatusMessageFailure(String message) {

    }

    /**
     * Passes the code unchanged to GameApi2.bindUser and reports UserBindWeChatSuccess with the
     * reply JSON or UserBindWeChatFailure with the error text.
     */
    public void userBindWeChat(String code) {
        GameApi2.getInstance().bindUser(code, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "UserBindWeChatFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "UserBindWeChatSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims the new-user welfare through claimNewUserWelfare. The four newComer methods are
     * independent requests; this class enforces no order between starting, checking progress,
     * claiming the reward and reading info.
     */
    public void newComerStart() {
        GameApi2.getInstance().claimNewUserWelfare(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "NewComerStartFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "NewComerStartSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Reads new-user welfare progress through getNewUserWelfareProcess and reports it as
     * NewComerProgressSuccess or NewComerProgressFailure.
     */
    public void newComerTaskProgress() {
        GameApi2.getInstance().getNewUserWelfareProcess(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "NewComerProgressFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "NewComerProgressSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims the new-user welfare reward through claimNewUserWelfareReward. No local cache is
     * touched, so Unity receives the only record of the result.
     */
    public void newComerTaskReward() {
        GameApi2.getInstance().claimNewUserWelfareReward(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "NewComerRewardFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "NewComerRewardSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fetches new-user welfare info through getNewUserWelfare and reports it as
     * NewComerInfoSuccess or NewComerInfoFailure.
     */
    public void newComerGetInfo() {
        GameApi2.getInstance().getNewUserWelfare(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "NewComerInfoFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "NewComerInfoSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Reads the daily active (online) reward state through getDailyActiveReward and forwards it as
     * OnLineInfoSuccess or OnLineInfoFailure.
     */
    public void onLineRewardInfo() {
        GameApi2.getInstance().getDailyActiveReward(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "OnLineInfoFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "OnLineInfoSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims the daily active reward. isDouble goes to claimDailyActiveReward unchanged; this
     * class does not check whether a doubled claim is allowed.
     */
    public void onLineRewardGet(boolean isDouble) {
        GameApi2.getInstance().claimDailyActiveReward(isDouble, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "OnLineRewardFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "OnLineRewardSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Exchanges for a phone lottery entry through exchangePhoneLottery. Unlike getLuckyReward,
     * this handler does not touch phoneCrumbProgress.
     */
    public void lotteryExchange() {
        GameApi2.getInstance().exchangePhoneLottery(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "LuckyExchangeFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "LuckyExchangeSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims a phone lottery reward and, when the reward is phone pieces, adds it to the cached
     * phone-piece progress before telling Unity through LuckyRewardSuccess.
     */
    public void getLuckyReward() {
        GameApi2.getInstance().claimPhoneLotteryReward(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "LuckyRewardFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    // Only a reply with code 0 can change the cached progress. Replies with any
                    // other code are still forwarded to Unity unchanged below.
                    if (jsonObject.get("code").getAsInt() == 0) {
                        JsonElement dataElement = jsonObject.get("data");
                        if (dataElement != null) {
                            JsonElement rewardTypeElement = dataElement.getAsJsonObject().get("reward_type");
                            // Only phone-piece rewards count here. Any other reward_type, or a
                            // missing one, skips the update and goes straight to the Unity
                            // message.
                            if (rewardTypeElement != null && rewardTypeElement.getAsInt() == PHONE_PIECE_REWARD_TYPE) {
                                JsonElement rewardValueElement = dataElement.getAsJsonObject().get("reward_value");
                                if (rewardValueElement != null) {
                                    // Adds rather than replaces: with phoneCrumbProgress at 2.5
                                    // and reward_value 0.5, the cache becomes 3.0.
                                    // getPhoneLotteryInfo later overwrites this running sum with
                                    // the server's count.
                                    NormeTecApplication.phoneCrumbProgress += rewardValueElement.getAsFloat();
                                }
                            }
                        }
                    }
                    // The cache is updated before the message is sent, which is the opposite order
                    // to getKoiProcess.
                    UnityPlayer.UnitySendMessage("NativeCallback", "LuckyRewardSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims a phone lottery task reward for reportId through claimPhoneLotteryTaskReward. It
     * applies the same code-0, reward-type-5 accumulation into phoneCrumbProgress as
     * getLuckyReward, but reports under the LuckyTaskReward names.
     */
    public void getLuckyTaskReward(int reportId) {
        GameApi2.getInstance().claimPhoneLotteryTaskReward(reportId, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "LuckyTaskRewardFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    if (jsonObject.get("code").getAsInt() == 0) {
                        JsonElement dataElement = jsonObject.get("data");
                        if (dataElement != null) {
                            JsonElement rewardTypeElement = dataElement.getAsJsonObject().get("reward_type");
                            if (rewardTypeElement != null && rewardTypeElement.getAsInt() == PHONE_PIECE_REWARD_TYPE) {
                                JsonElement rewardValueElement = dataElement.getAsJsonObject().get("reward_value");
                                if (rewardValueElement != null) {
                                    NormeTecApplication.phoneCrumbProgress += rewardValueElement.getAsFloat();
                                }
                            }
                        }
                    }
                    UnityPlayer.UnitySendMessage("NativeCallback", "LuckyTaskRewardSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fetches phone lottery info and resyncs the cached phone-piece progress from the server
     * before reporting GetPhoneLotteryInfoSuccess.
     */
    public void getPhoneLotteryInfo() {
        GameApi2.getInstance().getPhoneLotteryInfo(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetPhoneLotteryInfoFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    if (jsonObject.get("code").getAsInt() == 0) {
                        JsonElement dataElement = jsonObject.get("data");
                        if (dataElement != null) {
                            JsonElement currentPhoneCountElement = dataElement.getAsJsonObject().get("current_phone_count");
                            if (currentPhoneCountElement != null) {
                                // Replaces instead of adding. A local 3.0 built up by reward
                                // claims becomes whatever current_phone_count says, for example
                                // 2.0, so this call corrects any drift from local accumulation.
                                NormeTecApplication.phoneCrumbProgress = currentPhoneCountElement.getAsFloat();
                            }
                        }
                    }
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetPhoneLotteryInfoSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims the new-user reward through claimNewUserReward. This endpoint is separate from the
     * welfare endpoints the newComer methods use.
     */
    public void newbieReward() {
        GameApi2.getInstance().claimNewUserReward(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "NewbieRewardFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "NewbieRewardSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Reads the sign-in state through GameApi2.getCheckIn and reports it as SignTenInfoSuccess or
     * SignTenInfoFailure.
     */
    public void getSignTenInfo() {
        GameApi2.getInstance().getCheckIn(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "SignTenInfoFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "SignTenInfoSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Signs in for the given position through GameApi2.checkIn. This method, not this class's
     * checkIn, is the one that reaches that request.
     */
    public void getSignTenReward(int position) {
        GameApi2.getInstance().checkIn(position, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "SignTenRewardFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "SignTenRewardSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fetches the WeChat invite list. Replies use the Fail suffix rather than Failure
     * (GetWechatListFail), and Unity matches method names exactly.
     */
    public void getWechatList() {
        GameApi2.getInstance().getWechatInviteList(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetWechatListFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetWechatListSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fetches inviter info through getInvitorInfo and forwards it as GetInvitorInfoSuccess or
     * GetInvitorInfoFail.
     */
    public void getInvitorInfo() {
        GameApi2.getInstance().getInvitorInfo(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetInvitorInfoFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetInvitorInfoSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * platform, count and needName are passed through unchanged, with no range or null handling in
     * this method; whatever the server accepts decides the valid values.
     */
    public void getInvitorFriendsList(int platform, int count, boolean needName) {
        GameApi2.getInstance().getInvitorFriendsList(platform, count, needName, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetInvitorFriendsListFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetInvitorFriendsListSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fetches summary info about invited friends through getInvitorFriendsInfo and forwards it as
     * GetInvitorFriendsInfoSuccess or GetInvitorFriendsInfoFail.
     */
    public void getInvitorFriendsInfo() {
        GameApi2.getInstance().getInvitorFriendsInfo(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetInvitorFriendsInfoFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetInvitorFriendsInfoSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Reports an invite code through reportInviteeV2. The code is sent as given, with no trimming
     * or null check here.
     */
    public void codeInvitee(String code) {
        GameApi2.getInstance().reportInviteeV2(code, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "CodeInviteFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "CodeInviteSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * first and second are passed to claimDancingCoin in the same order, so swapping the arguments
     * at the Unity call site changes the request.
     */
    public void dancingCoin(String first, String second) {
        GameApi2.getInstance().claimDancingCoin(first, second, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "DancingCoinFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "DancingCoinSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fetches card info through getCardsInfo and reports under the plural GetCardsInfos names.
     */
    public void getCardsInfos() {
        GameApi2.getInstance().getCardsInfo(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetCardsInfosFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetCardsInfosSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Reads the koi activity status through getKoiStatus and forwards it as KoiStatusSuccess or
     * KoiStatusFailure.
     */
    public void getKoiStatus() {
        GameApi2.getInstance().getKoiStatus(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "KoiStatusFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "KoiStatusSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fetches the koi winners list through getKoiWinners and forwards it as KoiWinnersSuccess or
     * KoiWinnersFailure.
     */
    public void getKoiWinners() {
        GameApi2.getInstance().getKoiWinners(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "KoiWinnersFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "KoiWinnersSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fetches koi progress and caches the total and today values in NormeTecApplication.
     */
    public void getKoiProcess() {
        GameApi2.getInstance().getKoiProcessStatus(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "KoiProcessFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "KoiProcessSuccess", jsonObject.toString());
                    // Message first, cache second: Unity is notified before totalKoiProcess and
                    // todayKoiProcess change. A reply with a non-zero code still reaches Unity but
                    // leaves both values untouched.
                    if (jsonObject.get("code").getAsInt() == 0) {
                        JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
                        if (dataObject != null) {
                            if (dataObject.get("total_process") != null) {
                                // Each field is copied only when present. A reply carrying
                                // total_process but no today_process updates just the total, and
                                // the old daily value stays.
                                NormeTecApplication.totalKoiProcess = dataObject.get("total_process").getAsFloat();
                            }

                            if (dataObject.get("today_process") != null) {
                                NormeTecApplication.todayKoiProcess = dataObject.get("today_process").getAsFloat();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Claims the koi reward through receiveKoi. The koi progress caches are not touched, so they
     * keep their values until getKoiProcess runs again.
     */
    public void getKoiReceive() {
        GameApi2.getInstance().receiveKoi(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "KoiReceiveFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "KoiReceiveSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Reads the daily ranking through getDailyRanking and forwards it as GetRankInfoSuccess or
     * GetRankInfoFailure.
     */
    public void getRankInfo() {
        GameApi2.getInstance().getDailyRanking(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetRankInfoFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetRankInfoSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * The five arguments go to withdrawV4 in this order. Replies use WithdrawV4Success /
     * WithdrawV4Failure with a lower-case d, which are different Unity methods from the WithDrawV4
     * names withDrawV4 uses.
     */
    public void sendWithdrawV4(int type, int amount, int playerLevel, int withdrawRecord, int retryCount) {
        GameApi2.getInstance().withdrawV4(type, amount, playerLevel, withdrawRecord, retryCount, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "WithdrawV4Failure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "WithdrawV4Success", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fetches activity info for activityType through getActivities. The type string is passed
     * through as given.
     */
    public void activityInfoGet(String activityType) {
        GameApi2.getInstance().getActivities(activityType, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ActivityInfoFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ActivityInfoSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims a withdraw prize by id through updateWithdrawPrizes and reports under the
     * KickRewardGet names.
     */
    public void kickReward(int id) {
        GameApi2.getInstance().updateWithdrawPrizes(id, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "KickRewardGetFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "KickRewardGetSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Lists withdraw prizes through getWithdrawPrizes; the id needed by kickReward comes from this
     * reply on the Unity side.
     */
    public void kickRewardList() {
        GameApi2.getInstance().getWithdrawPrizes(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "KickRewardListFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "KickRewardListSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims the reward for activityType through getActivityReward, the counterpart of
     * activityInfoGet.
     */
    public void activityReward(String activityType) {
        GameApi2.getInstance().getActivityReward(activityType, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ActivityRewardFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ActivityRewardSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fetches the task list through getTasks and reports it as ClaimTaskListSuccess or
     * ClaimTaskListFailure.
     */
    public void claimTasksList() {
        GameApi2.getInstance().getTasks(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ClaimTaskListFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ClaimTaskListSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Calls GameApi2.claimPetRewards with no arguments. This class's own claimPetRewards reaches a
     * different request, claimPetReward, and uses different Unity names.
     */
    public void getPetRewards() {
        GameApi2.getInstance().claimPetRewards(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetPetRewardsFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetPetRewardsSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Reports under the ClaimPetRewards names, kept distinct from the GetPetRewards names used by
     * getPetRewards.
     */
    public void claimPetRewards(String guessEventId, String redpackEventId) {
        // only redpackEventId is sent
        GameApi2.getInstance().claimPetReward(redpackEventId, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ClaimPetRewardsFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ClaimPetRewardsSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims the sent-invite reward through claimSentInviteReward and forwards it as
     * ClaimSentRewardSuccess or ClaimSentRewardFailure.
     */
    public void claimSentReward() {
        GameApi2.getInstance().claimSentInviteReward(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ClaimSentRewardFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ClaimSentRewardSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims an in-game red packet through claimGameRedPacket. Unlike rewardRedEnvelop, it does
     * not update the cached redPacketCoins.
     */
    public void claimRedpacket() {
        GameApi2.getInstance().claimGameRedPacket(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ClaimRedpacketFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ClaimRedpacketSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Sends taskId to promote. The Unity names carry an On prefix (OnCrossPromotionRewardSuccess),
     * unlike most others in this class.
     */
    public void getCrossPromotionReward(String taskId) {
        GameApi2.getInstance().promote(taskId, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "OnCrossPromotionRewardFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "OnCrossPromotionRewardSuccess", jsonObject.toString());
                }
            }
        });
    }

    // ------------------------------------------------------------------------------------
    //                                  game command
    // ------------------------------------------------------------------------------------
    public void quizRevival(String revivalType, String from) {
        // revivalType and from are forwarded unchanged to reviveQuiz; the result arrives as
        // QuizRevivalSuccess or QuizRevivalFailure.
        GameApi2.getInstance().reviveQuiz(revivalType, from, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizRevivalFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizRevivalSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims quiz revival cards, passing from through to claimQuizRevivalCards.
     */
    public void quizRevivalCards(String from) {
        GameApi2.getInstance().claimQuizRevivalCards(from, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizRevivalCardsFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizRevivalCardsSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Passes reward, winner and quizId to getQuizRewards in that order, and reports under
     * QuizRewardSuccess and QuizRewardFailure (singular).
     */
    public void quizRewards(String reward, boolean winner, String quizId) {
        GameApi2.getInstance().getQuizRewards(reward, winner, quizId, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizRewardFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizRewardSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Ends a quiz with the given answer. The ignore flag is forwarded as is; this class does not
     * interpret it.
     */
    public void quizEndGame(String quizId, String answer, boolean ignore) {
        GameApi2.getInstance().endQuiz(quizId, answer, ignore, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizEndGameFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizEndGameSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Engagement is reported before, and independently of, the quiz submission, so it is counted
     * even when submitQuiz fails.
     */
    public void quizCreateTest(int playerLevel) {
        // push engagement report
        PushManager.getManager().reportEngagement();

        GameApi2.getInstance().submitQuiz(playerLevel, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizCreateTestFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizCreateTestSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fetches friends available for quiz revival through getQuizRevivalFriends and forwards them
     * as QuizFriendListSuccess or QuizFriendListFailure.
     */
    public void quizFriendsList() {
        GameApi2.getInstance().getQuizRevivalFriends(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizFriendListFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizFriendListSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fetches quiz info through getQuizInfo and forwards it as QuizAskInfoSuccess or
     * QuizAskInfoFailure.
     */
    public void quizAskInfo() {
        GameApi2.getInstance().getQuizInfo(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizAskInfoFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizAskInfoSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims quiz rewards for questionId through updateQuizRewards and reports them under the
     * QuizRewardsGet names.
     */
    public void quizRewardsGet(String questionId) {
        GameApi2.getInstance().updateQuizRewards(questionId, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizRewardsGetFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizRewardsGetSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Reads the quiz revival state through getQuizRevival and forwards it as
     * QuizRevivalInfoSuccess or QuizRevivalInfoFailure.
     */
    public void quizRevivalInfo() {
        GameApi2.getInstance().getQuizRevival(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizRevivalInfoFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizRevivalInfoSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Opens the quiz entrance through beginQuiz. Engagement is recorded first, whatever the
     * outcome of the request.
     */
    public void quizStartEntrance() {
        // push engagement report
        PushManager.getManager().reportEngagement();

        GameApi2.getInstance().beginQuiz(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizStartEntranceFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizStartEntranceSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fetches the quiz ranking for userId; the id is passed as given, with no fallback to the
     * cached NormeTecApplication.userId.
     */
    public void quizRankInfo(String userId) {
        GameApi2.getInstance().getQuizRanking(userId, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizRankInfoFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizRankInfoSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Starts the quiz quizId through startQuiz, after recording engagement. The result arrives as
     * QuizStartGameSuccess or QuizStartGameFailure.
     */
    public void quizStartGame(String quizId) {
        // push engagement report
        PushManager.getManager().reportEngagement();

        GameApi2.getInstance().startQuiz(quizId, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizStartGameFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "QuizStartGameSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Makes the same getUserProfile request as loadUserProfile. It differs only in its Unity names
     * (RefreshUserProfile versus UserProfile).
     */
    public void refreshUserProfile() {
        GameApi2.getInstance().getUserProfile(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "RefreshUserProfileFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "RefreshUserProfileSuccess", jsonObject.toString());
                }
                // Parsing sits outside the mUnityPlayer check, so the cached profile is refreshed
                // even with no Unity player. A reply Gson cannot map is logged and skipped, and
                // the old profile stays in place.
                try {
                    UserProfileBean userProfileBean = new Gson().fromJson(jsonObject, UserProfileBean.class);
                    if (userProfileBean != null) {
                        updateUserInfo(userProfileBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the profile and caches it. Its UserProfileSuccess name is shared with
     * sendOutUserInfoMessage, so Unity handles both through one method.
     */
    public void loadUserProfile() {
        GameApi2.getInstance().getUserProfile(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "UserProfileFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "UserProfileSuccess", jsonObject.toString());
                }

                // Same parse-and-cache step as refreshUserProfile, likewise independent of whether
                // Unity is registered.
                try {
                    UserProfileBean userProfileBean = new Gson().fromJson(jsonObject, UserProfileBean.class);
                    if (userProfileBean != null) {
                        updateUserInfo(userProfileBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pushes a bannerId produced elsewhere to Unity as KickBackCreatedSuccess; no request is made.
     */
    public void kickbackCreated(String bannerId) {
        if (mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("NativeCallback", "KickBackCreatedSuccess", bannerId);
        }
    }

    /**
     * Claims rewarded hp and caches the new hp value, which startGame later consults before
     * requesting an interstitial.
     */
    public void rewardedBack() {
        GameApi2.getInstance().claimRewardedHp(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "RewardedBackFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    try {
                        // Each step of the chain guards the next. If data is not a JSON object,
                        // getAsJsonObject throws and the catch absorbs it, leaving hp unchanged.
                        // For example, {"data":{"hp":4}} sets hp to 4, while {"data":{}} keeps the
                        // old value.
                        if (jsonObject != null && jsonObject.get("data") != null && jsonObject.get("data").getAsJsonObject() != null && jsonObject.get("data").getAsJsonObject().get("hp") != null) {
                            NormeTecApplication.hp = jsonObject.get("data").getAsJsonObject().get("hp").getAsInt();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    UnityPlayer.UnitySendMessage("NativeCallback", "RewardedBackSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Pushes the raw server config held by ConfigManager to Unity. It sends whenever a config is
     * present, without consulting mUnityPlayer, and sends nothing while getRawJson returns null.
     */
    public void refreshServerConfig() {
        JsonElement configJson = ConfigManager.getInstance().getRawJson();
        if (configJson != null) {
            UnityPlayer.UnitySendMessage("NativeCallback", "RefreshServerConfig", configJson.toString());
        }
    }

    /**
     * Starts a round through GameApi2.startGame. hp from the reply is cached, and an interstitial
     * may be requested afterwards.
     */
    public void startGame() {
        // push engagement report
        PushManager.getManager().reportEngagement();

        GameApi2.getInstance().startGame(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "StartGameFailure", errorMessage);
                }
            }

            // The hp cache is written before StartGameSuccess is sent and before the interstitial
            // check, because the ad request below reads NormeTecApplication.hp.
            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    try {
                        if (jsonObject != null && jsonObject.get("data") != null && jsonObject.get("data").getAsJsonObject() != null && jsonObject.get("data").getAsJsonObject().get("hp") != null) {
                            NormeTecApplication.hp = jsonObject.get("data").getAsJsonObject().get("hp").getAsInt();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    UnityPlayer.UnitySendMessage("NativeCallback", "StartGameSuccess", jsonObject.toString());
                    // Reads the cache rather than the reply. If the reply lacked hp, the value
                    // left by an earlier startGame or rewardedBack decides: with hp 3 an
                    // interstitial is requested if eligible, with hp 0 none is.
                    if (NormeTecApplication.hp > 0) {
                        InterstitialAdManager.getInstance().requestAdIfEligible();
                    }
                }
            }
        });
    }

    /**
     * Ends a guess round, sending the given hp to endGuess. The local hp cache is not changed
     * here; only startGame and rewardedBack write it.
     */
    public void guessGameEnd(int hp) {
        // push engagement report
        PushManager.getManager().reportEngagement();

        GameApi2.getInstance().endGuess(hp, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GuessGameEndFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    // 获得数据
                    try {
                        // Both copies share one try block, so if reading checkpoint throws, coin
                        // is not read either. Absent fields simply leave their caches as they
                        // were.
                        if (jsonObject.get("data") != null && jsonObject.get("data").getAsJsonObject() != null && jsonObject.get("data").getAsJsonObject().get("checkpoint") != null) {
                            NormeTecApplication.guessCheckpoint = jsonObject.get("data").getAsJsonObject().get("checkpoint").getAsInt();
                        }

                        if (jsonObject.get("data") != null && jsonObject.get("data").getAsJsonObject() != null && jsonObject.get("data").getAsJsonObject().get("coin") != null) {
                            NormeTecApplication.totalCoinValue = jsonObject.get("data").getAsJsonObject().get("coin").getAsInt();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    UnityPlayer.UnitySendMessage("NativeCallback", "GuessGameEndSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Ends a level. On a successful reply it records the level locally and refreshes the coin
     * total.
     */
    public void endGame(int endPoint) {
        GameApi2.getInstance().endGame(endPoint, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "EndGameFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    // checkpoint comes from the endPoint argument, not from the reply. It is
                    // written only for a successful reply with a registered player, so a failed
                    // request keeps the previous checkpoint.
                    NormeTecApplication.checkpoint = endPoint;
                    RoasRewardTracker.recordLevel();
                    // Counts one stage per successful endGame. A duplicate successful call for the
                    // same level adds two.
                    InterstitialAdManager.getInstance().stageCount++;

                    // 获得数据
                    try {
                        // Coin is replaced, not incremented: a cached 100 with a reply coin of 120
                        // becomes 120.
                        if (jsonObject.get("data") != null && jsonObject.get("data").getAsJsonObject() != null && jsonObject.get("data").getAsJsonObject().get("coin") != null) {
                            NormeTecApplication.totalCoinValue = jsonObject.get("data").getAsJsonObject().get("coin").getAsInt();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    UnityPlayer.UnitySendMessage("NativeCallback", "EndGameSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims the tree reward through claimTreeReward and forwards it as TreeRewardSuccess or
     * TreeRewardFailure.
     */
    public void treeReward() {
        GameApi2.getInstance().claimTreeReward(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "TreeRewardFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "TreeRewardSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Checks the initial red envelope through checkRedEnvelopeInitial. The red envelope family
     * uses the Fail suffix for errors.
     */
    public void checkRedEnvelopInitial() {
        GameApi2.getInstance().checkRedEnvelopeInitial(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "CheckRedEnvelopInitialFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "CheckRedEnvelopInitialSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Checks the timer red envelope through checkRedEnvelopeTimer and forwards it as
     * CheckTimerRedEnvelopSuccess or CheckTimerRedEnvelopFail.
     */
    public void checkTimerRedEnvelop() {
        GameApi2.getInstance().checkRedEnvelopeTimer(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "CheckTimerRedEnvelopFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "CheckTimerRedEnvelopSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Receives the timer red envelope. The cached redPacketCoins is not updated here, unlike the
     * progress and task envelope claims.
     */
    public void receiveTimerRedEnvelop() {
        GameApi2.getInstance().receiveRedEnvelopeByTimer(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ReceiveTimerRedEnvelopFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ReceiveTimerRedEnvelopSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Receives the initial red envelope for eventType, passed through as given.
     */
    public void receiveRedEnvelopInitial(String eventType) {
        GameApi2.getInstance().receiveRedEnvelopeInitial(eventType, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ReceiveRedEnvelopInitialFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ReceiveRedEnvelopInitialSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Checks progress-based red envelopes through checkRedEnvelopeByProgress and forwards them as
     * CheckRedEnvelopProgressSuccess or CheckRedEnvelopProgressFail.
     */
    public void checkRedEnvelopProgress() {
        GameApi2.getInstance().checkRedEnvelopeByProgress(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "CheckRedEnvelopProgressFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "CheckRedEnvelopProgressSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims a progress envelope, sending tasksId and rewardCash, and caches the resulting
     * red-packet total on success.
     */
    public void rewardEnvelopProgress(int tasksId, float rewardCash) {
        GameApi2.getInstance().receiveRedEnvelopeByProgress(tasksId, rewardCash, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "RewardRedEnvelopProgressFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    // 获得值
                    if (jsonObject.get("code").getAsInt() == 0) {
                        // redPacketCoins is replaced by total_value, not increased: a cache of
                        // 10.0 with total_value 12.5 becomes 12.5. rewardRedEnvelop and
                        // getGameStatus write the same field, so the latest reply among them wins.
                        JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
                        if (dataObject != null && dataObject.get("total_value") != null) {
                            NormeTecApplication.redPacketCoins = dataObject.get("total_value").getAsFloat();
                        }
                    }
                    UnityPlayer.UnitySendMessage("NativeCallback", "RewardRedEnvelopProgressSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Sends a cash check-in for num through cashCheckin and forwards it as CashCheckinSuccess or
     * CashCheckinFailure.
     */
    public void sendCashCheckin(int num) {
        GameApi2.getInstance().cashCheckin(num, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "CashCheckinFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "CashCheckinSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims a task envelope. retryFlag is forwarded as given, and the red-packet total is cached
     * exactly as in rewardEnvelopProgress.
     */
    public void rewardRedEnvelop(int tasksId, String retryFlag) {
        GameApi2.getInstance().receiveRedEnvelope(tasksId, retryFlag, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "RewardRedEnvelopFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    // 获得值
                    if (jsonObject.get("code").getAsInt() == 0) {
                        JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
                        if (dataObject != null && dataObject.get("total_value") != null) {
                            NormeTecApplication.redPacketCoins = dataObject.get("total_value").getAsFloat();
                        }
                    }
                    UnityPlayer.UnitySendMessage("NativeCallback", "RewardRedEnvelopSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Withdraws value from the red envelope balance. The cached redPacketCoins is left as it was;
     * getGameStatus refreshes it.
     */
    public void redEnvelopWithDraw(float value) {
        GameApi2.getInstance().cashRedEnvelope(value, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "RedEnvelopWithDrawFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "RedEnvelopWithDrawSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Sends jsonParams to resetGame. Neither outcome is forwarded to Unity.
     */
    public void debugReset(String jsonParams) {
        GameApi2.getInstance().resetGame(jsonParams, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                String msg = "debugReset onFailure: " + jsonParams;
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                String msg = "debugReset onSuccess: " + jsonParams;
            }
        });
    }

    /**
     * Requests deleteAdventure; Unity receives no reply either way.
     */
    public void debugResetJudgeAll() {
        GameApi2.getInstance().deleteAdventure(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {

            }

            @Override
            public void onSuccess(JsonObject jsonObject) {

            }
        });
    }

    /**
     * Requests resetAdventure; Unity receives no reply either way.
     */
    public void debugResetJudgeCount() {
        GameApi2.getInstance().resetAdventure(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {

            }

            @Override
            public void onSuccess(JsonObject jsonObject) {

            }
        });
    }

    /**
     * Passes state to setAdventureExchangeStatus; Unity receives no reply either way.
     */
    public void debugResetJudgeCardsState(int state) {
        GameApi2.getInstance().setAdventureExchangeStatus(state, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {

            }

            @Override
            public void onSuccess(JsonObject jsonObject) {

            }
        });
    }

    /**
     * Exchanges the card at index through exchangeCards and forwards it as ExchangeCardSuccess or
     * ExchangeCardFail.
     */
    public void exchangeCard(int index) {
        GameApi2.getInstance().exchangeCards(index, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ExchangeCardFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ExchangeCardSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Reads golden egg info through getGoldenEgg and forwards it as GoldenEggInfoSuccess or
     * GoldenEggInfoFailure.
     */
    public void goldenEggInfo() {
        GameApi2.getInstance().getGoldenEgg(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GoldenEggInfoFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GoldenEggInfoSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims the golden egg, forwarding whether an ad was shown. The flag is not checked against
     * any local ad state.
     */
    public void goldenEggReward(boolean isAdShow) {
        GameApi2.getInstance().claimGoldenEgg(isAdShow, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GoldenEggRewardFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GoldenEggRewardSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims the golden egg incentive for taskIndex and reports it under the GoldenEggRewardExtra
     * names.
     */
    public void goldenEggRewardDouble(String taskIndex) {
        GameApi2.getInstance().claimGoldenEggIncentive(taskIndex, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GoldenEggRewardExtraFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GoldenEggRewardExtraSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Checks a red envelope by code through checkRedEnvelope and forwards it as
     * CheckRedEnvelopSuccess or CheckRedEnvelopFail.
     */
    public void checkRedEnvelop(int code) {
        GameApi2.getInstance().checkRedEnvelope(code, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "CheckRedEnvelopFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "CheckRedEnvelopSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims the guess-game ad reward for code. The request and the method share a name, but the
     * Unity names are GuessAdReward.
     */
    public void claimGuessAdReward(String code) {
        GameApi2.getInstance().claimGuessAdReward(code, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GuessAdRewardFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GuessAdRewardSuccess", jsonObject.toString());
                }
            }
        });
    }


    /**
     * Claims the daily task reward for day through claimTaskReward and forwards it as
     * GetDailyTaskRewardSuccess or GetDailyTaskRewardFailure.
     */
    public void getDailyTaskReward(int day) {
        GameApi2.getInstance().claimTaskReward(day, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetDailyTaskRewardFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetDailyTaskRewardSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Calls GameApi2.upgradeProp with rewardIndex. This class's no-argument upgradeProp reaches a
     * different request, upgradeGameProp.
     */
    public void upgradeReward(String rewardIndex) {
        GameApi2.getInstance().upgradeProp(rewardIndex, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "UpgradeRewardFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "UpgradeRewardSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Converts red envelope cash to coins. Neither the coin total nor redPacketCoins is updated
     * locally.
     */
    public void getEnvelopCash2Coin() {
        GameApi2.getInstance().convertRedEnvelopeCashToCoin(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "RedEnvelopCash2CoinFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "RedEnvelopCash2CoinSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Finishes story storyIndex with code through finishStoryline and forwards it as
     * StoryFinishSuccess or StoryFinishFailure.
     */
    public void storyFinish(String storyIndex, int code) {
        GameApi2.getInstance().finishStoryline(storyIndex, code, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "StoryFinishFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "StoryFinishSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Reads storyline status through getStorylineStatus and forwards it as StoryStatusSuccess or
     * StoryStatusFailure.
     */
    public void storyStatus() {
        GameApi2.getInstance().getStorylineStatus(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "StoryStatusFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "StoryStatusSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims the story reward for storyIndex and code through claimStorylineReward.
     */
    public void storyReward(String storyIndex, int code) {
        GameApi2.getInstance().claimStorylineReward(storyIndex, code, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "StoryRewardFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "StoryRewardSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Forwards the five arguments to doubleReward in order. The failure name DoubleRewardFailed
     * differs from the usual Failure and Fail suffixes.
     */
    public void rewardDouble(int code, double rewardValue, String taskType, int tasksIndex, int taskDay) {
        GameApi2.getInstance().doubleReward(code, rewardValue, taskType, tasksIndex, taskDay, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "DoubleRewardFailed", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "DoubleRewardSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fetches game status, caches the sign-in days and the red-packet total, then forwards the
     * reply.
     */
    public void getGameStatus() {
        // push engagement report
        PushManager.getManager().reportEngagement();

        GameApi2.getInstance().getGameStatus(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetGameStatusFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                GameStatusBean gameStatusBean = null;
                try {
                    // The reply is wrapped back into a ResponseBody so Retrofit's Gson converter
                    // can map it to GameStatusBean. With no media type, OkHttp encodes the text as
                    // UTF-8.
                    ResponseBody body = ResponseBody.create(null, jsonObject.toString());
                    gameStatusBean = (GameStatusBean) GsonConverterFactory.create().responseBodyConverter(GameStatusBean.class, null, null).convert(body);
                } catch (Exception e) {
                    // an unparsable status leaves the cached values untouched
                }
                // Cache writes run before, and independently of, the Unity check, so both values
                // stay current with no player registered. A bean red-pack total of 8.0 overwrites
                // a cached 12.5 left by rewardRedEnvelop.
                if (gameStatusBean != null) {
                    NormeTecApplication.withDrawSigninDays = gameStatusBean.getWithDrawSigninDays();
                    NormeTecApplication.redPacketCoins = gameStatusBean.getRedpackTotalCoins();
                }
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetGameStatusSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fetches wallet withdraw info through getWalletWithdrawV4 and reports it as WalletSuccessV4
     * or WalletFailureV4.
     */
    public void getWalletInfoV4() {
        GameApi2.getInstance().getWalletWithdrawV4(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "WalletFailureV4", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "WalletSuccessV4", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims a game task reward by type through claimGameTaskRewardById and forwards it as
     * GetGameTaskRewardSuccess or GetGameTaskRewardFailure.
     */
    public void getGameTaskReward(int type) {
        GameApi2.getInstance().claimGameTaskRewardById(type, new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetGameTaskRewardFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetGameTaskRewardSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fetches wallet history records through getWalletHistoryRecords and forwards them as
     * WalletHistorySuccess or WalletHistoryFailure.
     */
    public void getWalletHistory() {
        GameApi2.getInstance().getWalletHistoryRecords(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "WalletHistoryFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "WalletHistorySuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fetches withdraw history through getCashHistory and forwards it as WithdrawHistorySuccess or
     * WithdrawHistoryFailure.
     */
    public void getWithdrawHistory() {
        GameApi2.getInstance().getCashHistory(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "WithdrawHistoryFailure", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "WithdrawHistorySuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Fetches the wallet configuration and forwards it unchanged as GetWalletConfigSuccess.
     */
    public void getWalletConfig() {
        GameApi2.getInstance().getWalletConfig(new Callback<JsonObject>() {
            @Override
            public void onFailure(String s) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetWalletConfigFailure", s);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    String msg = "WITHDRAW WalletConfig:" + jsonObject.toString();
                    UnityPlayer.UnitySendMessage("NativeCallback", "GetWalletConfigSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Withdraws targetMoney through withdrawWalletV4. Replies use WithDrawV4 with a capital D,
     * which are separate Unity methods from the WithdrawV4 names of sendWithdrawV4.
     */
    public void withDrawV4(int type, int targetMoney, int dayTime) {
        GameApi2.getInstance().withdrawWalletV4(type, targetMoney, dayTime, new Callback<JsonObject>() {
            @Override
            public void onFailure(String s) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "WithDrawV4Failure", s);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "WithDrawV4Success", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Upgrades a game prop through upgradeGameProp and forwards it as UpgradePropSuccess or
     * UpgradePropFailure.
     */
    public void upgradeProp() {
        GameApi2.getInstance().upgradeGameProp(new Callback<JsonObject>() {
            @Override
            public void onFailure(String s) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "UpgradePropFailure", s);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "UpgradePropSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Reports a user-guide step of type through reportUserGuide and forwards it as
     * UserGuideSuccess or UserGuideFailure.
     */
    public void reportUserGuide(String type) {
        GameApi2.getInstance().reportUserGuide(type, new Callback<JsonObject>() {
            @Override
            public void onFailure(String s) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "UserGuideFailure", s);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "UserGuideSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Uses the prop index at position through GameApi2.useProp and forwards it as UsePropSuccess
     * or UsePropFailure.
     */
    public void useProp(String index, int position) {
        GameApi2.getInstance().useProp(index, position, new Callback<JsonObject>() {
            @Override
            public void onFailure(String s) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "UsePropFailure", s);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    if (mUnityPlayer != null) {
                        UnityPlayer.UnitySendMessage("NativeCallback", "UsePropSuccess", jsonObject.toString());
                    }
                }
            }
        });
    }

    /**
     * Reports task progress count through reportTaskProcess; the count is sent as given, with no
     * local accumulation.
     */
    public void reportTaskProcess(int count) {
        GameApi2.getInstance().reportTaskProcess(count, new Callback<JsonObject>() {
            @Override
            public void onFailure(String s) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ReportTaskProcessFailure", s);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "ReportTaskProcessSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Reads withdraw requirement status for type through getWithdrawRequirementsStatus and
     * forwards it as RequirementsStatusSuccess or RequirementsStatusFailure.
     */
    public void getRequirementsStatus(int type) {
        GameApi2.getInstance().getWithdrawRequirementsStatus(type, new Callback<JsonObject>() {
            @Override
            public void onFailure(String s) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "RequirementsStatusFailure", s);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "RequirementsStatusSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Starts an adventure challenge, recording engagement first, and forwards the reply as
     * StartJudgeGameSuccess or StartJudgeGameFail.
     */
    public void startJudgeGame() {
        // push engagement report
        PushManager.getManager().reportEngagement();

        GameApi2.getInstance().startAdventureChallenge(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "StartJudgeGameFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "StartJudgeGameSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims the adventure reward through claimAdventureReward, the counterpart of startJudgeGame.
     */
    public void endJudgeGame() {
        GameApi2.getInstance().claimAdventureReward(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "EndJudgeGameFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "EndJudgeGameSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Starts a poem challenge, recording engagement first, and forwards the reply as
     * StartPoetryGameSuccess or StartPoetryGameFail.
     */
    public void startPoetryGame() {
        // push engagement report
        PushManager.getManager().reportEngagement();

        GameApi2.getInstance().startPoemChallenge(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "StartPoetryGameFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "StartPoetryGameSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Claims the poem challenge reward through claimPoemReward, the counterpart of
     * startPoetryGame.
     */
    public void endPoetryGame() {
        GameApi2.getInstance().claimPoemReward(new Callback<JsonObject>() {
            @Override
            public void onFailure(String errorMessage) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "EndPoetryGameFail", errorMessage);
                }
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (mUnityPlayer != null) {
                    UnityPlayer.UnitySendMessage("NativeCallback", "EndPoetryGameSuccess", jsonObject.toString());
                }
            }
        });
    }

    /**
     * Pushes a withdraw-return message produced elsewhere to Unity unchanged, without any request.
     */
    public void withDrawBackSuccess(String message) {
        if (mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("NativeCallback", "WithDrawBackSuccess", message);
        }
    }

    /**
     * Packs a withdraw outcome into JSON for Unity's WithdrawResult. For example, (0, "ok", "wx",
     * 1.5f) becomes {"code":0,"msg":"ok","name":"wx","money":1.5}; errType is sent under the key
     * name.
     */
    public void withdrawResult(int err, String errMsg, String errType, float money) {
        if (mUnityPlayer != null) {
            try {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code", err);
                jsonObject.addProperty("msg", errMsg);
                jsonObject.addProperty("name", errType);
                jsonObject.addProperty("money", money);
                UnityPlayer.UnitySendMessage("NativeCallback", "WithdrawResult", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells Unity to open the invite page; the message carries no payload and involves no request.
     */
    public void openInvitePage() {
        // 打开邀请页面
        if (mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("NativeCallback", "OpenInvitePage", "");
        }
    }
}
