/*
 * Drives a rewarded ad from the game's activity and waits until the ad server has counted exactly
 * one ad_impression event. The local servers start once for the class, and the device id is set
 * before the activity is built. NativeAPI then asks for the video, the RewardVideoActivity it
 * started is built from its intent, and the server's count is polled.
 */
package app.etl.params;

import adserver.AdServer;

import com.cyvovia.normetec.Screens;
import com.cyvovia.normetec.ShowScreen;
import com.cyvovia.normetec.common.reward.RewardVideoActivity;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad SDK's event batches reach its event address (the ad-server stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AdEventUploadTest {

    @BeforeClass
    public static void standIns() throws Exception {
        ShowScreen.startStandIns();
    }

    @Test
    public void rewardedAdPostsItsImpressionBatch() throws Exception {
        ShowScreen.setUpDevice();
        UnitySupportPlayerActivity game = Robolectric.buildActivity(UnitySupportPlayerActivity.class).setup().get();
        NativeAPI.showRewardVideo("add_power");
        Screens.open(game, RewardVideoActivity.class);
        // waitUntil runs the main looper in 20 ms steps for up to a minute, so a count that never
        // reaches exactly 1 fails with "timed out".
        Screens.waitUntil(() -> AdServer.events("ad_impression") == 1);
    }
}
