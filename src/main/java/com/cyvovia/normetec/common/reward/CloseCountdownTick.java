package com.cyvovia.normetec.common.reward;

import android.view.View;

import java.util.Timer;

public class CloseCountdownTick implements Runnable {

    public final CloseCountdownTask task;

    public CloseCountdownTick(CloseCountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The counter changes only on the main thread, so ticks never race each other. Reaching 0
        // stops the timer and swaps the countdown text for the close button; a tick queued before
        // the dialog was destroyed finds the timer already cancelled and gone.
        task.remaining--;
        if (task.remaining == 0) {
            Timer timer = RewardDialogFragment.getCloseTimer(task.fragment);
            if (timer != null) {
                timer.cancel();
            }
            task.textView.setVisibility(View.GONE);
            task.closeButton.setVisibility(View.VISIBLE);
        } else {
            task.textView.setText(String.valueOf(task.remaining));
        }
    }
}
