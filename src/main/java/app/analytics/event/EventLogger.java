/*
 * Builds and sends one encrypted log request per event. logEvent hands the event's parameters to
 * sendEvent. sendEvent stamps them with an id and the event name and wraps them as the only
 * element of an "events" array. That array sits in a payload carrying the user, device, game and
 * remote-config fields from addCommonParams. The payload text is encrypted and posted through
 * ApiManager only when the result is non-empty and a network is connected. Each payload also takes
 * and advances the persisted event counter.
 */
package app.analytics.event;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import ad.strategy.AdCounter;
import ad.strategy.AdStrategy;
import ad.strategy.InterstitialAdManager;
import app.net.callable.Callback;
import app.net.codec.AesCipher;
import app.game.api.ApiManager;
import app.pet.config.RemoteConfig;
import app.pet.config.HuaweiUtils;
import app.util.AppPreferences;
import ads.config.NetworkUtils;

import com.tormerio.app.framework.HSApplication;
import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.common.event.BPEventCacheDb;
import com.cyvovia.normetec.common.http.api.bean.ESLogResponseBean;
import com.cyvovia.normetec.unity.support.NativeAPI;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLogger {

    private static final String TAG = "BPEventLogger";
    /**
     * Created when the class initializes, so the cache database's init runs before the first
     * event.
     */
    public static EventLogger instance = new EventLogger();

    public EventLogger() {
        BPEventCacheDb.getInstance().init();
    }

    public static String encodePayload(String payload) {
        return AesCipher.getInstance().encryptEsLog(payload);
    }

    /**
     * A null params becomes an empty object; a non-null one is changed in place by sendEvent.
     */
    public void logEvent(String eventName, JSONObject params) {
        if (params == null) {
            params = new JSONObject();
        }

        sendEvent(eventName, params);
    }

    /**
     * Timestamps are formatted by the joda-time classes, so every time field in the payload has the
     * same format.
     */
    public final String formatTimestamp(long timestamp) {
        // Printed in the default time zone as yyyy-MM-dd'T'HH:mm:ss.SSS followed by the zone
        // offset.
        DateTime dateTimeTime = new DateTime(timestamp, DateTimeZone.getDefault());
        return ISODateTimeFormat.dateTime().print(dateTimeTime);
    }

    /**
     * Puts the shared fields on the payload's top level, not on the event. JSONObject.put removes
     * a key when given null, so null fields are absent rather than null. Any JSONException
     * propagates to sendEvent, which then sends nothing.
     */
    public final void addCommonParams(JSONObject params) throws JSONException {
        params.put("versionname", NormeTecApplication.versionName);
        params.put("versioncode2", NormeTecApplication.versionCode);
        params.put("first_versioncode", NormeTecApplication.firstVersionCode);
        params.put("timestamp", formatTimestamp(System.currentTimeMillis()));
        params.put("os_type", "Android");
        params.put("media_source", NormeTecApplication.installSource);
        params.put("user_id", NormeTecApplication.userId);
        params.put("device_id", NormeTecApplication.deviceId);
        params.put("uuid", NormeTecApplication.uuid);
        params.put("cuid", NormeTecApplication.customerUserId);
        params.put("cuid_type", NormeTecApplication.customerUserIdType);
        params.put("os_version", Build.VERSION.RELEASE);
        // Replaced with an empty string rather than null, so the models key is always present.
        String deviceModel = Build.MODEL != null ? Build.MODEL : "";
        params.put("models", deviceModel);
        if (Build.BOARD != null) {
            params.put("device_brand", Build.BRAND);
        }

        params.put("days_actually_login2", NormeTecApplication.loginDayCount);
        params.put("days_to_install2", ((NormeTecApplication)HSApplication.instance).getDaysSinceFirstOpen());

        params.put("first_open_time", formatTimestamp(NormeTecApplication.firstOpenTime));
        params.put("achieved_stage2", NormeTecApplication.checkpoint);
        params.put("achieved_stage_guess", NormeTecApplication.guessCheckpoint);
        params.put("my_invite_code", NormeTecApplication.myInviteCode);
        // Only role 1 adds the key; every other role sends no role field.
        if (NormeTecApplication.userRole == 1) {
            params.put("role", "guest");
        }
        // Reads and advances the counter, so each payload built here takes the next number.
        addEventCount(params);
        params.put("coins2", NormeTecApplication.totalCoinValue);
        params.put("power_status", NormeTecApplication.hp);
        params.put("country", NormeTecApplication.country);
        params.put("user_segment", 66);
        params.put("red_packet_coins", NormeTecApplication.redPacketCoins);
        params.put("today_koi_process", NormeTecApplication.todayKoiProcess);
        params.put("total_koi_process", NormeTecApplication.totalKoiProcess);

        // Maps the toggle to text: 0 gives "false", 1 gives "true", and any other value gives
        // "unknown".
        int invite_state =  RemoteConfig.getToggleState("topic-7i3qdujkk");
        String stateString = "unknown";
        if (invite_state == 0) {
            stateString = "false";
        } else if (invite_state == 1) {
            stateString = "true";
        }
        params.put("ap_invite_reward", stateString);

        int withdraw_limit = RemoteConfig.getWithdrawLimit();
        String withdraw_page = RemoteConfig.getWithdrawPage();
        params.put("ap_withdraw", withdraw_limit);
        // Joins both values; for example, limit 30 and page "B" give "30,B".
        params.put("ap_new_withdraw", withdraw_limit + "," + withdraw_page);

        // native_id and reward_id are set only for the two named strategies; any other strategy
        // leaves the key out.
        if ("Native_Strategy".equals(AdStrategy.getInstance().getNativeStrategy())) {
            params.put("native_id", 0);
        } else  if ("Native_Low_Strategy".equals(AdStrategy.getInstance().getNativeStrategy())) {
            params.put("native_id", 1);
        }
        if ("Reward_Strategy".equals(AdStrategy.getInstance().getRewardStrategy())) {
            params.put("reward_id", 0);
        } else  if ("Reward_Low_Strategy".equals(AdStrategy.getInstance().getRewardStrategy())) {
            params.put("reward_id", 1);
        }

        params.put("ap_optimize_others", RemoteConfig.isGuessOthersNotOptimized() ? "off" : "on");

        params.put("ap_optimize_reward", RemoteConfig.getGuessCheckpoint());
        params.put("ap_optimize_words", RemoteConfig.isGuessWordsOptimized() ? "on" : "off");
        params.put("ap_splash", RemoteConfig.getSplashToggle());

        if (!TextUtils.isEmpty(NormeTecApplication.installSource)) {
            params.put("attribution", NormeTecApplication.installSource);
        }

        // With -1 the key is omitted.
        if (NormeTecApplication.acByServer != -1) {
            params.put("ac_by_server", NormeTecApplication.acByServer);
        }

        if (InterstitialAdManager.getInstance().interstitialEnabled) {
            params.put("ap_inters_interval", RemoteConfig.getRewardInterval());
            params.put("ap_inters_reward", RemoteConfig.getRewardNohpCount());
        }

        // As with ac_by_server, -1 leaves the key out. Any value other than 0 is sent as qr_code.
        if (NormeTecApplication.inviteWay != -1) {
            // invite_way = 0 表示是从邀请码跳转过来的，invite_way = 1 表示是从二维码跳转过来的
            params.put("invite_way", NormeTecApplication.inviteWay == 0 ? "invite_code" : "qr_code");
        }

        if (NormeTecApplication.myInviter != null && !NormeTecApplication.myInviter.isEmpty()) {
            // 我被谁邀请了
            params.put("my_inviter", NormeTecApplication.myInviter);
        }

        if (RemoteConfig.isPhoneLotteryOn()) {
            params.put("ap_phone_lottery", "on");
        } else {
            params.put("ap_phone_lottery", "off");
        }

        // Encodes the two popup toggles: both on gives 2, only system on gives 1, and system off
        // gives 0 whatever the others toggle is.
        int ap_others_system = 0;
        boolean s = RemoteConfig.isSystemPopupOn();
        boolean o = RemoteConfig.isOthersPopupOn();
        if (s && o) {
            ap_others_system = 2;
        } else if (s && !o) {
            ap_others_system = 1;
        }
        params.put("ap_others_system", ap_others_system);

        String checkin_group = RemoteConfig.getCheckInGroup();
        params.put("check_in_type", checkin_group);

        if (RemoteConfig.isWithdrawPrizeToggleOn()) {
            params.put("ap_withdraw_prize_toggle", "on");
            params.put("ap_withdraw_prize_number", RemoteConfig.getWithdrawPrizeNumber());
            params.put("ap_withdraw_prize_times", RemoteConfig.getWithdrawPrizeTimes());
        } else {
            params.put("ap_withdraw_prize_toggle", "off");
        }

        params.put("ap_quiz_chances_free", RemoteConfig.getQuizChancesFree());
        params.put("ap_quiz_toggle", RemoteConfig.isQuizOn());

        params.put("ap_config_version", RemoteConfig.getFormattedConfigName());

        params.put("ap_push", RemoteConfig.getPushGroup());
        params.put("reward_will_count", AdCounter.getInstance().getRewardChanceCount());
        params.put("reward_did_count", AdCounter.getInstance().getRewardDisplayCount());
        params.put("reward_complete_count", AdCounter.getInstance().getRewardFinishCount());
        params.put("native_will_count", AdCounter.getInstance().getNativeChanceCount());
        params.put("native_did_count", AdCounter.getInstance().getNativeDisplayCount());
        params.put("ap_activity",  RemoteConfig.isActivityOn());
        params.put("ap_level_up_reward",  RemoteConfig.getLevelUpRewardType());
        params.put("ap_coin_red_native",  RemoteConfig.isMiscToggleOn());
        params.put("ap_interstitial_refuse_double",  RemoteConfig.isIntervalToggleOn());
        params.put("ap_notification_interval",  RemoteConfig.getNotificationInterval());
        params.put("ap_promotion",  RemoteConfig.isPromotionToggled() ? "on" : "off");
        params.put("ap_newuser_task",  RemoteConfig.isNewUserWelfareOn());
        params.put("ap_story",  RemoteConfig.isStoryOn() ? "on" : "off");
        params.put("ap_newguide",  RemoteConfig.getNewGuideGroup());
        params.put("ap_bubble",  NativeAPI.isBubbleGame());

        if (HuaweiUtils.isHuawei() && !TextUtils.isEmpty(NormeTecApplication.huaweiReferrer)) {
            params.put("huawei_referrer", NormeTecApplication.huaweiReferrer);
        }

        params.put("ap_onlinetime",  RemoteConfig.getOnlineGroup());
        params.put("ap_red_countdown",  RemoteConfig.isTimeRedOn());
        params.put("ap_egg",  RemoteConfig.getGoldenEggGroup());

    }

    /**
     * Events are sent only while a network of any type is available.
     */
    public final boolean canSend() {
        return NetworkUtils.isNetworkConnected();
    }

    public final void sendEvent(final String eventName, JSONObject params) {

        final JSONObject payload = new JSONObject();
        final JSONArray events = new JSONArray();
        try {
            // event_id joins "e-", the device id, "-" and System.nanoTime. These puts change the
            // caller's object, which Analytics reads after logEvent returns.
            params.put("event_id", "e-" + NormeTecApplication.deviceId + "-" + System.nanoTime());
            params.put("name", eventName);
            events.put(params);
            // Common fields go on the payload beside the events array, not inside the event.
            addCommonParams(payload);
            payload.put("events", events);

        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException while building drops the event without sending it.
            return;
        }

        String payloadEncrypt = encodePayload(payload.toString());
        // An empty encryption result or no connection drops the event, and nothing here keeps it
        // for later.
        if (!TextUtils.isEmpty(payloadEncrypt) && canSend()) {
            ApiManager.getInstance().sendEsLog(payloadEncrypt, new Callback<ESLogResponseBean>() {
                @Override
                public void onSuccess(ESLogResponseBean result) {
                }

                @Override
                public void onFailure(String errorMsg) {
                    // The failure callback only logs the payload and error; the event is not
                    // resent.
                    Log.e(TAG, "sendOutEventData() onFailure params: " + payload.toString() + " [" + eventName + "]");
                    Log.e(TAG, "sendOutEventData() onFailure errorMsg: " + errorMsg + " [" + eventName + "]");
                }
            });
        }
    }

    public final void addEventCount(JSONObject jsonObject) {
        try {
            // The post-increment sends the current count and then advances it. For example, 5 is
            // sent and 6 is stored. The increment happens before put runs, so it and the save
            // below take place even if put throws.
            jsonObject.put("event_count2", NormeTecApplication.eventCount++);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppPreferences.createDefault().putLong2("pref_event_count", NormeTecApplication.eventCount);
    }
}
