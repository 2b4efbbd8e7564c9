/*
 * Gathers the parameters of one ad load from caller arguments, a placement config and
 * StrategyCache. The constructor does all the work: it stores the plain arguments, then in a try
 * block derives the ad id, ad type, size and format code and calls loadDeviceInfo. The valid flag
 * records whether that derivation finished, and AdRequestBuilder builds nothing when it is false.
 */
package app.ads.config;

import android.content.Context;
import android.support.annotation.Nullable;

import ads.core.AdConfig;
import ads.config.AdPlacementConfig;
import ads.config.AdType;
import ad.waterfall.StrategyCache;

public class AdLoadConfig {

    public long requestTime;
    public String adId;
    public AdType adFormat;
    public String deviceModel;
    public String appStoreId;
    public String appPackageName;
    public String osVersion;
    public int width;
    public int height;
    public String adUnitId;
    /**
     * Stays 0 when the ad type matches none of the switch cases or when construction fails before
     * the switch.
     */
    public int formatCode = 0;
    public boolean valid = false;
    /**
     * Never assigned in this class, so it keeps the int default of 0 unless a caller sets the
     * public field.
     */
    public int requestType;
    public String deviceId;
    @Nullable
    public int pricePoint;
    public long expireTime;
    public String userAgent;

    public String appDomain;
    public String appBundle;

    public int getFormatCode() {
        return formatCode;
    }

    public int getPricePoint() {
        return pricePoint;
    }

    public long getExpireTime() {
        return expireTime;
    }

    /**
     * The arguments before config are stored before the try block, so they are kept even when the
     * config-derived fields fail and valid ends up false.
     */
    public AdLoadConfig(Context context, long requestTime, @Nullable int price, long expireTime, String deviceId, String adUnitId,
                        String appStoreId, String appDomain, String appPackageName, 
                        String appBundle, AdPlacementConfig config) {
        context = context.getApplicationContext();
        this.adUnitId = adUnitId;
        this.deviceId = deviceId;
        this.appStoreId = appStoreId;
        this.appDomain = appDomain;
        this.appPackageName = appPackageName;
        this.appBundle = appBundle;
        this.pricePoint = price;
        this.expireTime = expireTime;
        try {
            // Set optimistically; any exception below, such as a null vendor config or a null
            // adFormat reaching the switch, flips it back to false and leaves the later fields at
            // their defaults.
            valid = true;
            this.requestTime = requestTime;
            this.adId = config.getTagId();
            adFormat = AdType.fromKey(config.getVendorConfig().getAdType());
            config.getPlacementId();
            AdConfig.IntPair whPair = config.getVendorConfig().getSize();
            // Both dimensions must be positive to be used; a size of 320x0 or a missing pair falls
            // back to 250 wide by 480 high.
            if (whPair != null && whPair.getFirst() > 0 && whPair.getSecond() > 0) {
                width = whPair.getFirst();
                height = whPair.getSecond();
            } else {
                width = 250;
                height = 480;
            }

            switch (adFormat) {
                case INTERSTITIAL:
                    formatCode = 0x02;
                    break;
                case SPLASH:
                    formatCode = 0x04;
                    break;
                case REWARDED_VIDEO:
                    formatCode = 0x05;
                    break;
                case NATIVE:
                    formatCode = 0x03;
                    break;
                case EXPRESS:
                    formatCode = 0x01;
                    break;
                default:
                    formatCode = 0;
            }

            loadDeviceInfo();
            
        } catch (Exception e) {
            e.printStackTrace();
            valid = false;
        }
    }

    /**
     * Public and final, so it can also be called after construction to reassign the three device
     * strings from StrategyCache's current static values.
     */
    public final void loadDeviceInfo() {
        deviceModel = StrategyCache.getAppId();
        osVersion = StrategyCache.getGartaTiaId();
        userAgent = StrategyCache.getUserId();
    }

    public String getAppBundle() {
        return appBundle;
    }

    @Nullable
    public long getRequestTime() {
        return requestTime;
    }

    public String getAppDomain() {
        return appDomain;
    }

    public int getRequestType() {
        return requestType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getAppStoreId() {
        return appStoreId;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public int getWidth() {
        return width;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public int getHeight() {
        return height;
    }

    public String getAdId() {
        return adId;
    }

    public boolean isValid() {
        return valid;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
