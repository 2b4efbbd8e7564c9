/*
 * Adapts a rewarded-video ad SDK to the host's AdLoader bid-then-load lifecycle. onBid requests a
 * bid and stores the returned RewardedVideoView, reporting its price. onLoad needs that stored
 * view: it attaches adListener and preloads, and adListener wraps the loaded view in a
 * RewardedVideoAdapter passed upward through notifyLoadSuccess. The view field is shared by
 * worker-handler and main-handler callbacks. release, run after a delay following a bid or on
 * destroy, reports a loss and discards the view only if loading never started.
 */
package net.vallara.ads.adadapter.AdcaffepandaRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.rewardedvideo.RewardedVideoView;

import com.ad.adcaffe.network.AdcaffeSdk;
import app.ads.rewardedvideo.RewardedVideoAdapter;
import app.etl.params.AppExecutors;
import app.etl.params.Logger;
import ads.core.AdConfig;
import ads.core.AdLoader;
import app.etl.params.AdError;
import ads.core.LoadChecker;
import app.sdk.core.config.values.AppFacade;

import java.util.ArrayList;
import java.util.List;

public class AdcaffepandaRewardedVideoAdapter extends AdLoader {

    /**
     * Set when loading starts, so that release keeps a view that is in use instead of reporting it
     * lost and releasing it.
     */
    public boolean adDisplayed = false;
    public RewardedVideoView rewardedVideoView;
    /**
     * Read from the view when loading starts, then applied as both eCPM and real-time bidding
     * price of the wrapped ad.
     */
    public double price;
    public RewardedVideoAdapter rewardedAd;

    /**
     * The bid callback runs its work on the worker handler, and the cast assumes the SDK always
     * answers a rewarded-video bid with a RewardedVideoView.
     */
    public BidRequestListener bidListener = new BidRequestListener() {
        @Override
        public void onResponse(AdCaffeAd adCaffeAd) {
            AppExecutors.getInstance().getWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    AdcaffepandaRewardedVideoAdapter.this.rewardedVideoView = (RewardedVideoView) adCaffeAd;
                    notifyBidSuccess(rewardedVideoView.getPrice());
                    try {
                        // Cancelling the pending bid timeout stops it from firing after a
                        // successful bid, and exceptions are swallowed so that the delayed release
                        // below is still scheduled.
                        if (bidTimeout != null) {
                            bidTimeout.cancel();
                            bidTimeout = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Release the bid ad once the cache expiry span has passed.
                    AppExecutors.getInstance().getMainHandler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The delay is what AppFacade.resolveInt gives for a default
                                    // of 1800000 ms (30 minutes), and release only acts here if
                                    // onLoad never started on this view.
                                    release();
                                }
                            },
                            AppFacade.resolveInt(1800000, new String[]{}));
                }
            });
        }

        @Override
        public void onFail(Exception e) {
            // Bid failures are reported with error code 90 and the SDK exception message.
            notifyBidFailed(AdError.create(90, e.getMessage()));
        }


    };
    /**
     * Only the fail, loaded and no-ad callbacks feed the loader, while show, dismiss, reward and
     * click do nothing here.
     */
    public RewardedVideoView.RewardedvideoAdListener adListener = new RewardedVideoView.RewardedvideoAdListener() {

        @Override
        public void onShow(RewardedVideoView rewardedVideoView) {

        }

        @Override
        public void onDismiss(RewardedVideoView rewardedVideoView) {

        }

        @Override
        public void onReward(RewardedVideoView rewardedVideoView) {

        }

        @Override
        public void onClick(RewardedVideoView rewardedVideoView) {

        }

        @Override
        public void onFail(Exception e) {
            Logger.debug("AdcaffepandaNativeAdapter", "onLoadFailed");
            notifyLoadFailed(AdError.create("Adcaffe RewardedVideo", e.getMessage()));
        }

        @Override
        public void onLoaded(final RewardedVideoView rewardedVideoView) {
            AppExecutors.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (Logger.isEnabled()) {
                        Logger.debug("AdcaffepandaNativeAdapter", String.valueOf(rewardedVideoView));
                    }
                    // A null view after a load callback counts as a failure with code 20, the same
                    // code as no ad available.
                    if (rewardedVideoView == null) {
                        Logger.debug("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyLoadFailed(AdError.create(20));
                    } else {
                        Logger.debug("AdcaffepandaNativeAdapter", "onAdLoaded(), Load Success, Adcaffe!");
                        // Uses the price captured in onLoad, not a fresh read from the loaded
                        // view.
                        rewardedAd = new RewardedVideoAdapter(vendorConfig, rewardedVideoView);
                        rewardedAd.setEcpm((float) price);
                        Logger.info("Single:[RealtimeBiddingPrice]=" + price);
                        rewardedAd.setRealtimeBiddingPrice((float) price);
                        // The loader contract takes a list, which here always holds just the one
                        // wrapped ad.
                        List adList = new ArrayList<>();
                        adList.add(rewardedAd);

                        // 通知到上层。
                        notifyLoadSuccess(adList);
                    }
                }

            });

        }

        @Override
        public void onNoAdAvailable(RewardedVideoView rewardedVideoView) {
            Logger.debug("AdcaffepandaNativeAdapter", "onNoAdAvailable");
            notifyLoadFailed(AdError.create(20));
        }
    };

    /**
     * @param context  from app facede
     * @param adConfig adcaffepanda rewardedvideo's adConfig
     */
    public AdcaffepandaRewardedVideoAdapter(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }

    /**
     * return whether the device's SDK version supports the ad
     *
     * @param context from app facade
     * @return true if the SDK version is supported
     */
    public static boolean initSDK(Context context) {

        // Devices below API level 15 are rejected before any ad is created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Logger.debug("AdcaffepandaNativeAdapter", "create Ad, Adcaffe, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }

        return true;
    }

    /**
     * init adcaffe sdk, running afterInit when done
     */
    public static void initializeSDK(Application app, Runnable afterInit) {
        AdcaffeSdk.initialize(app, afterInit, AppExecutors.getInstance().getMainHandler());

    }


    @Override
    public void onBid() {

        // A vendor config with no ids fails the bid with code 15, and only the first id is ever
        // used.
        if (vendorConfig.getIds().length <= 0) {
            notifyBidFailed(AdError.create(15));
            return;
        }
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The view is built and bid on through the main handler, the same handler that
                // later preloads and releases it.
                rewardedVideoView = new RewardedVideoView(context);
                rewardedVideoView.requestBid(vendorConfig.getIds()[0], bidListener);
            }
        });

    }

    @Override
    public void destroy() {
        super.destroy();
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Release is posted to the main handler so it runs in order with the view's other
                // main-thread work.
                release();
            }
        });

    }

    @Override
    public boolean isSdkReady() {
        return AdcaffeSdk.isInitialized();
    }

    @Override
    public void onLoad() {

        // A bid must come first, since preload works on the view the bid produced.
        if (rewardedVideoView == null) {
            Logger.error("Adcaffepanda interstitial adapter should bid before loading");
            notifyLoadFailed(AdError.create(1, "Adcaffepanda interstitial adapter should bid before loading"));
            return;
        }
        if (vendorConfig.getIds().length <= 0) {
            Logger.error("Adcaffe RewardedVideo Adapter onLoad() must have plamentId");
            notifyLoadFailed(AdError.create(15));
            return;
        }

        // LoadChecker may veto the load for this vendor, and that is reported as code 14.
        if (!LoadChecker.canLoadAd(context, vendorConfig.getVendorInfo())) {
            notifyLoadFailed(AdError.create(14));
            return;
        }

        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again because the delayed release can null the view between the
                    // check at the top of onLoad and this runnable.
                    if (rewardedVideoView == null) {
                        notifyLoadFailed(AdError.create(91, "adcaffe must bidding"));
                        return;
                    }
                    // Marking the view as in use before preloading stops a later release from
                    // discarding it.
                    adDisplayed = true;
                    notifyStartLoad();
                    price = rewardedVideoView.getPrice();
                    rewardedVideoView.setRewardedvideoAdListener(adListener);
                    rewardedVideoView.preload();
                } catch (Throwable e) {
                    // Any throwable becomes error code 9 carrying the full stack trace.
                    notifyLoadFailed(AdError.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                }
            }
        });
    }

    @Override
    public void initVendorConfig() {
        vendorConfig.setVendorCaps(1800, 100, 5);
    }

    public final void release() {
        // Returns at once when there was no bid or the view is already released, so the delayed
        // call and destroy can both run harmlessly.
        if (rewardedVideoView == null) return;
        if (!adDisplayed) {
            ///通知竞败
            if (bidWinner != null) {
                Logger.debug("AdcaffepandaNativeAdapter", "placement name = " + bidWinner.getVendorName() + " placement id  = " + bidWinner.getIds()[0] + "" + bidWinner.getMaxPrice());
                // When a winning bid is known, the loss notice carries its first id and max price;
                // otherwise it sends an empty id and zero price.
                rewardedVideoView.notifyLoss(getPlacement().getPlacement(), bidWinner.getIds()[0], bidWinner.getMaxPrice(), "");
            } else {
                rewardedVideoView.notifyLoss(getPlacement().getPlacement(), "", 0, "");
            }
            rewardedVideoView.release();
            // Clearing the field makes later release calls no-ops and makes onLoad fail until a
            // new bid is made.
            rewardedVideoView = null;
        }
    }
}
