/*
 * Checks that NativeAPI.showInterstitial opens the ad SDK's InterstitialActivity and that the game
 * then receives InterstitialAdShowSuccess. The show needs an ad on hand, so the test first records
 * twenty reward shows, asks for an interstitial if eligible, and waits until the
 * Interstitial_Strategy controller holds exactly one ad.
 */
package com.cyvovia.normetec.unity.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ad.strategy.AdStrategy;
import ad.strategy.InterstitialAdManager;
import ads.interstitial.InterstitialManager;

import com.ad.adcaffe.adview.interstitial.InterstitialActivity;
import com.cyvovia.normetec.Screens;
import com.cyvovia.normetec.ShowScreen;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's own interstitial (NativeAPI.showInterstitial), on while the config's switch is. */
@RunWith(RobolectricTestRunner.class)
public class GameInterstitialTest {

    @BeforeClass
    public static void standIns() throws Exception {
        ShowScreen.startStandIns();
    }

    @Test
    public void gameOverShowsAnInterstitial() throws Exception {
        ShowScreen.setUpDevice();
        UnitySupportPlayerActivity game = Robolectric.buildActivity(UnitySupportPlayerActivity.class).setup().get();
        // a low reward click rate lets a started game request interstitials
        for (int i = 0; i < 20; i++) {
            AdStrategy.getInstance().recordRewardShow();
        }
        InterstitialAdManager.getInstance().requestAdIfEligible();
        // The show below needs a loaded ad, so this waits until the pool holds exactly one.
        Screens.waitUntil(() -> InterstitialManager.getInstance().getController(game, "Interstitial_Strategy").getPoolSize() == 1);

        NativeAPI.showInterstitial("game_over");
        // A one-element array lets the lambda store the intent it polled, since a captured local
        // must be effectively final.
        Intent[] shown = new Intent[1];
        Screens.waitUntil(() -> (shown[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(InterstitialActivity.class.getName(), shown[0].getComponent().getClassName());
        // Robolectric only records a started activity, so the test builds it from that intent; its
        // show must then reach the game.
        Robolectric.buildActivity(InterstitialActivity.class, shown[0]).setup();
        Screens.waitUntil(() -> Screens.unityReceived("InterstitialAdShowSuccess"));
    }
}
