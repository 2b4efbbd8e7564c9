/*
 * Holds the shared state of one loaded ad: identifiers, timing, prices and the listeners that hear
 * about expiry. On construction it stamps a fresh request id, the current session and the load
 * time. When the config gives a positive lifetime, it also schedules an expiry callback on the
 * main handler. release runs doRelease at most once; subclasses extend doRelease to drop their own
 * listeners after calling the base version, which cancels the expiry timer.
 */
package ads.core;

import android.app.Activity;

import app.etl.params.AdConfigReader;
import app.etl.params.AppContext;
import app.etl.params.AppExecutors;
import app.task2.DelayedRunnable;

import java.util.UUID;

/**
 * Base class of a loaded ad: price, expiry and release.
 */
public abstract class Ad2 {
    public AdConfig config;
    public String placementId;
    public String requestId;
    public String sessionId;
    public String adChance;
    public String uiTag;
    public long loadTime;
    public long showTime;
    public long clickTime;
    public long displayTime;
    public int requestExtras;
    public int adPosition;
    public float ecpm;
    /**
     * -1 means no bid yet; any value of 0 or less makes getCpmInfo fall back to the configured
     * floor price.
     */
    public float realtimeBiddingPrice = -1;
    public boolean muted;
    public boolean destroyed;
    public ExpireListener expireListener;
    public CacheExpireListener cacheExpireListener;
    /**
     * Null when the lifetime is 0 or less, and cleared again by doRelease.
     */
    public DelayedRunnable expireTimer;
    public AdSource vendor;

    public Ad2(AdConfig config) {
        this.config = config;
        placementId = config.getPlacement();
        requestId = UUID.randomUUID().toString();
        sessionId = AppContext.getSessionId();
        loadTime = System.currentTimeMillis();
        // tells the ad pool once the configured lifetime (seconds) has passed
        if (config.getLiveTime() > 0) {
            expireTimer = new DelayedRunnable();
            expireTimer.postOn(new Runnable() {
                @Override
                public void run() {
                    // Both listeners are read when the timer fires, so ones set after construction
                    // still get the call, and ones cleared by doRelease do not.
                    if (expireListener != null) {
                        expireListener.onAdExpired(Ad2.this);
                    }
                    if (cacheExpireListener != null) {
                        cacheExpireListener.onCacheExpired(Ad2.this);
                    }
                }
            }, AppExecutors.getInstance().getMainHandler(), config.getLiveTime() * 1000L);
        }
    }

    public AdConfig getVendorConfig() {
        return config;
    }

    public AdSource getVendor() {
        if (vendor == null) {
            // Built once on the first call and reused afterwards; sources compare equal by vendor
            // name.
            vendor = new AdSource(config.getVendorName(), AdConfigReader.getInt(config.getExtras(), 0, "minShowTime"));
        }
        return vendor;
    }

    /**
     * The real-time bid price if there is one, otherwise the configured floor price.
     */
    public float getCpmInfo() {
        return realtimeBiddingPrice > 0 ? realtimeBiddingPrice : config.getMinPrice();
    }

    public float getEcpm() {
        return ecpm;
    }

    public void setEcpm(float ecpm) {
        this.ecpm = ecpm;
    }

    public void setRealtimeBiddingPrice(float price) {
        realtimeBiddingPrice = price;
    }

    public long getExpiredTime() {
        // Without a positive lifetime the ad never expires, because Long.MAX_VALUE keeps isExpired
        // false. For example, an ad loaded at t with a 60 s lifetime is expired from t + 60000 ms.
        return config.getLiveTime() > 0 ? loadTime + config.getLiveTime() * 1000L : Long.MAX_VALUE;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= getExpiredTime();
    }

    public int getPriority() {
        return config.getVendorInfo().getPriority();
    }

    // the ad is not tied to the activity it was loaded in
    public Activity getLoadActivity() {
        return null;
    }

    public void setUITag(String uiTag) {
        this.uiTag = uiTag;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setAdExpireListener(ExpireListener listener) {
        expireListener = listener;
    }

    public void setAdCacheExpireListener(CacheExpireListener listener) {
        cacheExpireListener = listener;
    }

    public void preLoadIcon() {
    }

    public void preLoadImage() {
    }

    public boolean equalsAd(Object other) {
        return this == other;
    }

    public String getPackageName() {
        return null;
    }

    public String getAdMetaInfo() {
        return "placement = " + config.getPlacement() + ", vendor = " + config.getVendorName() + ", ids = " + config.joinIds();
    }

    public String getAdinfo() {
        return "vendor = " + getVendor() + ", cpm = " + getCpmInfo() + ", ecpm = " + getEcpm();
    }

    /**
     * Releases only once.
     */
    public final void release() {
        // The destroyed flag makes a second release a no-op, so cleanup in doRelease runs once.
        if (destroyed) {
            return;
        }
        destroyed = true;
        doRelease();
    }

    public void doRelease() {
        // Cancelling the timer and dropping both listeners keeps a released ad from reporting
        // expiry.
        if (expireTimer != null) {
            expireTimer.cancel();
            expireTimer = null;
        }
        expireListener = null;
        cacheExpireListener = null;
    }

    public interface ExpireListener {
        void onAdShown(Ad2 ad);

        void onAdExpired(Ad2 ad);
    }

    public interface CacheExpireListener {
        void onCacheExpired(Ad2 ad);
    }
}
