package net.vallara.ads.adadapter.AdcaffepandaInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.interstitial.InterstitialView;

import lib.ads.sdk.adapter.SdkInitializer;
import app.ads.interstitial.InterstitialAdapter;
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

public class AdcaffepandaInterstitialAdapter extends AcbInterstitialAdapter {
    public boolean loading = false;
    public InterstitialView interstitialView;
    public double price;

    public BidRequestListener bidRequestListener = new BidRequestListener() {
        @Override
        public void onFail(Exception e) {
            notifyBidFailed(AdError.create(90, e.getMessage()));
        }

        @Override
        public void onResponse(AdCaffeAd interstitialView) {
            AppExecutors.getInstance().getWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    AdcaffepandaInterstitialAdapter.this.interstitialView = (InterstitialView) interstitialView;
                    setBidPrice(AdcaffepandaInterstitialAdapter.this.interstitialView.getPrice());
                    try {
                        if (pendingTask != null) {
                            pendingTask.cancel();
                            pendingTask = null;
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

    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Logger.log("AdcaffepandaInterstitialAdapter", "create Ad, Adcaffe, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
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
                interstitialView = new InterstitialView(context);
                interstitialView.requestBid(adConfig.getIds()[0], bidRequestListener);
            }
        });

    }

    @Override
    public void onRelease() {
        super.onRelease();
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                releaseInterstitial();
            }
        });
    }

    @Override
    public void onLoad() {
        if (interstitialView == null) {
            Logger.warn("Adcaffepanda interstitial adapter should bid before loading");
            notifyLoadFailed(AdError.create(1, "Adcaffepanda interstitial adapter should bid before loading"));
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

                    if (interstitialView == null) {
                        Logger.log("AdcaffepandaInterstitialAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyLoadFailed(AdError.create(20));
                    } else {
                        Logger.log("AdcaffepandaInterstitialAdapter", "onAdLoaded(), Load Success, Facebook!");
                        InterstitialAdapter interstitialAdapter = new InterstitialAdapter(adConfig, interstitialView);
                        interstitialAdapter.setEcpm((float) price);
                        interstitialAdapter.setRealtimeBiddingPrice((float) price);
                        Logger.debug("Single:[RealtimeBiddingPrice]=" + price);
                        List<BaseAd> resultAdList = new ArrayList<>();
                        resultAdList.add(interstitialAdapter);
                        notifyAdsLoaded(resultAdList);
                    }
                }
            });
        }

        @Override
        public void onNoAdAvailable(InterstitialView interstitialView) {
            Logger.log("AdcaffepandaInterstitialAdapter", "onNoAdAvailable");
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

    public final void releaseInterstitial() {
        if (interstitialView != null && !loading) {
            if (bidConfig != null) {
                Logger.log("AdcaffepandaInterstitialAdapter", "placement name = " + bidConfig.getVendorName() + " placement id  = " + bidConfig.getIds()[0] + "" + bidConfig.getMaxPrice());
                interstitialView.notifyLoss(getPlacementInfo().getPlacement(), bidConfig.getIds()[0], bidConfig.getMaxPrice(), "");
            } else {
                interstitialView.notifyLoss(getPlacementInfo().getPlacement(), "", 0, "");
            }
            interstitialView.release();
        }
    }
}
