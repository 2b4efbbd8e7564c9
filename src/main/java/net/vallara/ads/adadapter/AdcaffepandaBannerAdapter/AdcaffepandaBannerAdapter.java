/*
 * Drives an ad placement through AdLoader's bid-then-load cycle using AdcaffeSdk, serving either a
 * banner or a native ad. onBid picks the mode from PendingTrackStore for the first configured id
 * and requests a bid. The shared bidListener stores the returned ad object and reports its price.
 * onLoad then preloads that same object, and the load listeners wrap the result in an Ad2 priced
 * at the bid. If no load starts, a delayed task or destroy reports a loss through the ad object
 * and drops it.
 */
package net.vallara.ads.adadapter.AdcaffepandaBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.adtrack.PendingTrackStore;

import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.banner.BannerView;
import com.ad.adcaffe.adview.native_ad.AdCaffeNativeAd;
import com.ad.adcaffe.adview.native_ad.NativeAdAdapter;
import com.ad.adcaffe.adview.native_ad.NativeAdManager;

import app.sdk.ads.adapters.nativead.NativeAdAdapter2;
import ads.sdk.core.vendor.banner.AdcaffepandaBannerAd;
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

public class AdcaffepandaBannerAdapter extends AdLoader {

    /**
     * Set in onBid and read by the bid listener, onLoad and notifyLoss, so all of them act on the
     * same ad kind; it starts as banner.
     */
    public boolean bannerMode = true;

    /**
     * Holds the object returned by the bid; load preloads this same instance, and a loss report
     * sets the field back to null.
     */
    public BannerView bannerView;
    public AdCaffeNativeAd nativeAd;
    /**
     * Turned on when a load starts and not turned off in this class; from then on the loss methods
     * do nothing for the current ad.
     */
    public boolean loading = false;

    /**
     * Bid price copied from the ad object when loading begins; the load listeners put it on the
     * resulting Ad2 as both eCPM and real-time bidding price.
     */
    public double price;

    /**
     * One listener serves both bid kinds; the cast in onResponse depends on bannerMode still
     * matching the request that produced the ad.
     */
    public BidRequestListener bidListener = new BidRequestListener() {
        @Override
        public void onFail(final Exception e) {
            // A bid failure is reported with code 90 and the exception's message, directly on the
            // calling thread rather than through the main handler.
            notifyBidFailed(AdError.create(90, e.getMessage()));
        }

        @Override
        public void onResponse(final AdCaffeAd ad) {
            AppExecutors.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (bannerMode) {
                        bannerView = (BannerView) ad;
                        notifyBidSuccess(bannerView.getPrice());
                    } else {
                        nativeAd = (AdCaffeNativeAd) ad;
                        notifyBidSuccess(nativeAd.getPrice());
                    }
                    // Cancels and clears any pending bidTimeout once the bid has succeeded; an
                    // exception from cancel is printed and ignored.
                    try {
                        if (bidTimeout != null) {
                            bidTimeout.cancel();
                            bidTimeout = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Report the bid as lost later unless a load has started with it
                    AppExecutors.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // notifyLoss does nothing once loading is set or the ad field is null,
                            // so this delayed report only takes effect for a bid that was never
                            // loaded.
                            notifyLoss();
                        }
                    }, AppFacade.resolveInt(1800000, new String[]{}));
                }
            });
        }
    };

    /**
     * Receives the native preload outcome; only a successful load is moved to the main handler
     * before the Ad2 is built.
     */
    public NativeAdManager.NativeAdListener nativeAdListener = new NativeAdManager.NativeAdListener() {
        @Override
        public void onAdLoaded(final AdCaffeNativeAd ad) {
            AppExecutors.getInstance().getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    if (Logger.isEnabled()) {
                        Logger.debug("AdcaffepandaNativeAdapter", "" + String.valueOf(ad));
                    }
                    // A null ad counts as a load failure with code 20, the same code used for no
                    // fill.
                    if (ad == null) {
                        Logger.debug("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyLoadFailed(AdError.create(20));
                        return;
                    }
                    Logger.debug("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, Facebook!");
                    // Only native loads rename the vendor in vendorConfig; banner loads leave the
                    // configured name untouched.
                    vendorConfig.setVendorName("adcaffepandanative");
                    Ad2 nativead = new NativeAdAdapter2(vendorConfig, ad);
                    // Both prices come from the value captured in loadNative; for example, a bid
                    // price of 1.25 becomes 1.25f on the Ad2.
                    nativead.setEcpm((float) price);
                    nativead.setRealtimeBiddingPrice((float) price);
                    Logger.info("Single:" + "[RealtimeBiddingPrice]=" + price);
                    ArrayList<Ad2> ads = new ArrayList<>();
                    ads.add(nativead);
                    // notifyLoadSuccess takes a list, and each listener in this class delivers a
                    // list holding exactly one ad.
                    notifyLoadSuccess(ads);
                }
            });
        }

        @Override
        public void onFail(Exception e) {
            Logger.debug("AdcaffepandaNativeAdapter", "onLoadFailed");
            notifyLoadFailed(AdError.create("Facebook Interstitial", e.getMessage()));
        }

        @Override
        public void onNoAdAvailable() {
            // No fill is reported as code 20, the same as a null ad.
            notifyLoadFailed(AdError.create(20));
        }

        @Override
        public void onShow() {

        }

        @Override
        public void onAdClick() {

        }
    };

    /**
     * Banner counterpart of nativeAdListener, with the same null check and error codes; it wraps
     * the loaded BannerView in AdcaffepandaBannerAd.
     */
    public BannerView.BannerAdListener bannerAdListener = new BannerView.BannerAdListener() {
        @Override
        public void onShow(BannerView ad) {

        }

        @Override
        public void onClick(BannerView ad) {

        }

        @Override
        public void onLoaded(final BannerView ad) {
            AppExecutors.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (Logger.isEnabled()) {
                        Logger.debug("AdcaffepandaNativeAdapter", "" + String.valueOf(ad));
                    }
                    if (ad == null) {
                        Logger.debug("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyLoadFailed(AdError.create(20));
                        return;
                    }

                    Logger.debug("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, Facebook!");
                    Ad2 bannerAd = new AdcaffepandaBannerAd(vendorConfig, ad);
                    bannerAd.setEcpm((float) price);
                    bannerAd.setRealtimeBiddingPrice((float) price);
                    Logger.info("Single:" + "[RealtimeBiddingPrice]=" + price);
                    ArrayList<Ad2> ads = new ArrayList<>();
                    ads.add(bannerAd);
                    notifyLoadSuccess(ads);
                }
            });
        }

        @Override
        public void onNoAdAvailable(BannerView ad) {
            notifyLoadFailed(AdError.create(20));
        }

        @Override
        public void onFail(Exception e) {
            Logger.debug("AdcaffepandaNativeAdapter", "onLoadFailed");
            notifyLoadFailed(AdError.create("Facebook Interstitial", e.getMessage()));
        }
    };


    /**
     * The ad fields stay null until a bid succeeds, so a load attempted first fails with code 1.
     */
    public AdcaffepandaBannerAdapter(Context context, AdConfig placement) {
        super(context, placement);
    }

    @Override
    public void initVendorConfig() {
        vendorConfig.setVendorCaps(1800, 100, 5);

    }

    /**
     * Returns false only below API level ICE_CREAM_SANDWICH_MR1; it checks the platform version
     * and does not start the SDK.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Logger.debug("AdcaffepandaNativeAdapter", "create Ad, Adcaffe, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }
        return true;
    }

    /**
     * Hands the main handler to the SDK together with completion; isSdkReady reports whether
     * initialisation has finished.
     */
    public static void initializeSDK(Application application, Runnable completion) {
        AdcaffeSdk.initialize(application, completion, AppExecutors.getInstance().getMainHandler());
    }

    @Override
    public void onBid() {
        // Without an id there is nothing to bid on, so the bid fails with code 15 before any work
        // is posted.
        if (vendorConfig.getIds().length <= 0) {
            notifyBidFailed(AdError.create(15));
            return;
        }
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The mode depends on pending tracks for the first id. An impression track selects
                // banner; otherwise a reward track selects native. With neither, no request is
                // made and code 90 is reported.
                String id = vendorConfig.getIds()[0];
                if (PendingTrackStore.getInstance().hasImpressionTrack(id)) {
                    bannerMode = true;
                    requestBannerBid();
                } else if (PendingTrackStore.getInstance().hasRewardTrack(id)) {
                    bannerMode = false;
                    requestNativeBid();
                } else {
                    notifyBidFailed(AdError.create(90, ""));
                }
            }
        });

    }

    @Override
    public boolean isSdkReady() {
        return AdcaffeSdk.isInitialized();
    }


    public final void requestBannerBid() {
        // The view created here is the one loadBanner later reads the price from and preloads, so
        // the loaded ad matches the bid.
        bannerView = new BannerView(context);
        bannerView.requestBid(vendorConfig.getIds()[0], bidListener);
    }

    public final void requestNativeBid() {
        nativeAd = new AdCaffeNativeAd(context);
        final NativeAdAdapter ad = new NativeAdAdapter(50, 50, 380, 200);
        nativeAd.setAdapter(ad);
        nativeAd.requestBid(vendorConfig.getIds()[0], bidListener);
    }

    @Override
    public void onLoad() {
        // Uses the mode from the last onBid; before any bid the mode is banner and bannerView is
        // null, so loadBanner fails with code 1.
        if (bannerMode) {
            loadBanner();
        } else {
            loadNative();
        }
    }

    public final void loadBanner() {
        // Checks run in this order: the bid object exists (code 1), an id exists (code 15), and
        // LoadChecker allows loading (code 14).
        if (bannerView == null) {
            Logger.error(("Adcaffepanda banner adapter should bid before loading"));
            notifyLoadFailed(AdError.create(1, "Adcaffepanda banner adapter should bid before loading"));
            return;
        }
        if (vendorConfig.getIds().length <= 0) {
            Logger.error("Adcaffe Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AdError.create(15));
            return;
        }
        if (!LoadChecker.canLoadAd(context, vendorConfig.getVendorInfo())) {
            notifyLoadFailed(AdError.create(14));
            return;
        }
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // loading is set before preload so that a pending loss report leaves this ad
                    // alone. The price is read from the bid object first so the listener can apply
                    // it.
                    loading = true;
                    notifyStartLoad();
                    price = bannerView.getPrice();
                    bannerView.setBannerAdListener(bannerAdListener);
                    bannerView.preload();
                } catch (Throwable throwable) {
                    // Any throwable from the SDK calls becomes a load failure with code 9 carrying
                    // the stack trace text.
                    notifyLoadFailed(AdError.create(9, "Unexpected exception " + Log.getStackTraceString(throwable)));
                }
            }
        });
    }

    public final void loadNative() {
        // Same check order and error codes as loadBanner, applied to the native ad object.
        if (nativeAd == null) {
            Logger.error(("Adcaffepanda native adapter should bid before loading"));
            notifyLoadFailed(AdError.create(1, "Adcaffepanda native adapter should bid before loading"));
            return;
        }
        if (vendorConfig.getIds().length <= 0) {
            Logger.error("Adcaffe Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AdError.create(15));
            return;
        }
        if (!LoadChecker.canLoadAd(context, vendorConfig.getVendorInfo())) {
            notifyLoadFailed(AdError.create(14));
            return;
        }
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    loading = true;
                    notifyStartLoad();
                    price = nativeAd.getPrice();
                    nativeAd.setListener(nativeAdListener);
                    nativeAd.preload();
                } catch (Throwable throwable) {
                    notifyLoadFailed(AdError.create(9, "Unexpected exception " + Log.getStackTraceString(throwable)));
                }
            }
        });
    }

    /**
     * Routes by the current mode, so only the ad field of that mode is reported and cleared.
     */
    public final void notifyLoss() {
        if (bannerMode) {
            notifyBannerLoss();
        } else {
            notifyNativeLoss();
        }
    }

    public final void notifyBannerLoss() {
        BannerView bannerView = this.bannerView;
        // Reports only an ad that was bid on but never loaded; the field is then cleared, so a
        // second call does nothing.
        if (bannerView != null && !loading) {
            // With a known bid winner, the SDK receives the winner's first id and maximum price;
            // otherwise it receives empty ids and a price of 0.
            if (bidWinner != null) {
                Logger.debug("AdcaffepandaNativeAdapter", "placement name = " + bidWinner.getVendorName() +
                        " placement id  = " + bidWinner.getIds()[0] + "" + bidWinner.getMaxPrice());
                this.bannerView.notifyLoss(getPlacement().getPlacement(), bidWinner.getIds()[0], bidWinner.getMaxPrice(), "");
            } else {
                bannerView.notifyLoss(getPlacement().getPlacement(), "", 0, "");
            }
            this.bannerView = null;
        }
    }

    /**
     * Native counterpart of notifyBannerLoss, following the same loading check and field clearing.
     */
    public final void notifyNativeLoss() {
        AdCaffeNativeAd nativeAd = this.nativeAd;
        if (nativeAd != null && !loading) {
            if (bidWinner != null) {
                Logger.debug("AdcaffepandaNativeAdapter", "placement name = " + bidWinner.getVendorName() +
                        " placement id  = " + bidWinner.getIds()[0] + "" + bidWinner.getMaxPrice());
                this.nativeAd.notifyLoss(getPlacement().getPlacement(), bidWinner.getIds()[0], bidWinner.getMaxPrice(), "");
            } else {
                nativeAd.notifyLoss(getPlacement().getPlacement(), "", 0, "");
            }
            this.nativeAd = null;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The loss report is posted rather than run inline, so it runs on the main handler after
        // super.destroy; it still skips an ad that has started loading.
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                notifyLoss();
            }
        });
    }
}
