/*
 * Drives the Unity game's server calls through UnityHttpSupport after a started game, and checks
 * both the JSON the game is sent back and the values NormeTecApplication keeps from it. Every call
 * goes through answer: it clears UnityPlayer.sentMessages, runs the call, waits until Screens sees
 * a message under the given name, then parses the payload of the first matching message. data then
 * picks that payload's "data" object. The tests share the static NormeTecApplication fields and
 * the one sentMessages list, so the clearing inside answer is what keeps an earlier reply from
 * being read as the current one.
 */
package com.cyvovia.normetec.unity.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.game.api.ApiManager;
import app.pet.config.DeviceUtil;
import app.util.AppPreferences;

import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.Screens;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game-server calls that the Unity game makes through UnityHttpSupport, by purpose: what the
 * game is sent back and what the shell keeps of it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    /**
     * JUnit runs this before each test method; each call below relies on the game that
     * Screens.startGame leaves behind.
     */
    @Before
    public void startGame() throws Exception {
        Screens.startGame();
    }

    @Test
    public void playUntilTheHpRunsOutThenEndALevel() throws Exception {
        JsonObject start;
        int starts = 0;
        // each start takes one HP: the shell keeps what is left, until a start is refused
        while ((start = answer(UnityHttpSupport.instance::startGame, "StartGameSuccess")).get("code").getAsInt() == 0) {
            // After each accepted start, the kept hp must equal the hp that the server reported in
            // that same answer.
            assertEquals(start.getAsJsonObject("data").get("hp").getAsInt(), NormeTecApplication.hp);
            // Counts accepted starts and fails if a tenth one is accepted (starts reaches 10), so
            // a server that never refuses ends the test instead of looping forever.
            assertTrue(++starts < 10);
        }
        // The refused start must leave the kept hp at 0.
        assertEquals(0, NormeTecApplication.hp);

        // Ending at level 3 must store 3 as the checkpoint and take the coin total from the
        // answer's data.
        JsonObject end = answer(() -> UnityHttpSupport.instance.endGame(3), "EndGameSuccess");
        assertEquals(3, NormeTecApplication.checkpoint);
        assertEquals(end.getAsJsonObject("data").get("coin").getAsInt(), NormeTecApplication.totalCoinValue);
    }

    @Test
    public void aCheckpointsRedEnvelopeIsPaidOnce() throws Exception {
        // checkpoint 5 holds one (config RedPacketCheckpoints): offered once it is reached, not before
        assertFalse(data(answer(UnityHttpSupport.instance::checkRedEnvelopProgress, "CheckRedEnvelopProgressSuccess")).get("available").getAsBoolean());
        // Ending a game at 5 is what reaches checkpoint 5 here.
        answer(() -> UnityHttpSupport.instance.endGame(5), "EndGameSuccess");
        assertTrue(data(answer(UnityHttpSupport.instance::checkRedEnvelopProgress, "CheckRedEnvelopProgressSuccess")).get("available").getAsBoolean());

        // The claim names checkpoint 5 and a value of 0.01; the total_value in the answer is what
        // the shell must keep.
        JsonObject paid = answer(() -> UnityHttpSupport.instance.rewardEnvelopProgress(5, 0.01f), "RewardRedEnvelopProgressSuccess");
        float total = paid.getAsJsonObject("data").get("total_value").getAsFloat();
        // A delta of 0 asks for exact float equality between the answer's total and the kept one.
        assertEquals(total, NormeTecApplication.redPacketCoins, 0);
        // a second claim is refused, and the kept total stays
        assertNotEquals(0, answer(() -> UnityHttpSupport.instance.rewardEnvelopProgress(5, 0.01f), "RewardRedEnvelopProgressSuccess").get("code").getAsInt());
        assertEquals(total, NormeTecApplication.redPacketCoins, 0);
    }

    @Test
    public void quizJudgePoetryAndStoryProgress() throws Exception {
        // The quiz id from this start is passed on, so the end call below closes this same quiz.
        String quiz = data(answer(UnityHttpSupport.instance::quizStartEntrance, "QuizStartEntranceSuccess")).get("quiz_id").getAsString();
        answer(() -> UnityHttpSupport.instance.quizEndGame(quiz, "画蛇添足", false), "QuizEndGameSuccess");
        // One ended quiz must show as one answered.
        assertEquals(1, data(answer(UnityHttpSupport.instance::quizAskInfo, "QuizAskInfoSuccess")).get("answered").getAsInt());

        // Both the judge game and the poetry game start at stage 1.
        assertEquals(1, data(answer(UnityHttpSupport.instance::startJudgeGame, "StartJudgeGameSuccess")).get("stage").getAsInt());
        assertEquals(0, answer(UnityHttpSupport.instance::endJudgeGame, "EndJudgeGameSuccess").get("code").getAsInt());
        assertEquals(1, data(answer(UnityHttpSupport.instance::startPoetryGame, "StartPoetryGameSuccess")).get("stage").getAsInt());

        // Finishing story s1 with 2 must show as 2 under stories.s1, and the reward for that same
        // pair must then be granted with code 0.
        answer(() -> UnityHttpSupport.instance.storyFinish("s1", 2), "StoryFinishSuccess");
        assertEquals(2, data(answer(UnityHttpSupport.instance::storyStatus, "StoryStatusSuccess")).getAsJsonObject("stories").get("s1").getAsInt());
        assertEquals(0, answer(() -> UnityHttpSupport.instance.storyReward("s1", 2), "StoryRewardSuccess").get("code").getAsInt());
    }

    @Test
    public void koiLotteryAndNewcomerRewards() throws Exception {
        assertEquals(0, answer(UnityHttpSupport.instance::getKoiReceive, "KoiReceiveSuccess").get("code").getAsInt());
        JsonObject koi = data(answer(UnityHttpSupport.instance::getKoiProcess, "KoiProcessSuccess"));
        // Both koi progress values are copied exactly from the answer, hence the delta of 0.
        assertEquals(koi.get("total_process").getAsFloat(), NormeTecApplication.totalKoiProcess, 0);
        assertEquals(koi.get("today_process").getAsFloat(), NormeTecApplication.todayKoiProcess, 0);

        // a lottery task's phone pieces add to the kept count; the lottery info sets it to the server's
        float pieces = NormeTecApplication.phoneCrumbProgress;
        JsonObject task = data(answer(() -> UnityHttpSupport.instance.getLuckyTaskReward(1), "LuckyTaskRewardSuccess"));
        // The kept count is a float sum here, so a delta of 1e-6 allows for rounding in the
        // addition.
        assertEquals(pieces + task.get("reward_value").getAsFloat(), NormeTecApplication.phoneCrumbProgress, 1e-6);
        JsonObject info = data(answer(UnityHttpSupport.instance::getPhoneLotteryInfo, "GetPhoneLotteryInfoSuccess"));
        // Here the count is replaced by the server's value, not added to, so it must match
        // exactly.
        assertEquals(info.get("current_phone_count").getAsFloat(), NormeTecApplication.phoneCrumbProgress, 0);

        // Its answer is not inspected; it is called before the reward claim, whose code must be 0.
        answer(UnityHttpSupport.instance::newComerStart, "NewComerStartSuccess");
        assertEquals(0, answer(UnityHttpSupport.instance::newComerTaskReward, "NewComerRewardSuccess").get("code").getAsInt());
    }

    @Test
    public void aWrongInviteCodeIsRefusedAndARightOneTaken() throws Exception {
        // The invite code is read while the first login's player is active, so it belongs to that
        // player.
        String friendsCode = data(answer(UnityHttpSupport.instance::getInvitorInfo, "GetInvitorInfoSuccess")).get("invite_code").getAsString();
        // this device's own player
        AppPreferences.createDefault().putString2(DeviceUtil.PREF_DEVICE_ID, "second-device");
        // Logging in again after the device id changes makes the calls below run as the second
        // player.
        Screens.call(cb -> ApiManager.getInstance().login(cb));

        // A made-up code must be refused with a nonzero code before the real one is tried.
        assertNotEquals(0, answer(() -> UnityHttpSupport.instance.codeInvitee("XX0000"), "CodeInviteSuccess").get("code").getAsInt());
        assertEquals(0, answer(() -> UnityHttpSupport.instance.codeInvitee(friendsCode), "CodeInviteSuccess").get("code").getAsInt());
        // After the real code is taken, my_inviter must be a non-empty string.
        assertFalse(data(answer(UnityHttpSupport.instance::getInvitorInfo, "GetInvitorInfoSuccess")).get("my_inviter").getAsString().isEmpty());
    }

    /** Makes the game's call and waits for the answer that the game gets under that name. */
    private static JsonObject answer(Runnable call, String method) throws Exception {
        // Clears old messages so the scan below cannot pick up an earlier reply under the same
        // name.
        UnityPlayer.sentMessages.clear();
        call.run();
        // Blocks until Screens reports a message with that name, so the scan below has something
        // to find.
        Screens.waitUntil(() -> Screens.unityReceived(method));
        // Locks the list while scanning, so a message added meanwhile cannot break the iteration.
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) {
                // Each message holds the method name at index 1 and the JSON payload at index 2;
                // the first match wins.
                if (message[1].equals(method)) {
                    return JsonParser.parseString(message[2]).getAsJsonObject();
                }
            }
        }
        // Reached only if the wait ended but no message under that name is in the list; the error
        // carries the method name.
        throw new AssertionError(method);
    }

    /**
     * Takes the answer's "data" object; it gives null when the answer has none.
     */
    private static JsonObject data(JsonObject answer) {
        return answer.getAsJsonObject("data");
    }
}
