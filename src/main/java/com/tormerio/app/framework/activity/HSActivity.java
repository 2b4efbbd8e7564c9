/*
 * Reports a plain Activity's lifecycle to ActivityTracker: created, started (through
 * onActivityResumed), stopped with a back-press flag, and destroyed. backPressed is cleared on
 * start and on each fresh BACK key-down, then set when onBackPressed returns, so onStop tells
 * whether the screen stops after a back press.
 */
package com.tormerio.app.framework.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import app.analytics.event.Analytics;
import ads.core.ActivityTracker;
import app.session.api.SessionMarker;

/**
 * An {@link Activity} that logs activity start and end for usage statistics.
 */
public class HSActivity extends Activity implements SessionMarker {
    /**
     * Subclasses may put a dialog here; onDestroy dismisses it and drops the reference.
     */
    public AlertDialog alertDialog;
    public boolean backPressed = false;

    public void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Exceptions from the back handling are counted as an analytics event, and the flag is
            // still set.
            super.onBackPressed();
        } catch (Exception e) {
            Analytics.trackEvent("onBackPressedCrash");
            e.printStackTrace();
        }

        backPressed = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityTracker.onActivityCreated(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        dismissAlertDialog();

        ActivityTracker.onActivityDestroyed(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 limits the reset to the first down event, not auto-repeats while the key
        // is held.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backPressed = false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        backPressed = false;

        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        ActivityTracker.setActivityVisible(this, backPressed);
    }

}
