/*
 * Connects the AdCaffe native ad SDK to the AdLoader bid-then-load cycle. onBid builds an
 * AdCaffeNativeAd with a NativeAdAdapter on the main handler and requests a bid for the first
 * configured id. bidRequestListener, on the main handler, stores the returned ad, reports its
 * price, cancels bidTimeout and schedules releaseNativeAd after a delay. onLoad needs that stored
 * ad; it sets loading, records the price and preloads with adListener, which wraps the result in a
 * NativeInterstitialAd priced at the bid. releaseNativeAd reports a loss and drops the ad only
 * while loading is false.
 */
package net.vallara.ads.adadapter.AdcaffepandaNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.native_ad.AdCaffeNativeAd;
import com.ad.adcaffe.adview.native_ad.NativeAdAdapter;
import com.ad.adcaffe.adview.native_ad.NativeAdManager;

import lib.ads.sdk.adapter.nativead.NativeInterstitialAd;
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

public class AdcaffepandaNativeAdapter extends AdLoader {
    /**
     * Set to true when onLoad's main-thread task starts; releaseNativeAd does nothing while it is
     * true.
     */
    public boolean loading = false;
    /**
     * Created by onBid, replaced by the bid response and set to null by releaseNativeAd; onLoad
     * fails when it is null.
     */
    public AdCaffeNativeAd nativeAd;
    /**
     * Bid price read at load time and copied into both prices of the NativeInterstitialAd.
     */
    public double price;

    public BidRequestListener bidRequestListener = new BidRequestListener() {
        @Override
        public void onFail(Exception e) {
            notifyBidFailed(AdError.create(90, e.getMessage()));
        }

        @Override
        public void onResponse(final AdCaffeAd nativeAd) {
            AppExecutors.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The SDK's ad replaces the one made in onBid, so onLoad later reads the price
                    // from the object the bid returned.
                    AdcaffepandaNativeAdapter.this.nativeAd = (AdCaffeNativeAd) nativeAd;
                    notifyBidSuccess(AdcaffepandaNativeAdapter.this.nativeAd.getPrice());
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
                    // after a period of time call releaseNativeAd
                    AppExecutors.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            releaseNativeAd();
                        }
                    }, AppFacade.resolveInt(30 * 60 * 1000, new String[0]));
                }
            });
        }
    };

    public AdcaffepandaNativeAdapter(Context context, AdConfig appAdConfig) {
        super(context, appAdConfig);
    }

    /**
     * Returns false below API level 15 (ICE_CREAM_SANDWICH_MR1) and true otherwise; no SDK work
     * happens here.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Logger.log("AdcaffepandaNativeAdapter", "create Ad, Adcaffe, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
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
        // With no configured id the bid fails at once with code 15.
        if (vendorConfig.getIds().length <= 0) {
            notifyBidFailed(AdError.create(15));
            return;
        }
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                nativeAd = new AdCaffeNativeAd(context);
                // The adapter is attached before requestBid; only the first configured id is used.
                nativeAd.setAdapter(new NativeAdAdapter(50, 50, 380, 200));
                nativeAd.requestBid(vendorConfig.getIds()[0], bidRequestListener);
            }
        });

    }

    @Override
    public void destroy() {
        // The release is posted after the base cleanup and does nothing while loading is true or
        // the ad is already null.
        super.destroy();
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                releaseNativeAd();
            }
        });
    }

    @Override
    public void onLoad() {
        // Checks run in order: a bid must have produced an ad, an id must exist, and LoadChecker
        // must allow the vendor; each failure reports its own code and returns.
        if (nativeAd == null) {
            Logger.warn("Adcaffepanda native adapter should bid before loading");
            notifyLoadFailed(AdError.create(1, "Adcaffepanda native adapter should bid before loading"));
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
                    // loading is set before any SDK call, so the pending release timer cannot drop
                    // the ad mid-load; any throwable becomes load failure 9 with its stack trace.
                    loading = true;
                    notifyStartLoad();

                    price = nativeAd.getPrice();
                    nativeAd.setListener(adListener);
                    nativeAd.preload();
                } catch (Throwable th) {
                    notifyLoadFailed(AdError.create(9, "Unexpected exception " + Log.getStackTraceString(th)));
                }
            }
        });
    }

    public NativeAdManager.NativeAdListener adListener = new NativeAdManager.NativeAdListener() {
        @Override
        public void onShow() {

        }

        @Override
        public void onAdLoaded(final AdCaffeNativeAd nativeAd) {
            AppExecutors.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (Logger.isEnabled()) {
                        Logger.log("AdcaffepandaNativeAdapter", String.valueOf(nativeAd));
                    }

                    // A null ad from the SDK is reported as load failure 20 instead of a success.
                    if (nativeAd == null) {
                        Logger.log("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyLoadFailed(AdError.create(20));
                    } else {
                        Logger.log("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, Facebook!");
                        // Both prices come from price; for example, a bid of 0.8 gives 0.8f for
                        // each, and the ad is delivered as a one-element list.
                        NativeInterstitialAd nativeInterstitialAd = new NativeInterstitialAd(vendorConfig, nativeAd);
                        nativeInterstitialAd.setEcpm((float) price);
                        nativeInterstitialAd.setRealtimeBiddingPrice((float) price);
                        Logger.debug("Single:[RealtimeBiddingPrice]=" + price);
                        List<Ad2> resultAdList = new ArrayList<>();
                        resultAdList.add(nativeInterstitialAd);
                        notifyLoadSuccess(resultAdList);
                    }
                }
            });
        }

        @Override
        public void onNoAdAvailable() {
            // No fill ends the load with code 20, while an SDK failure passes on the exception
            // message.
            notifyLoadFailed(AdError.create(20));
        }

        @Override
        public void onFail(Exception e) {
            Logger.log("AdcaffepandaNativeAdapter", "onLoadFailed");
            notifyLoadFailed(AdError.create("Facebook Interstitial", e.getMessage()));
        }

        @Override
        public void onAdClick() {

        }
    };

    /**
     * Uses the winner's first id and max price when bidWinner is set, and an empty id with price 0
     * otherwise; only the reference is cleared here, so a second call does nothing.
     */
    public final void releaseNativeAd() {
        if (nativeAd != null && !loading) {
            if (bidWinner != null) {
                Logger.log("AdcaffepandaNativeAdapter", "placement name = " + bidWinner.getVendorName() + " placement id  = " + bidWinner.getIds()[0] + "" + bidWinner.getMaxPrice());
                nativeAd.notifyLoss(getPlacement().getPlacement(), bidWinner.getIds()[0], bidWinner.getMaxPrice(), "");
            } else {
                nativeAd.notifyLoss(getPlacement().getPlacement(), "", 0, "");
            }
            nativeAd = null;
        }
    }
}
