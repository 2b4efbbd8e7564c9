/*
 * Tells ActivityTracker when this AppCompatActivity is created, started, stopped and destroyed. On
 * stop it passes backPressed, which onStart and each fresh BACK key-down clear and onBackPressed
 * sets, so it is true only when a back press came after the last start.
 */
package com.tormerio.app.framework.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import app.analytics.event.Analytics;
import ads.core.ActivityTracker;
import app.session.api.SessionMarker;

public class HSAppCompatActivity extends AppCompatActivity implements SessionMarker {

    /**
     * Dismissed and set to null in onDestroy, after the super call.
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
            // A throwing back press is logged as an analytics event and still marks backPressed.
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
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backPressed = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();

        backPressed = false;
        // Reported as resumed from onStart, so the tracker sees visibility change on start and
        // stop, not on resume and pause.
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        ActivityTracker.setActivityVisible(this, backPressed);
    }

}
