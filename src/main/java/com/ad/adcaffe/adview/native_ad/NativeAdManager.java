/*
 * Keeps a native ad listener and adapter and creates AdCaffeNativeAd objects configured with them.
 */
package com.ad.adcaffe.adview.native_ad;

import android.content.Context;

import app.adtrack.AdPresenter;

public class NativeAdManager {
    public interface NativeAdListener {
        void onAdLoaded(AdCaffeNativeAd nativeAd);

        void onAdClick();

        void onShow();

        void onNoAdAvailable();

        void onFail(Exception exception);
    }

    public Context mContext;
    public AdPresenter mloader;
    public NativeAdListener mListener;
    public NativeAdAdapter mAdapter;

    public NativeAdManager(Context context) {
        mContext = context;
        mloader = new AdPresenter(mContext);
    }

    public NativeAdListener getListener() {
        return mListener;
    }

    public void setListener(NativeAdListener listener) {
        this.mListener = listener;
    }

    public NativeAdAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(NativeAdAdapter adapter) {
        this.mAdapter = adapter;
    }


    /**
     * Creates a new native ad with the listener and adapter set at call time, so later setListener
     * or setAdapter calls do not reach it.
     */
    public void fetchAd() {
        AdCaffeNativeAd nativeAd = new AdCaffeNativeAd(mContext);
        nativeAd.setListener(mListener);
        nativeAd.setAdapter(mAdapter);
    }
}
