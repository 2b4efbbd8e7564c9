package com.ad.adcaffe.adview.rewardedvideo;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

/**
 * 激励视频的全屏宿主：展示 pendingView，处理素材 JS 发来的奖励、关闭按钮与关闭倒计时
 */
public class RewardedVideoActivity extends Activity {

    public static RewardedVideoView pendingView;

    public RewardedVideoView view;

    public CountDownTimer timer;

    public boolean rewarded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = pendingView;
        pendingView = null;
        if (view == null) {
            finish();
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        setContentView(view);
        view.setActivity(this);
        view.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        view.showPreloadedAd(view.getmPlacementID());
    }

    /**
     * 素材播放到发奖励的位置：上报奖励追踪并通知监听者（只发一次）
     */
    public void onReward() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewarded || view == null) {
                    return;
                }
                rewarded = true;
                view.getTracker().reportRewardTracers(view.getAdDisplayed());
                view.getRewardedvideoAdListener().onReward(view);
            }
        });
    }

    /**
     * 倒计时结束后显示关闭按钮，倒计时期间在计时按钮上显示剩余秒数
     */
    public void startCountDown(final long millisInFuture) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (timer != null) {
                    timer.cancel();
                }
                view.getTimer_image().setVisibility(View.VISIBLE);
                timer = new CountDownTimer(millisInFuture, 1000) {
                    @Override
                    public void onTick(long l) {
                        view.getTimer_image().setText((l / 1000) + "秒");
                    }

                    @Override
                    public void onFinish() {
                        view.getTimer_image().setVisibility(View.GONE);
                        view.getCloseButton().setVisibility(View.VISIBLE);
                    }
                }.start();
            }
        });
    }

    public void onShowClose() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (timer != null) {
                    timer.cancel();
                }
                view.getTimer_image().setVisibility(View.GONE);
                view.getCloseButton().setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (view != null) {
            view.setActivity(null);
            if (view.getRewardedvideoAdListener() != null) {
                view.getRewardedvideoAdListener().onDismiss(view);
            }
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }
}
