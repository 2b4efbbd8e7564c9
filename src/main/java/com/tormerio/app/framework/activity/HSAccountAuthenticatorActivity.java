/*
 * Forwards this account authenticator screen's lifecycle to ActivityTracker: created, started
 * (reported through onActivityResumed), stopped together with a back-press flag, and destroyed.
 * backPressed is cleared on a fresh BACK key-down and set once onBackPressed returns, so onStop
 * reports whether a back press followed the last key-down; onStart leaves the flag as it is.
 */
package com.tormerio.app.framework.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import app.analytics.event.Analytics;
import ads.core.ActivityTracker;
import app.session.api.SessionMarker;

/**
 * An {@link AccountAuthenticatorActivity} that logs activity start and end for
 * usage statistics.
 */
public class HSAccountAuthenticatorActivity extends AccountAuthenticatorActivity
        implements SessionMarker {

    /**
     * Any dialog a subclass stores here is dismissed and cleared in onDestroy.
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
            // A failure in the platform back handling is counted as an analytics event instead of
            // crashing, and backPressed is still set afterwards.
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

        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        ActivityTracker.setActivityVisible(this, backPressed);
    }

}
