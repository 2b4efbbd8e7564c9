/*
 * Preference-screen base activity that reports its lifecycle to ActivityTracker. onCreate reports
 * creation, onStart reports a resume, onStop reports visibility with the backPressed flag, and
 * onDestroy dismisses any held dialog before reporting destruction. The back-key handlers keep
 * that flag current for onStop.
 */
package com.tormerio.app.framework.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import app.analytics.event.Analytics;
import ads.core.ActivityTracker;
import app.session.api.SessionMarker;

@SuppressWarnings ("deprecation")
public class HSPreferenceActivity extends PreferenceActivity implements SessionMarker {

	public AlertDialog dialog;
	// Set true after onBackPressed runs, even when the superclass throws, and cleared only by a
	// first back key-down in onKeyDown; onStop hands its current value to ActivityTracker.
	public boolean backPressed;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.onActivityCreated(this);
	}

	public void onRestart() {
		super.onRestart();
	}

	public void onPause() {
		super.onPause();
	}

	public void onStart() {
		super.onStart();
		ActivityTracker.onActivityResumed(this);
	}

	public void onResume() {
		super.onResume();
	}

	public void onStop() {
		super.onStop();
		ActivityTracker.setActivityVisible(this, backPressed);
	}

	public void onDestroy() {
		super.onDestroy();
		// Dismissed before destruction is reported, so a dialog still stored in the field does not
		// outlive its activity window.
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
		try {
			super.onBackPressed();
		} catch(Exception e) {
			Analytics.trackEvent("onBackPressedCrash");
			e.printStackTrace();
		}
		backPressed = true;
	}

	public boolean onKeyDown(int keycode, KeyEvent e) {
		// A repeat count of 0 matches only the first key-down of a held back key, so auto-repeat
		// events leave the flag unchanged.
		if (keycode == KeyEvent.KEYCODE_BACK && e.getRepeatCount() == 0) {
			backPressed = false;
		}
		return super.onKeyDown(keycode, e);
	}
}
