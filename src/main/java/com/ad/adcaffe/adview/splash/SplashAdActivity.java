/*
 * Shows the SplashAd handed over in the static field in a full-screen activity, and finishes at
 * once if there is none. Its close button finishes the activity, and a separate 5-second countdown
 * does the same. onDestroy notifies dismiss, releases the ad, cancels the countdown and clears the
 * static reference.
 */
package com.ad.adcaffe.adview.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.adtrack.LogConfig;

import net.vallara.ads.R;

public class SplashAdActivity extends Activity {
	/**
	 * Hand-off slot the caller fills before starting this activity; onDestroy clears it.
	 */
	public static SplashAd splashAd;
	public Context mContext;
	public CountDownTimer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_ad);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this;
		FrameLayout parent = (FrameLayout) findViewById(R.id.splash_container);
		if (splashAd != null) {
			// Replaces SplashAd's own close listener, so dismissal is reported from onDestroy
			// instead.
			splashAd.getCloseButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}

			});

			// A view can have only one parent, so it is detached before being added here.
			if ((ViewGroup) splashAd.getParent() != null) {
				((ViewGroup) splashAd.getParent()).removeView(splashAd);
			}
			parent.addView(splashAd);
			if (splashAd.getSplashAdController() == null) {
				finish();
				Log.e(LogConfig.logTag, "failed to find controller");
			}

		} else {
			finish();
			return;
		}

		// Updates the close button label each second and finishes the activity when time runs out.
		timer = new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long l) {
				splashAd.getCloseButton().setText((l / 1000) + "秒|跳过");
			}

			@Override
			public void onFinish() {
				finish();
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (splashAd != null) {
			if (splashAd.getSplashAdListener() != null)
				splashAd.getSplashAdListener().onDismiss(splashAd);
			splashAd.release();
		}
		if (timer != null) {
			timer.cancel();
		}
		splashAd = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


}
