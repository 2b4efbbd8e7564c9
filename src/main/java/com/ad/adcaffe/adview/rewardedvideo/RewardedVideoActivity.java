/*
 * Hosts a rewarded video view full screen. The view is handed over through the static pendingView
 * field, taken once in onCreate, attached to this activity and asked to show its preloaded ad.
 * onReward, startCountDown and onShowClose each post their work to the UI thread. The reward fires
 * at most once, and the close button appears either when the countdown ends or when onShowClose is
 * called. onDestroy stops the timer, detaches the view and tells the listener the ad was
 * dismissed.
 */
package com.ad.adcaffe.adview.rewardedvideo;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

/**
 * Full-screen host of a rewarded video: shows pendingView and handles the reward from the
 * creative's JS, the close button and the close countdown.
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
        // Cleared right away so a later launch cannot pick up the same view again. With no view,
        // the activity closes.
        pendingView = null;
        if (view == null) {
            finish();
            return;
        }
        // A view can have only one parent, so it is detached from any earlier container before
        // becoming this activity's content.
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
        // Starts the ad only after the view is attached and the close button is wired.
        view.showPreloadedAd(view.getmPlacementID());
    }

    /**
     * The creative reached the reward point: reports the reward tracking and tells the listener
     * (only once).
     */
    public void onReward() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag makes the reward fire once per activity, even if it is reported several
                // times.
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
     * Shows the close button when the countdown ends; until then the timer button shows the
     * seconds left.
     */
    public void startCountDown(final long millisInFuture) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Restarting cancels any running countdown, so two timers never write to the same
                // label.
                if (timer != null) {
                    timer.cancel();
                }
                view.getTimer_image().setVisibility(View.VISIBLE);
                // Ticks every second, and the label shows whole seconds left. For example, 4999 ms
                // left shows 4.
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
                // Showing the close button early cancels the countdown so its onFinish cannot run
                // later.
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
        // Cancelling the timer stops pending ticks from touching a view that is no longer shown.
        if (timer != null) {
            timer.cancel();
        }
        if (view != null) {
            view.setActivity(null);
            if (view.getRewardedvideoAdListener() != null) {
                // Dismissal is reported on every destroy that had a view, whether or not the
                // reward was earned.
                view.getRewardedvideoAdListener().onDismiss(view);
            }
            // Detaching the view lets it be placed in another container later.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }
}
