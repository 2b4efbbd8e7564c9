/*
 * Gives typed access to remote experiment settings: each feature gets its own ConfigStore created
 * at class load, and static getters read one key each with a fallback default. Numeric values come
 * back as doubles and are cut to int, with -1 often meaning not assigned. reportEvent sends
 * whitelisted app events through a shared EventTracker, with values for ad-show and coin events,
 * and reportTopicEvent routes topic events to the store whose list contains them. Some switches
 * also need a second flag from ConfigManager or RemoteConfigAccess.
 */
package app.pet.config;

import autopilot.Autopilot;
import autopilot.ConfigStatus;
import autopilot.ConfigStore;
import autopilot.EventTracker;
import ad.strategy.AdStrategy;
import app.normetec.config.ConfigManager;
import app.util.AppPreferences;

import java.util.Arrays;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {

    /**
     * Stores are created during class initialization in the order of these declarations and the
     * static blocks between them, so any first access to this class sets up all of them.
     */
    public static ConfigStore petConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore judgeConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore poetryConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore rewardConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore calendarConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore groupConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore nativeConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore withdrawConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore splashConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore redPacketConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore inviteConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore backConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore othersConfig = Autopilot.getInstance().createStore("");
    /**
     * Shared tracker used only by reportEvent; topic events go through the stores instead.
     */
    public static EventTracker eventLogger = Autopilot.getInstance().createTracker();
    public static ConfigStore lotteryConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore checkInConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore quizConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore withdrawPrizeConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore guessConfig = Autopilot.getInstance().createStore("");

    static {
        // store created but not kept
        Autopilot.getInstance().createStore("");
    }

    public static ConfigStore nameConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore pushConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore activityConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore levelUpConfig = Autopilot.getInstance().createStore("");

    static {
        // store created but not kept
        Autopilot.getInstance().createStore("");
    }

    public static ConfigStore miscConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore intervalConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore welfareConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore storyConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore promotionConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore notificationConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore bubbleConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore onlineConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore timeRedConfig = Autopilot.getInstance().createStore("");
    public static ConfigStore goldenEggConfig = Autopilot.getInstance().createStore("");

    /**
     * Event names matched by reportTopicEvent; each list routes to one store, and names in no list
     * are dropped.
     */
    public static String[] poemEvents = new String[]{
            "game_start_poem",
            "fail_reward_click_poem",
            "fail_reward_show_poem",
            "win_rewardpage_show_poem",
            "win_rewardpage_click_poem",
            "win_rewardcard_show_poem",
    };

    public static String[] petRewardEvents = new String[]{
            "pet_reward_click",
    };

    public static String[] calendarEvents = new String[]{
            "calendar_show",
            "calendar_click",
            "calendar_close"
    };

    public static String[] nativeEvents = new String[]{
            "native_click",
            "native_close"
    };

    public static String[] redEvents = new String[]{
            "red_show",
            "red_open_click"
    };

    /**
     * Whitelist for reportEvent; any event not listed here is not logged at all.
     */
    public static String[] trackedEvents = new String[]{
            "game_start",
            "game_win",
            "reward_will_show",
            "reward_did_show",
            "native_will_show",
            "native_did_show",
            "bt_home_dailytask",
            "withdraw_success",
            "game_start_guess",
            "game_win_guess",
            "bt_home_guess",
            "game_hint",
            "game_hint1_guess",
            "game_hint2_guess",
            "bt_home_judge",
            "bt_home_poem",
            "game_win_poem",
            "inters_did_show",
            "coins_add",
    };

    public static boolean isReserved() {
        return false;
    }

    public static int getGuessCheckpoint() {
        // Double.intValue cuts toward zero, so 2.7 becomes 2 and -1.5 becomes -1; the default -1
        // passes through unchanged.
        return new Double(guessConfig.getDouble("reward_guess_checkpoint", -1)).intValue();
    }

    public static boolean isGuessOthersNotOptimized() {
        // Inverted flag: true when the guess_optimize_others key is false or missing.
        return !guessConfig.getBoolean("guess_optimize_others", false);
    }

    public static boolean isGuessWordsOptimized() {
        return guessConfig.getBoolean("guess_optimize_words", false);
    }

    public static boolean isBubbleEnabled() {
        return bubbleConfig.getBoolean("bubble", false);
    }

    public static boolean isTimeRedOn() {
        return timeRedConfig.getBoolean("time_red_toggle", false);
    }

    public static int getWithdrawPrizeTimes() {
        return new Double(withdrawPrizeConfig.getDouble("withdraw_prize_times", 0)).intValue();
    }

    public static String getWithdrawPrizeNumber() {
        return withdrawPrizeConfig.getString("withdraw_prize_number", "");
    }

    public static boolean isWithdrawPrizeToggleOn() {
        return withdrawPrizeConfig.getBoolean("withdraw_prize_toggle", false);
    }

    public static int getNewGuideGroup() {
        // Reads guide from backConfig, the same store that holds the back key used by
        // isBackPressOn.
        int group = new Double(backConfig.getDouble("guide", -1)).intValue();
        String message = "AutoPilot newGuideGroup:" + group;
        return group;
    }

    public static int getGoldenEggGroup() {
        // Unlike most group getters, the default here is 1, not -1.
        return new Double(goldenEggConfig.getDouble("golden_egg_group", 1)).intValue();
    }

    public static int getOnlineGroup() {
        return new Double(onlineConfig.getDouble("online_group", -1)).intValue();
    }

    public static int getNotificationInterval() {
        int interval = new Double(notificationConfig.getDouble("notification_interval", -1)).intValue();
        String message = "interval:" + interval;
        return interval;
    }

    public static int getFormattedConfigName() {
        int configName = getConfigName();
        // A config name of -1 is returned as is, before AdStrategy is asked or any parsing
        // happens.
        if (configName == -1) {
            return -1;
        }
        return Integer.parseInt(String.format("", AdStrategy.getInstance().isLowStrategy() ? "2" : "1", configName));
    }

    public static boolean isQuizOn() {
        return quizConfig.getBoolean("quiz_toggle", false);
    }

    public static int getQuizDifficultyAdd() {
        return new Double(quizConfig.getDouble("quiz_difficulty_add", 0)).intValue();
    }

    public static int getQuizDifficultyReduce() {
        return new Double(quizConfig.getDouble("quiz_difficulty_reduce", 0)).intValue();
    }

    public static String getQuizDifficultyRule() {
        return quizConfig.getString("quiz_difficulty_rule", "");
    }

    public static int getQuizChancesFree() {
        return new Double(quizConfig.getDouble("quiz_chances_free", 0)).intValue();
    }

    public static int getPushGroup() {
        return new Double(pushConfig.getDouble("push_group", -1)).intValue();
    }

    public static boolean isPushAllowed() {
        // The remote flag defaults to false, so push needs both an assigned push group and that
        // flag.
        boolean remotePush = app.remoteconfig.RemoteConfigAccess.optBoolean(false, new String[0]);
        // Both conditions must hold; a push group of -1 alone turns push off whatever the flag
        // says.
        return getPushGroup() != -1 && remotePush;
    }

    public static int getLevelUpRewardType() {
        return new Double(levelUpConfig.getDouble("level_up_reward_type", -1)).intValue();
    }

    public static int getPromotionPicType() {
        double picId = promotionConfig.getDouble("promotion_pic_type", 1);
        String message = "AutoPilot PicId:" + picId;
        return new Double(picId).intValue();
    }

    public static boolean isPromotionToggled() {
        boolean enabled = promotionConfig.getBoolean("promotion_toggle", false);
        String message = "AutoPilot is open:" + enabled;
        return enabled;
    }

    public static boolean isPetToggleOn() {
        // ConfigManager is queried first, then combined with the pet_toggle key, which defaults to
        // true; both must be true.
        boolean remote = ConfigManager.getInstance().isPetRewardEnabled();
        return petConfig.getBoolean("pet_toggle", true) && remote;
    }

    public static boolean isPoetryOn() {
        return poetryConfig.getBoolean("poetry_toggle", true);
    }

    public static boolean isJudgeToggleOn() {
        // Here the outside flag defaults to true, unlike in isPushAllowed, and both it and
        // judge_toggle must be true.
        boolean remote = app.remoteconfig.RemoteConfigAccess.optBoolean(true, new String[0]);
        return judgeConfig.getBoolean("judge_toggle", true) && remote;
    }

    public static boolean isAdFeatureOn() {
        return app.remoteconfig.RemoteConfigAccess.optBoolean(true, new String[0]);
    }

    public static boolean isBackPressOn() {
        boolean enabled = backConfig.getBoolean("back", false);
        String message = "AutoPilot isPressBackPopWindow:" + enabled;
        return enabled;
    }

    public static boolean isInviteSwitchOn() {
        return inviteConfig.getBoolean("invite_switch", false);
    }

    public static String getJudgeAutoFitDifficulty() {
        return judgeConfig.getString("auto_fit_difficulty", "");
    }

    public static String getJudgeDifficulty() {
        return judgeConfig.getString("difficulty", "");
    }

    public static boolean isJudgeAutoFit() {
        return judgeConfig.getBoolean("", true);
    }

    public static String getPoetryDifficulty() {
        return poetryConfig.getString("difficulty", "");
    }

    public static String getPoetryAutoFitDifficulty() {
        return poetryConfig.getString("auto_fit_difficulty", "");
    }

    public static boolean isPoetryAutoFit() {
        return poetryConfig.getBoolean("", true);
    }

    public static int getInterval() {
        return new Double(intervalConfig.getDouble("interval", 0)).intValue();
    }

    public static boolean isIntervalToggleOn() {
        return intervalConfig.getBoolean("toggle", false);
    }

    public static int getRewardInterval() {
        // Key interval is shared by name with intervalConfig, but this reads rewardConfig with a
        // default of 5000.
        return new Double(rewardConfig.getDouble("interval", 5000)).intValue();
    }

    public static int getRewardNohpCount() {
        return new Double(rewardConfig.getDouble("reward_nohp_count", 2)).intValue();
    }

    public static int getMainGroup() {
        return new Double(groupConfig.getDouble("main", 0)).intValue();
    }

    public static int getJudgeGroup() {
        return new Double(groupConfig.getDouble("judge", 0)).intValue();
    }

    public static int getPoetryGroup() {
        return new Double(groupConfig.getDouble("poetry", 0)).intValue();
    }

    public static boolean isNativeCloseOn() {
        return nativeConfig.getBoolean("native_close", false);
    }

    public static boolean isPhoneLotteryOn() {
        return lotteryConfig.getBoolean("phone_lottery_toggle", false);
    }

    public static boolean isMiscToggleOn() {
        return miscConfig.getBoolean("toggle", false);
    }

    public static int getConfigName() {
        return new Double(nameConfig.getDouble("config_name", -1)).intValue();
    }

    public static boolean isActivityOn() {
        return activityConfig.getBoolean("activity_toggle", false);
    }

    public static boolean isOthersGuideOn() {
        return othersConfig.getBoolean("others_guide_toggle", false);
    }

    public static boolean isOthersPopupOn() {
        return othersConfig.getBoolean("others_popup_toggle", false);
    }

    public static boolean isSystemPopupOn() {
        return othersConfig.getBoolean("system_popup_toggle", false);
    }

    public static boolean isRedPacketOn() {
        return redPacketConfig.getBoolean("red_packet_toggle", true);
    }

    public static int getSplashToggle() {
        // Defaults to 2; fractional values are cut to int like the other numeric keys.
        return new Double(splashConfig.getDouble("splash_toggle", 2)).intValue();
    }

    public static String getCheckInGroup() {
        // Same key as isCheckInNew, given as the label new or old.
        return checkInConfig.getBoolean("check_in_new", false) ? "new" : "old";
    }

    public static boolean isCheckInNew() {
        return checkInConfig.getBoolean("check_in_new", false);
    }

    public static int getWithdrawLimit() {
        // The 4.0 default is cut to 4, which is below the threshold of 13 used in getWithdrawPage.
        return new Double(withdrawConfig.getDouble("withdraw_limit", 4.0d)).intValue();
    }

    public static String getWithdrawPage() {
        String withdrawPage = withdrawConfig.getString("withdraw_page", "");
        // A non-empty store value, or an empty one while the withdraw limit is under 13, is
        // returned as is; only a null value, or an empty one with a limit of 13 or more, reaches
        // the stored fallback.
        if (withdrawPage == null || (withdrawPage.equals("") && getWithdrawLimit() >= 13)) {
            withdrawPage = AppPreferences.createDefault().getString("withdraw_page_key", "");
            // No value saved yet: one is picked and saved, so later calls read it back from
            // preferences.
            if (withdrawPage.equals("")) {
                withdrawPage = new Random().nextBoolean() ? "" : "";
                AppPreferences.createDefault().putString2("withdraw_page_key", withdrawPage);
                String message = "强制分配到新界面：" + withdrawPage;
            } else {
                String message = "读取被分配的界面：" + withdrawPage;
            }
        }
        return withdrawPage;
    }

    public static boolean isNewUserWelfareOn() {
        return welfareConfig.getBoolean("new_user_welfare_toggle", false);
    }

    public static boolean isStoryOn() {
        return storyConfig.getBoolean("toggle_story", false);
    }

    public static int getToggleState(String tag) {
        ConfigStore config = null;
        String key = null;
        if ("".equals(tag)) {
            config = petConfig;
            key = "pet_toggle";
        } else if ("".equals(tag)) {
            config = judgeConfig;
            key = "judge_toggle";
        } else if ("".equals(tag)) {
            config = poetryConfig;
            key = "poetry_toggle";
        } else if ("".equals(tag)) {
            config = nativeConfig;
            key = "native_close";
        } else if ("".equals(tag)) {
            config = redPacketConfig;
            key = "red_packet_toggle";
        } else if ("".equals(tag)) {
            config = inviteConfig;
            key = "invite_switch";
        } else {
            // -2 marks a tag that none of the branches matched, before any store is consulted.
            return -2;
        }

        ConfigStatus status = config.getStatus();
        // 1 or 0 is returned only once the store reports a remote config with a variation;
        // otherwise -1, so not-yet-decided stays apart from off.
        if (status.isRemoteConfig() && status.hasGotVariation()) {
            boolean isToggleOn = config.getBoolean(key, true);
            if (isToggleOn) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }

    public static void reportEvent(String event, JSONObject data) {
        // Arrays.asList scans the whitelist linearly on each call.
        if (Arrays.asList(trackedEvents).contains(event)) {
            String message = "(AP_App) " + event;
            // Ad-show events need the biding value: null data returns without logging, and each is
            // logged twice, under its own name and under ad_did_show.
            if (event.equals("reward_did_show") || event.equals("native_did_show") || event.equals("inters_did_show")) {
                if (data == null) {
                    return;
                }

                try {
                    // If biding is missing, the exception skips both log calls, and it is printed
                    // but not rethrown.
                    eventLogger.logEventWithValue(event, data.getDouble("biding"));
                    eventLogger.logEventWithValue("ad_did_show", data.getDouble("biding"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (event.equals("coins_add")) {
                try {
                    // coins_add logs the add_num2 value; other whitelisted events fall through to
                    // a plain logEvent with no value.
                    eventLogger.logEventWithValue(event, data.getDouble("add_num2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                eventLogger.logEvent(event);
            }
        }
    }

    public static void reportTopicEvent(String event, JSONObject data) {
        // Lists are checked in this order and the first match wins, so a name in two lists goes
        // only to the first store.
        if (Arrays.asList(petRewardEvents).contains(event)) {
            String message = "(AP_Topic) " + event;
            petConfig.logEvent(event);
        } else if (Arrays.asList(poemEvents).contains(event)) {
            String message = "(AP_Topic) " + event;
            poetryConfig.logEvent(event);
        } else if (Arrays.asList(calendarEvents).contains(event)) {
            String message = "(AP_Topic) " + event;
            calendarConfig.logEvent(event);
        } else if (Arrays.asList(nativeEvents).contains(event)) {
            String message = "(AP_Topic) " + event;
            nativeConfig.logEvent(event);
        } else if (Arrays.asList(redEvents).contains(event)) {
            String message = "(AP_Topic) " + event;
            redPacketConfig.logEvent(event);
        }
    }

}
