/*
 * Runs the reward dialog's close countdown. A timer thread calls run once a second, and run passes
 * a CloseCountdownTick to the main thread, which lowers remaining and shows the close button when
 * it reaches 0.
 */
package com.cyvovia.normetec.common.reward;

import android.view.View;
import android.widget.TextView;

import app.util.ThreadUtils;

import java.util.TimerTask;

public class CloseCountdownTask extends TimerTask {

    public final RewardDialogFragment fragment;
    public final TextView textView;
    public final View closeButton;

    /**
     * These are seconds left before the close button appears. With a one-second period, the ticks
     * show "2", then "1", then the button.
     */
    public int remaining = 3;

    public CloseCountdownTask(RewardDialogFragment fragment, TextView textView, View closeButton) {
        this.fragment = fragment;
        this.textView = textView;
        this.closeButton = closeButton;
    }

    @Override
    public void run() {
        ThreadUtils.runOnMainThread(new CloseCountdownTick(this));
    }
}
