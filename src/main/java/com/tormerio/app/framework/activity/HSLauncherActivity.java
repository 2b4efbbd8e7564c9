/*
 * Reports a LauncherActivity's lifecycle to ActivityTracker: created, started (through
 * onActivityResumed), stopped with a back-press flag, and destroyed. backPressed is cleared on a
 * fresh BACK key-down and set after onBackPressed; onStart does not clear it.
 */
package com.tormerio.app.framework.activity;

import android.app.AlertDialog;
import android.app.LauncherActivity;
import android.os.Bundle;
import android.view.KeyEvent;

import app.analytics.event.Analytics;
import ads.core.ActivityTracker;
import app.session.api.SessionMarker;

/**
 * An {@link LauncherActivity} that logs activity start and end for usage
 * statistics.
 */
public class HSLauncherActivity extends LauncherActivity implements SessionMarker {

	public AlertDialog alertDialog;
	/**
	 * No initializer, so it starts false as a Java boolean field.
	 */
	public boolean backPressed;

	public void dismissAlertDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// A failure in the back handling is counted as an analytics event and the flag is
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
		// Only the first down event of a press clears the flag.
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
