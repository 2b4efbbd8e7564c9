/*
 * Shows an interstitial view full screen: callers store the view in a static field before starting
 * the activity, and onCreate takes, clears and shows it, while destroy detaches it.
 */
package com.ad.adcaffe.adview.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Full-screen host of an interstitial ad.
 */
public class InterstitialActivity extends Activity {

    public static InterstitialView pendingView;

    public InterstitialView view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = pendingView;
        // Cleared so that a later start without a new view finishes rather than reuses this one.
        pendingView = null;
        if (view == null) {
            finish();
            return;
        }
        // A view can have only one parent, so setContentView would throw if the view were still
        // attached.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        setContentView(view);
        view.showIn(this);
    }

    /**
     * The back key closes the ad as the close button does.
     */
    @Override
    public void onBackPressed() {
        if (view != null) {
            view.listener.onDismiss(view);
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
