/*
 * Base of one vendor adapter that bids for a price and then loads ads, handing every outcome back
 * on the main thread. create picks the adapter class by vendor name, runs its optional static
 * initSDK and builds it by reflection. requestPrice arms a bid timeout and calls onBid; the first
 * of notifyBidSuccess, notifyBidFailed or the timeout wins. load checks the network and SDK before
 * calling onLoad, and finishLoad passes one result to the LoadCallback.
 */
package ads.core;

import android.content.Context;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Pair;

import ads.config.NetworkUtils;
import app.etl.params.AdError;
import app.etl.params.AppExecutors;
import app.etl.params.Metric;
import app.task2.DelayedRunnable;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Base class of a single-vendor ad adapter: bid and load, with one result on the main thread.
 */
public abstract class AdLoader {
    // longest wait for a bid; the load timeout is set by the waterfall group
    public static final int BID_TIMEOUT_MS = 10000;
    public Context context;
    public AdConfig vendorConfig;
    // config of the vendor that won the bid, used for the loss notice
    public AdConfig bidWinner;
    /**
     * Armed by requestPrice and cleared when the bid ends or on destroy.
     */
    public DelayedRunnable bidTimeout;
    public LoadCallback loadCallback;
    public AdLoadListener priceListener;
    public String adUnitId;
    public int timeout;
    /**
     * Stays -1 until a bid succeeds.
     */
    public double price = -1;
    /**
     * Set by the first bid outcome on the main thread; later outcomes, including the timeout, are
     * ignored.
     */
    public boolean bidFinished;
    /**
     * Same guard for load results, so only the first finishLoad reaches the callback.
     */
    public boolean loadFinished;
    public long loadStartTime;
    public long loadEndTime;
    /**
     * Goes from default to start, then to success or code#message when the load finishes;
     * getMetric reports it.
     */
    public String loadStatus = "default";

    public AdLoader(Context context, AdConfig config) {
        this.context = context;
        this.vendorConfig = config;
    }

    /**
     * Creates the adapter for a vendor name in the config; null when the vendor is unknown, the
     * device is not supported or creation fails.
     */
    public static AdLoader create(Context context, AdConfig config) {
        if (config == null) {
            return null;
        }
        // An unknown vendor, or a table class missing from the build, stops here with null.
        Class<?> cls = AdClassResolver.getAdClass(config.getVendorName());
        if (cls == null) {
            return null;
        }
        try {
            try {
                // initSDK is optional and static, since it is invoked with a null target. If it
                // returns false the adapter is not built; a missing method just skips the check.
                Method initSDK = cls.getMethod("initSDK", Context.class);
                if (!(Boolean) initSDK.invoke(null, context)) {
                    return null;
                }
            } catch (NoSuchMethodException ignored) {
            }
            // The adapter class needs a public (Context, AdConfig) constructor. Any failure here
            // or in initSDK, including a null Boolean result being unboxed, ends in the catch and
            // returns null.
            AdLoader loader = (AdLoader) cls.getConstructor(Context.class, AdConfig.class).newInstance(context, config);
            loader.initVendorConfig();
            return loader;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    public void initVendorConfig() {
    }

    public boolean isSdkReady() {
        return true;
    }

    public abstract void onBid();

    public abstract void onLoad();

    public void requestPrice() {
        // A bid on an unready SDK fails at once, without arming the timer.
        if (!isSdkReady()) {
            // 22: SDK not initialized
            notifyBidFailed(AdError.create(22));
            return;
        }
        // If neither bid notice arrives within BID_TIMEOUT_MS, the timer posts a failure with code
        // 19; a real result cancels the timer when it is handled.
        bidTimeout = new DelayedRunnable();
        bidTimeout.postOn(new Runnable() {
            @Override
            public void run() {
                notifyBidFailed(AdError.create(19));
            }
        }, AppExecutors.getInstance().getMainHandler(), BID_TIMEOUT_MS);
        onBid();
    }

    public void load() {
        int error = 0;
        NetworkInfo info = NetworkUtils.getActiveNetwork();
        // The checks run in order and the first failure wins: no connection gives 12, a network
        // type the config disallows gives 13, and an unready SDK gives 22.
        if (!NetworkUtils.isConnected(info)) {
            error = 12;
        } else if (!vendorConfig.canLoadOnNetwork(info.getType())) {
            error = 13;
        } else if (!isSdkReady()) {
            error = 22;
        }
        if (error != 0) {
            notifyLoadFailed(AdError.create(error));
            return;
        }
        // The start time is stamped only after the checks pass, so early failures leave it 0 and
        // getMetric then skips the timing fields.
        loadStartTime = System.currentTimeMillis();
        try {
            onLoad();
        } catch (Throwable t) {
            // An exception thrown synchronously by onLoad becomes a load failure with code 9 and
            // the stack trace in its message.
            notifyLoadFailed(AdError.create(9, "Unexpected exception " + Log.getStackTraceString(t)));
        }
    }

    /**
     * Stops the timer and drops later callbacks; subclasses release vendor resources here.
     */
    public void destroy() {
        cancelTimers();
        // Results already posted still run, but with null callbacks they only set their flags and
        // call nobody.
        loadCallback = null;
        priceListener = null;
    }

    public final void cancelTimers() {
        if (bidTimeout != null) {
            bidTimeout.cancel();
            bidTimeout = null;
        }
    }

    public void notifyBidSuccess(final double bidPrice) {
        // Posting to the main handler keeps all flag and timer changes on one thread, whatever
        // thread the vendor SDK calls from.
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (bidFinished) {
                    return;
                }
                bidFinished = true;
                if (bidTimeout != null) {
                    bidTimeout.cancel();
                    bidTimeout = null;
                }
                price = bidPrice;
                if (priceListener != null) {
                    priceListener.onPriceReceived(bidPrice);
                }
            }
        });
    }

    public void notifyBidFailed(final AdError error) {
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (bidFinished) {
                    return;
                }
                bidFinished = true;
                if (bidTimeout != null) {
                    bidTimeout.cancel();
                    bidTimeout = null;
                }
                if (priceListener != null) {
                    priceListener.onPriceFailed(error);
                }
            }
        });
    }

    public void notifyStartLoad() {
        loadStatus = "start";
    }

    public void notifyLoadSuccess(List<Ad2> ads) {
        finishLoad(ads, null);
    }

    public void notifyLoadFailed(AdError error) {
        finishLoad(null, error);
    }

    public final void finishLoad(final List<Ad2> ads, final AdError error) {
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (loadFinished) {
                    return;
                }
                loadFinished = true;
                loadEndTime = System.currentTimeMillis();
                // For example, a failure with code 13 becomes "13#" followed by the error message.
                loadStatus = error == null ? "success" : error.getCode() + "#" + error.getMessage();
                if (loadCallback != null) {
                    loadCallback.onLoaded(AdLoader.this, ads, error);
                }
            }
        });
    }

    public Metric getMetric() {
        Metric.Builder builder = Metric.newBuilder();
        Pair<String, String> categoryPair = AdClassResolver.resolve(vendorConfig.getVendorName());
        builder.setKey(categoryPair.first);
        builder.setLabel(categoryPair.second);
        builder.setUnit(vendorConfig.joinIds());
        builder.setWeight(vendorConfig.getMaxPrice());
        // Timing fields are added only when both load start and end were stamped, that is, when a
        // load passed its checks and finished.
        if (loadStartTime != 0 && loadEndTime != 0) {
            builder.setSampleCount(loadStartTime);
            builder.setSampleSum(loadEndTime);
            builder.setDisplayUnit(loadStatus);
        }
        return builder.build();
    }

    public void setLoadCallback(LoadCallback callback) {
        loadCallback = callback;
    }

    public void setPriceListener(AdLoadListener listener) {
        priceListener = listener;
    }

    public double getPrice() {
        return price;
    }

    public AdConfig getPlacement() {
        return vendorConfig;
    }

    /**
     * Sets the config of the vendor that won the bid.
     */
    public void setPlacement(AdConfig winner) {
        bidWinner = winner;
    }

    public Context getContext() {
        return context;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public interface LoadCallback {
        void onLoaded(AdLoader loader, List<Ad2> ads, AdError error);
    }
}
