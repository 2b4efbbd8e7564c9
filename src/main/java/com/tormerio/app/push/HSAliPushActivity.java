/*
 * Abstract base for push popup activities that reports each lifecycle step to ActivityTracker and
 * tracks whether back was pressed. onStart clears backPressed before reporting a resume, so the
 * value onStop passes covers only the current visible period. onDestroy dismisses any held dialog
 * before reporting destruction.
 */
package com.tormerio.app.push;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import app.analytics.event.Analytics;
import ads.core.ActivityTracker;
import app.session.api.SessionMarker;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

/**
 * Handle the HS events of app's activity lifecycle.
 */
public abstract class HSAliPushActivity extends AndroidPopupActivity implements SessionMarker {
    public AlertDialog dialog;
    /**
     * Cleared in onStart and by a first back key-down, set true after onBackPressed; read by
     * onStop.
     */
    public boolean backPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.onActivityCreated(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reset here so a back press from an earlier visible period cannot reach the next onStop
        // report.
        backPressed = false;
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityTracker.setActivityVisible(this, backPressed);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drop a dialog still held in the field before the activity is reported as destroyed.
        dismissDialog();
        ActivityTracker.onActivityDestroyed(this);
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void onBackPressed() {
        // A superclass exception is caught, logged as an analytics event and printed, so the flag
        // is still set below.
        try {
            super.onBackPressed();
        } catch(Exception e) {
            Analytics.trackEvent("onBackPressedCrash");
            e.printStackTrace();
        }
        backPressed = true;
    }

    public boolean onKeyDown(int keycode, KeyEvent e) {
        // Only the first key-down of a back press clears the flag; repeats from a held key are
        // ignored.
        if (keycode == KeyEvent.KEYCODE_BACK && e.getRepeatCount() == 0) {
            backPressed = false;
        }
        return super.onKeyDown(keycode, e);
    }
}
