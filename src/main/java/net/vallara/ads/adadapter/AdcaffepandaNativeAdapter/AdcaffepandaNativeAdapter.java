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

import lib.ads.sdk.adapter.SdkInitializer;
import lib.ads.sdk.adapter.nativead.NativeInterstitialAd;
import ads.core.AdConfig;
import app.etl.params.AdError;
import lib.ads.sdk.common.BaseAd;
import ads.core.LoadChecker;
import app.sdk.core.config.values.AppFacade;
import app.etl.params.AppExecutors;
import app.etl.params.Logger;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbInterstitialAdapter;

public class AdcaffepandaNativeAdapter extends AcbInterstitialAdapter {
    public boolean loading = false;
    public AdCaffeNativeAd nativeAd;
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
                    AdcaffepandaNativeAdapter.this.nativeAd = (AdCaffeNativeAd) nativeAd;
                    setBidPrice(AdcaffepandaNativeAdapter.this.nativeAd.getPrice());
                    try {
                        if (pendingTask != null) {
                            pendingTask.cancel();
                            pendingTask = null;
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

    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Logger.log("AdcaffepandaNativeAdapter", "create Ad, Adcaffe, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application application, Runnable runnable) {
        SdkInitializer.initialize(application, runnable, AppExecutors.getInstance().getMainHandler());
    }

    @Override
    public void initVendorConfig() {
        adConfig.setVendorCaps(30 * 60, 100, 5);
    }

    @Override
    public boolean isSdkInitialized() {
        return SdkInitializer.isInitialized();
    }

    @Override
    public void startBidding() {
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                nativeAd = new AdCaffeNativeAd(context);
                nativeAd.setAdapter(new NativeAdAdapter(50, 50, 380, 200));
                nativeAd.requestBid(adConfig.getIds()[0], bidRequestListener);
            }
        });

    }

    @Override
    public void onRelease() {
        super.onRelease();
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                releaseNativeAd();
            }
        });
    }

    @Override
    public void onLoad() {
        if (nativeAd == null) {
            Logger.warn("Adcaffepanda native adapter should bid before loading");
            notifyLoadFailed(AdError.create(1, "Adcaffepanda native adapter should bid before loading"));
            return;
        }
        if (this.adConfig.getIds().length <= 0) {
            Logger.warn("Adcaffe Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AdError.create(15));
            return;
        }

        if (!LoadChecker.canLoadAd(this.context, this.adConfig.getVendorInfo())) {
            notifyLoadFailed(AdError.create(14));
            return;
        }

        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    loading = true;
                    markLoadStarted();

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

                    if (nativeAd == null) {
                        Logger.log("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyLoadFailed(AdError.create(20));
                    } else {
                        Logger.log("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, Facebook!");
                        NativeInterstitialAd nativeInterstitialAd = new NativeInterstitialAd(adConfig, nativeAd);
                        nativeInterstitialAd.setEcpm((float) price);
                        nativeInterstitialAd.setRealtimeBiddingPrice((float) price);
                        Logger.debug("Single:[RealtimeBiddingPrice]=" + price);
                        List<BaseAd> resultAdList = new ArrayList<>();
                        resultAdList.add(nativeInterstitialAd);
                        notifyAdsLoaded(resultAdList);
                    }
                }
            });
        }

        @Override
        public void onNoAdAvailable() {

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

    public final void releaseNativeAd() {
        if (nativeAd != null && !loading) {
            if (bidConfig != null) {
                Logger.log("AdcaffepandaNativeAdapter", "placement name = " + bidConfig.getVendorName() + " placement id  = " + bidConfig.getIds()[0] + "" + bidConfig.getMaxPrice());
                nativeAd.notifyLoss(getPlacementInfo().getPlacement(), bidConfig.getIds()[0], bidConfig.getMaxPrice(), "");
            } else {
                nativeAd.notifyLoss(getPlacementInfo().getPlacement(), "", 0, "");
            }
            nativeAd = null;
        }
    }
}
