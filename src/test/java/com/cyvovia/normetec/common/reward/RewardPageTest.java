package com.cyvovia.normetec.common.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cyvovia.normetec.Screens;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.yqs.cn.jsb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardPageTest {

    @Test
    public void theRewardPageClosesAfterItsCountdownAndTellsTheGame() throws Exception {
        UnitySupportPlayerActivity game = Screens.startGame();
        NativeAPI.startRewardPage("ev1", 20, 0, 0, 120, "game_round", false);
        RewardActivity host = Screens.open(game, RewardActivity.class);
        RewardDialogFragment dialog = (RewardDialogFragment) host.getSupportFragmentManager().findFragmentByTag("RewardDialogFragment");
        View view = dialog.getView();
        assertEquals("20", ((TextView) view.findViewById(R.id.content_value)).getText().toString());
        assertEquals("120", ((TextView) view.findViewById(R.id.coin_value_text)).getText().toString());

        View close = view.findViewById(R.id.close_btn);
        assertEquals(View.GONE, close.getVisibility());
        Screens.waitUntil(() -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        Screens.waitUntil(host::isFinishing);

        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("RewardPageClosed", last[1]);
        assertEquals("ev1", last[2]);
        assertTrue(dialog.isDismissed());
    }
}
