/*
 * Hosts a reward dialog and nothing else. The static starters pack the reward details into Intent
 * extras, and onCreate reads them back with defaults, adjusts them and shows RewardDialogFragment.
 * When the dialog is dismissed the activity finishes and, if a Unity player exists, notifies Unity
 * with the event id. Transitions are turned off on both entry and exit, so the dialog appears
 * without an activity animation.
 */
package com.cyvovia.normetec.common.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;

import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnityHttpSupport;
import com.unity3d.player.UnityPlayer;

public class RewardActivity extends FragmentActivity {

    /**
     * Starts a fixed-amount reward with rewardType 4, zero event ids and doubling turned off. The
     * int value is widened to double because onCreate reads it with getDoubleExtra, which would
     * return its default 0 for an int extra. The type extra is stored as a string, so onCreate's
     * getIntExtra falls back to 1.
     */
    public static void startDefaultReward(Context context, int value, int totalCoin, String source) {
        Intent intent = new Intent(context, RewardActivity.class);
        intent.putExtra("eventId", "");
        intent.putExtra("rewardType", 4);
        intent.putExtra("value", (double) value);
        intent.putExtra("rewardEventType", 0);
        intent.putExtra("rewardEventId", 0);
        intent.putExtra("totalCoin", totalCoin);
        intent.putExtra("source", source);
        intent.putExtra("type", "");
        intent.putExtra("canDoubleReward", false);
        context.startActivity(intent);
    }

    public static void startReward(Context context, String eventId, double value, int rewardEventType,
                                   int rewardEventId, int totalCoin, String source, int type, boolean canShowDoubleChest) {
        int rewardType;
        // Maps the caller's type to a rewardType: 2 becomes 10, 3 stays 3, and any other value
        // becomes 1; for example, type 5 gives rewardType 1.
        switch (type) {
            case 2: {
                rewardType = 10;
                break;
            }
            case 3: {
                rewardType = 3;
                break;
            }
            default: {
                rewardType = 1;
                break;
            }
        }
        Intent intent = new Intent(context, RewardActivity.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("rewardType", rewardType);
        intent.putExtra("value", value);
        intent.putExtra("rewardEventType", rewardEventType);
        intent.putExtra("rewardEventId", rewardEventId);
        intent.putExtra("totalCoin", totalCoin);
        intent.putExtra("source", source);
        // Here type is stored as an int, so onCreate reads back the caller's value.
        intent.putExtra("type", type);
        intent.putExtra("canDoubleReward", canShowDoubleChest);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both animations removes the exit transition, matching onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content is added, which is why it comes right
        // after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0, 0);
        Intent intent = getIntent();
        String rewardEventId = intent.getStringExtra("eventId");
        int rewardType = intent.getIntExtra("rewardType", 1);
        double value = intent.getDoubleExtra("value", 0);
        int rewardEventType = intent.getIntExtra("rewardEventType", 0);
        int rewardId = intent.getIntExtra("rewardEventId", 0);
        int totalCoin = intent.getIntExtra("totalCoin", 0);
        String source = intent.getStringExtra("source");
        int type = intent.getIntExtra("type", 1);
        // Defaults to true when the extra is missing, but preview mode always forces doubling off.
        boolean canDoubleReward = intent.getBooleanExtra("canDoubleReward", true);
        if (NativeAPI.isInPreview()) {
            canDoubleReward = false;
        }
        if (TextUtils.isEmpty(source)) {
            source = "unknown";
        }
        RewardDialogFragment rewardDialogFragment = RewardDialogFragment.createAndShow(getSupportFragmentManager(), rewardEventId, rewardType, value, rewardEventType, rewardId, totalCoin, source, type, canDoubleReward);
        // On dismiss the activity finishes and then tells the Unity object NativeCallback that the
        // reward page closed, passing the event id, which is empty for default rewards.
        rewardDialogFragment.setOnDismissListener((dialog ->
                {
                    finish();
                    if (UnityHttpSupport.instance.getUnityPlayer() != null) {
                        UnityHttpSupport.instance.getUnityPlayer();
                        UnityPlayer.UnitySendMessage("NativeCallback", "RewardPageClosed", rewardEventId);
                    }
                }
        ));
    }

}
