/*
 * Puts a SplashAd into a parent view group and renders its ad. Markup ads (isadm == 1) are loaded
 * into the WebView through NetworkUtil.loadBase64Html, and others load their first image url into
 * the ImageView with Glide. It then shows the close button and icon, starts the countdown, reports
 * impressions and fires onShow. Any failure hides the view and reports onFail.
 */
package com.ad.adcaffe.adview.splash;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.ads.util.NetworkUtil;
import app.adtrack.AdPresenter;
import app.adtrack.LogConfig;

import com.ad.adcaffe.Model.Ad;
import com.bumptech.glide.Glide;

public class SplashAdController {

	public Ad mAd;
	public Context mContext;
	public AdPresenter mLoader;
	public SplashAd.SplashAdListener mSplashAdListener;
	public SplashAd mSplashAd;

	public SplashAdController(Context context, SplashAd ad) {
		mContext = context.getApplicationContext();
		mSplashAd = ad;
		// The listener is copied here once, while onShow below is read fresh from the ad.
		mSplashAdListener = ad.getSplashAdListener();
		mLoader = new AdPresenter(mContext);
	}

	public void showAd(final SplashAd splashAd, final String requestId,
			final String placment, ViewGroup parent) {
		try {
			mAd = splashAd.getAdDisplayed();
			if (mAd != null) {
				splashAd.setVisibility(View.VISIBLE);
				if (splashAd.getParent() != null) {
					((ViewGroup) splashAd.getParent()).removeView(splashAd);
				}
				// An invisible parent reports onFail and returns before adding the view, leaving
				// it detached.
				if (parent.getVisibility() != View.VISIBLE) {
					mSplashAdListener.onFail(new Exception("View Group NOT Visible"));
					return;
				}
				parent.addView(splashAd);
				if(mAd.isadm == 1){
					splashAd.getImageView().setVisibility(View.GONE);
					splashAd.getImageWebView().setVisibility(View.VISIBLE);
					NetworkUtil.loadBase64Html(splashAd.getImageWebView(), mAd.adm);
				}
				else{
					splashAd.getImageView().setVisibility(View.VISIBLE);
					splashAd.getImageWebView().setVisibility(View.GONE);
					// Only the first url is used; an empty list throws and is reported through the
					// catch below.
					Glide.with(mContext).load(mAd.ad.urls.get(0)).into(splashAd.getImageView());
				}
				splashAd.getCloseButton().setVisibility(View.VISIBLE);
				splashAd.getAdIcon().setVisibility(View.VISIBLE);
				splashAd.startTimer();
				splashAd.getTracker().reportImpressions(mAd, requestId, placment);
				splashAd.getSplashAdListener().onShow(splashAd);
			} else {
				splashAd.setVisibility(View.GONE);
				mSplashAdListener.onNoAdAvailable(splashAd);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LogConfig.logTag, "display ad failed");
			splashAd.setVisibility(View.GONE);
			mSplashAdListener.onFail(e);
		}

	}

}
