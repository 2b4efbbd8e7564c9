/*
 * Connects the AdCaffe interstitial SDK to the AdLoader bid-then-load cycle. onBid builds an
 * InterstitialView on the main handler and requests a bid for the first configured id.
 * bidRequestListener stores the returned view, reports its price, cancels bidTimeout and schedules
 * releaseInterstitial after a delay. onLoad needs that stored view; on the main thread it sets
 * loading, records the price and preloads with adListener, which wraps the loaded view in an
 * InterstitialAdapter priced at the bid. releaseInterstitial reports a loss, then releases and
 * drops the view, but only while loading is false.
 */
package net.vallara.ads.adadapter.AdcaffepandaInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.interstitial.InterstitialView;

import app.ads.interstitial.InterstitialAdapter;
import ads.core.Ad2;
import ads.core.AdConfig;
import ads.core.AdLoader;
import app.etl.params.AdError;
import ads.core.LoadChecker;
import app.sdk.core.config.values.AppFacade;
import app.etl.params.AppExecutors;
import app.etl.params.Logger;

import com.ad.adcaffe.network.AdcaffeSdk;

import java.util.ArrayList;
import java.util.List;

public class AdcaffepandaInterstitialAdapter extends AdLoader {
    /**
     * Set to true when onLoad's main-thread task starts; releaseInterstitial does nothing while it
     * is true.
     */
    public boolean loading = false;
    /**
     * Created by onBid, replaced by the bid response and set to null by releaseInterstitial;
     * onLoad fails when it is null.
     */
    public InterstitialView interstitialView;
    /**
     * Bid price read at load time and copied into both prices of the ad that is produced.
     */
    public double price;

    public BidRequestListener bidRequestListener = new BidRequestListener() {
        @Override
        public void onFail(Exception e) {
            notifyBidFailed(AdError.create(90, e.getMessage()));
        }

        @Override
        public void onResponse(AdCaffeAd interstitialView) {
            // The response is handled on the worker handler, while the delayed release below is
            // posted to the main handler.
            AppExecutors.getInstance().getWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The SDK's ad replaces the view made in onBid, so onLoad later works on the
                    // object that carries the price.
                    AdcaffepandaInterstitialAdapter.this.interstitialView = (InterstitialView) interstitialView;
                    notifyBidSuccess(AdcaffepandaInterstitialAdapter.this.interstitialView.getPrice());
                    try {
                        // Cancelling after the success report keeps the base class's bid timeout
                        // from firing later; errors from cancel are only printed.
                        if (bidTimeout != null) {
                            bidTimeout.cancel();
                            bidTimeout = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // after a period of time call releaseInterstitial
                    AppExecutors.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            releaseInterstitial();
                        }
                    }, AppFacade.resolveInt(30 * 60 * 1000, new String[0]));
                }
            });
        }
    };

    public AdcaffepandaInterstitialAdapter(Context context, AdConfig appAdConfig) {
        super(context, appAdConfig);
    }

    /**
     * Only checks the platform: returns false below API level 15 (ICE_CREAM_SANDWICH_MR1) and true
     * otherwise, without initialising anything.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Logger.log("AdcaffepandaInterstitialAdapter", "create Ad, Adcaffe, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application application, Runnable runnable) {
        // Passes the caller's runnable and the main handler to AdcaffeSdk.initialize; isSdkReady
        // then asks AdcaffeSdk.isInitialized.
        AdcaffeSdk.initialize(application, runnable, AppExecutors.getInstance().getMainHandler());
    }

    @Override
    public void initVendorConfig() {
        vendorConfig.setVendorCaps(30 * 60, 100, 5);
    }

    @Override
    public boolean isSdkReady() {
        return AdcaffeSdk.isInitialized();
    }

    @Override
    public void onBid() {
        // With no configured id no bid can be requested, so the bid fails at once with code 15.
        if (vendorConfig.getIds().length <= 0) {
            notifyBidFailed(AdError.create(15));
            return;
        }
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Only the first configured id is used; the answer arrives in bidRequestListener.
                interstitialView = new InterstitialView(context);
                interstitialView.requestBid(vendorConfig.getIds()[0], bidRequestListener);
            }
        });

    }

    @Override
    public void destroy() {
        // The release is posted after the base cleanup and still does nothing while loading is
        // true or the view is already null.
        super.destroy();
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                releaseInterstitial();
            }
        });
    }

    @Override
    public void onLoad() {
        // Checks run in order: a bid must have produced a view, an id must exist, and LoadChecker
        // must allow the vendor; each failure reports its own code and returns.
        if (interstitialView == null) {
            Logger.warn("Adcaffepanda interstitial adapter should bid before loading");
            notifyLoadFailed(AdError.create(1, "Adcaffepanda interstitial adapter should bid before loading"));
            return;
        }
        if (this.vendorConfig.getIds().length <= 0) {
            Logger.warn("Adcaffe Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AdError.create(15));
            return;
        }

        if (!LoadChecker.canLoadAd(this.context, this.vendorConfig.getVendorInfo())) {
            notifyLoadFailed(AdError.create(14));
            return;
        }

        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // loading is set before any SDK call, so the pending release timer cannot
                    // release the view mid-load; any throwable turns into load failure 9 with its
                    // stack trace.
                    loading = true;
                    notifyStartLoad();

                    price = interstitialView.getPrice();
                    interstitialView.setInterstitialAdListener(adListener);
                    interstitialView.preload();
                } catch (Throwable th) {
                    notifyLoadFailed(AdError.create(9, "Unexpected exception " + Log.getStackTraceString(th)));
                }
            }
        });
    }

    public InterstitialView.InterstitialAdListener adListener = new InterstitialView.InterstitialAdListener() {
        @Override
        public void onLoaded(final InterstitialView interstitialView) {
            AppExecutors.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (Logger.isEnabled()) {
                        Logger.log("AdcaffepandaInterstitialAdapter", String.valueOf(interstitialView));
                    }

                    // A null view from the SDK is reported as load failure 20 instead of a
                    // success.
                    if (interstitialView == null) {
                        Logger.log("AdcaffepandaInterstitialAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyLoadFailed(AdError.create(20));
                    } else {
                        Logger.log("AdcaffepandaInterstitialAdapter", "onAdLoaded(), Load Success, Facebook!");
                        // Both prices come from price; for example, a bid of 1.25 gives 1.25f for
                        // eCPM and real-time bidding price, and the ad is delivered as a
                        // one-element list.
                        InterstitialAdapter interstitialAdapter = new InterstitialAdapter(vendorConfig, interstitialView);
                        interstitialAdapter.setEcpm((float) price);
                        interstitialAdapter.setRealtimeBiddingPrice((float) price);
                        Logger.debug("Single:[RealtimeBiddingPrice]=" + price);
                        List<Ad2> resultAdList = new ArrayList<>();
                        resultAdList.add(interstitialAdapter);
                        notifyLoadSuccess(resultAdList);
                    }
                }
            });
        }

        @Override
        public void onNoAdAvailable(InterstitialView interstitialView) {
            Logger.log("AdcaffepandaInterstitialAdapter", "onNoAdAvailable");
            // No fill ends the load with code 20, while an SDK failure passes on the exception
            // message.
            notifyLoadFailed(AdError.create(20));
        }

        @Override
        public void onFail(Exception e) {
            Logger.log("AdcaffepandaInterstitialAdapter", "onLoadFailed");
            notifyLoadFailed(AdError.create("Facebook Interstitial", e.getMessage()));
        }

        @Override
        public void onClick(InterstitialView interstitialView) {

        }

        @Override
        public void onShow(InterstitialView interstitialView) {

        }

        @Override
        public void onDismiss(InterstitialView interstitialView) {

        }
    };

    /**
     * Uses the winner's first id and max price when bidWinner is set, and an empty id with price 0
     * otherwise; the view is nulled afterwards, so a second call does nothing.
     */
    public final void releaseInterstitial() {
        if (interstitialView != null && !loading) {
            if (bidWinner != null) {
                Logger.log("AdcaffepandaInterstitialAdapter", "placement name = " + bidWinner.getVendorName() + " placement id  = " + bidWinner.getIds()[0] + "" + bidWinner.getMaxPrice());
                interstitialView.notifyLoss(getPlacement().getPlacement(), bidWinner.getIds()[0], bidWinner.getMaxPrice(), "");
            } else {
                interstitialView.notifyLoss(getPlacement().getPlacement(), "", 0, "");
            }
            interstitialView.release();
            interstitialView = null;
        }
    }
}
