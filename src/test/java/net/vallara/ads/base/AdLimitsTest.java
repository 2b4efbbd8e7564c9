/*
 * Sets the config's MaxShowTimes to 3 through a ConfigServer case, writes 3 into the ad SDK's own
 * impression count, and checks that a reward-video request from the game ends in
 * RewardVideoClosed. The game is built only after AppContext has taken the limit, so the request
 * meets the limit from the start.
 */
package net.vallara.ads.base;

import android.content.Context;

import app.etl.params.AppContext;

import com.cyvovia.normetec.Screens;
import com.cyvovia.normetec.ShowScreen;
import com.cyvovia.normetec.common.reward.RewardVideoActivity;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;
import com.google.gson.JsonObject;

import configserver.ConfigServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The config's ad limits stop the SDK loading ads. */
@RunWith(RobolectricTestRunner.class)
public class AdLimitsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        JsonObject limit = new JsonObject();
        limit.addProperty("Application/AD/MaxShowTimes", "3");
        // The case is registered before the class setup call below, so it is on hand for the app's
        // config.
        ConfigServer.addCase("topic-app-config", "case-ad-limit", null, limit);
        ShowScreen.startStandIns();
    }

    @Test
    public void noAdLoadsOnceTheShowLimitIsReached() throws Exception {
        ShowScreen.setUpDevice();
        // this install has shown 3 ads (the ad SDK's count)
        RuntimeEnvironment.getApplication().getSharedPreferences("acb_ads_common", Context.MODE_PRIVATE)
                .edit().putInt("impression_count", 3).apply();
        // Waits until the app holds the limit of 3 before the game starts, so the reward request
        // meets it.
        Screens.waitUntil(() -> AppContext.getInstance().maxShowTimes == 3);
        UnitySupportPlayerActivity game = Robolectric.buildActivity(UnitySupportPlayerActivity.class).setup().get();
        NativeAPI.showRewardVideo("add_power");
        Screens.open(game, RewardVideoActivity.class);
        // no ad: the game is told at once that the video closed without reward
        Screens.waitUntil(() -> Screens.unityReceived("RewardVideoClosed"));
    }
}
