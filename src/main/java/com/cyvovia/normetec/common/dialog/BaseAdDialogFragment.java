/*
 * Base for dialogs that offer a rewarded ad. Once the activity exists, it builds a RewardAdManager
 * with the dialog's root layout, and showAd starts playback. The ad callbacks set flags that
 * onResume reads when the user comes back from the ad screen. Those flags choose between the
 * one-time first-show hook and reshowAfterDelay, while subclasses react through onAdRewarded and
 * onAdLoadFailed.
 */
package com.cyvovia.normetec.common.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import ad.strategy.RewardAdManager;
import ads.core.RewardedAdAdapter;
import app.util.ToastUtils;

import com.yqs.cn.jsb.R;

import app.etl.params.AdError;

public abstract class BaseAdDialogFragment extends BaseDialogFragment {

    /**
     * Must be set before onActivityCreated, because loadAd hands it to the manager, and showAd
     * passes it again on every play.
     */
    public String placementId;
    public RewardAdManager adLoader;
    public boolean adCompleted = false;
    public boolean adLoading = false;
    public boolean rewarded = false;
    public boolean initialShown = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adCompleted = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAd();
    }

    public final void loadAd(){
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Runs after super.onActivityCreated, so rootLayout from onCreateView already exists;
        // onComplete hides that layout while the ad is on screen.
        adLoader = new RewardAdManager(activity,rootLayout,placementId, new RewardedAdAdapter.RewardedAdListener() {
            @Override
            public void onRewarded(int amount) {
                rewarded = true;
            }

            @Override
            public void onFailed(AdError adError) {
                adLoading = false;
                String tip = getResources().getString(R.string.loading_video_failed);
                ToastUtils.showToast(tip);
                onAdLoadFailed();
            }

            @Override
            public void onClose() {
                // onRewarded only sets a flag, and the subclass is told at close. It is told only
                // when a reward came in during this play, because showAd clears the flag first.
                if (rewarded) {
                    onAdRewarded();
                }
                adCompleted = true;
                adLoading = false;
            }

            @Override
            public void onRewardedClick() {
            }

            @Override
            public void onComplete() {
                hideRootLayout();
            }
        });
    }

    public abstract void onAdRewarded();

    public abstract void reshowAfterDelay(boolean rewarded);

    public void onAdLoadFailed(){

    }

    public void onFirstShow(){

    }
    public void showAd() {
        if (adLoading) {
            return;
        }
        if(adLoader != null){
            // adLoading ignores repeat taps until the ad closes or fails, and it tells onResume
            // that the user left for the ad.
            adLoading = true;
            rewarded = false;
            adLoader.setSource(placementId);
            adLoader.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from a finished or started ad re-shows the dialog; otherwise this is a normal (first) display.
        if (!adCompleted) {
            if (!adLoading) {
                if(!initialShown){
                    onFirstShow();
                    initialShown = true;
                }
                return;
            }
            // The ad was started but neither onClose nor onFailed has fired. Clearing the flag
            // keeps the next showAd from being blocked, and the dialog is re-shown as after a
            // finished ad.
            adLoading = false;
        }
        reshowAfterDelay(rewarded);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adLoader is created only in loadAd, so it stays null if the activity was gone at that
        // point.
        if (adLoader != null) {
            adLoader.release();
            adLoader = null;
        }
    }
}
