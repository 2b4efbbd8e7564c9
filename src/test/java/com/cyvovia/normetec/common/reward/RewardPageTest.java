/*
 * Tests for the reward page that the game opens through NativeAPI.startRewardPage, each starting
 * its own game activity first. The first test builds the page by hand so it can see the dialog's
 * close button at the moment the view is made. It then checks the shown amounts, waits for the
 * button to appear, closes the page and expects a RewardPageClosed message with the event id. The
 * second test starts AdServer, taps the double button, plays the rewarded video to its reward and
 * close, and expects the amount to double and the coin total to match the server's profile.
 */
package com.cyvovia.normetec.common.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import app.game.api.ApiManager;

import com.ad.adcaffe.adview.rewardedvideo.RewardedVideoActivity;

import com.cyvovia.normetec.Screens;
import com.cyvovia.normetec.common.http.api.bean.UserProfileBean;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.yqs.cn.jsb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RewardPageTest {

    @Test
    public void theRewardPageClosesAfterItsCountdownAndTellsTheGame() throws Exception {
        UnitySupportPlayerActivity game = Screens.startGame();
        // The first argument is echoed back as the close message's argument (checked below), 20
        // becomes content_value and 120 becomes coin_value_text; the last flag is false here and
        // true in the doubling test.
        NativeAPI.startRewardPage("ev1", 20, 0, 0, 120, "game_round", false);
        // the close button as the dialog's view is made: the countdown is a real-time timer, which
        // the page's start on a loaded machine can outlast before the test looks
        ActivityController<RewardActivity> page = Robolectric.buildActivity(RewardActivity.class, shadowOf(game).getNextStartedActivity()).create();
        // A one-element array lets the anonymous callback write a result; -1 means the callback
        // never ran, which makes the GONE check below fail instead of passing by chance.
        int[] closeAtFirst = {-1};
        // Registered after create() but before start(), so it is in place for the view creation
        // the later lifecycle steps trigger; false limits it to fragments of this manager.
        page.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                closeAtFirst[0] = v.findViewById(R.id.close_btn).getVisibility();
            }
        }, false);
        // The remaining lifecycle steps; after visible() the dialog fragment is looked up by its
        // tag.
        RewardActivity host = page.start().postCreate(null).resume().visible().get();
        RewardDialogFragment dialog = (RewardDialogFragment) host.getSupportFragmentManager().findFragmentByTag("RewardDialogFragment");
        View view = dialog.getView();
        assertEquals("20", ((TextView) view.findViewById(R.id.content_value)).getText().toString());
        assertEquals("120", ((TextView) view.findViewById(R.id.coin_value_text)).getText().toString());

        View close = view.findViewById(R.id.close_btn);
        // The visibility recorded at creation is checked, not the current one, because the timer
        // may already have revealed the button.
        assertEquals(View.GONE, closeAtFirst[0]);
        Screens.waitUntil(() -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        Screens.waitUntil(host::isFinishing);

        // In each sent message, element 1 is read as the message name and element 2 as its
        // argument.
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("RewardPageClosed", last[1]);
        assertEquals("ev1", last[2]);
        assertTrue(dialog.isDismissed());
    }

    @Test
    public void aWatchedAdDoublesTheReward() throws Exception {
        UnitySupportPlayerActivity game = Screens.startGame();
        AdServer.start();
        // a device has an Android id; the ad SDK uses it when there is no advertising id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        NativeAPI.startRewardPage("ev2", 20, 0, 0, 120, "game_round", true);
        RewardActivity host = Screens.open(game, RewardActivity.class);
        RewardDialogFragment dialog = (RewardDialogFragment) host.getSupportFragmentManager().findFragmentByTag("RewardDialogFragment");

        dialog.getView().findViewById(R.id.reward_double_btn).performClick();
        // pendingView being set is the sign that the ad is ready and its activity has been started
        // by the host.
        Screens.waitUntil(() -> RewardedVideoActivity.pendingView != null);
        // The rewarded video activity is built from the intent the host started, and setup() runs
        // it through create, start and resume.
        ActivityController<RewardedVideoActivity> ad = Robolectric.buildActivity(RewardedVideoActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // the creative's script reports the reward, then the player closes the ad
        ad.get().view.onReward();
        ad.get().view.getCloseButton().performClick();
        // Tearing the ad activity down returns control to the dialog, which then applies the
        // doubled reward.
        ad.pause().stop().destroy();

        TextView value = dialog.getView().findViewById(R.id.content_value);
        // The amount of 20 passed at start doubles to 40; the update arrives asynchronously, so
        // the test polls for it.
        Screens.waitUntil(() -> "40".equals(value.getText().toString()));
        // The profile is read from the server after doubling, so the displayed coin total must
        // already include the doubled reward.
        UserProfileBean profile = Screens.call(cb -> ApiManager.getInstance().getUserProfile(cb));
        assertEquals(String.valueOf(profile.getData().getTotal_coin_value()), ((TextView) dialog.getView().findViewById(R.id.coin_value_text)).getText().toString());
        assertTrue(dialog.isDoubled());
    }
}
