/*
 * Plays one rewarded ad as soon as the activity is created and reports the outcome to Unity.
 * launch passes the placement in the "placement" extra, and onCreate builds a RewardAdManager for
 * it with a listener, then shows the ad at once. onRewarded sets the shared rewarded flag, while
 * onClose and onFailed both go to onVideoFinished, which reads that flag. Unity therefore gets "1"
 * only if the reward callback came before the close or failure. onDestroy releases the manager.
 */
package com.cyvovia.normetec.common.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import ad.strategy.RewardAdManager;
import ads.core.RewardedAdAdapter;
import app.etl.params.AdError;
import app.util.ToastUtils;

import com.cyvovia.normetec.unity.support.UnityHttpSupport;
import com.unity3d.player.UnityPlayer;
import com.yqs.cn.jsb.R;

/**
 * Invisible host that plays one rewarded ad for the game's placement. When the ad closes or fails
 * it closes itself and tells Unity whether the reward was earned ("1") or not ("0").
 */
public class RewardVideoActivity extends FragmentActivity {

    public RewardAdManager adManager;
    public boolean rewarded = false;

    public static void launch(Activity activity, String placement) {
        Intent intent = new Intent(activity, RewardVideoActivity.class);
        intent.putExtra("placement", placement);
        activity.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // With no exit animation, the invisible host closes without a visible transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This suppresses the entry animation as well, so nothing flashes before the ad appears.
        overridePendingTransition(0, 0);
        adManager = new RewardAdManager(this, getIntent().getStringExtra("placement"), new RewardedAdAdapter.RewardedAdListener() {
            @Override
            public void onFailed(AdError error) {
                // After a failure the flag is normally still false, so Unity is told "0" once the
                // toast is shown.
                ToastUtils.showToastRes(R.string.loading_video_failed);
                onVideoFinished();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onRewarded(int i) {
                rewarded = true;
            }

            @Override
            public void onRewardedClick() {
            }

            @Override
            public void onClose() {
                onVideoFinished();
            }
        });
        adManager.show();
    }

    /**
     * The activity is finished first, and the result is sent only when a Unity player exists;
     * otherwise the result is dropped.
     */
    public final void onVideoFinished() {
        finish();
        if (UnityHttpSupport.instance.getUnityPlayer() != null) {
            UnityPlayer.UnitySendMessage("NativeCallback", "RewardVideoClosed", rewarded ? "1" : "0");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the manager after release means a second onDestroy cannot release it again.
        if (adManager != null) {
            adManager.release();
            adManager = null;
        }
    }
}
