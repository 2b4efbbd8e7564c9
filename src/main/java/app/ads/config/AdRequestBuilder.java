/*
 * Turns a valid AdLoadConfig into an AdRequest by filling its id, timeout, impression, app,
 * device, regulation and user sections, and maps ad type tags to placement names. dispatchAd files
 * a tracking callback for an Ad into PendingTrackStore under a placement name, choosing the bucket
 * by the ad's adformat code.
 */
package app.ads.config;

import android.content.Context;

import app.adtrack.LogConfig;
import app.adtrack.PendingTrack;
import app.adtrack.PendingTrackStore;
import app.adtrack.TrackUtils;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.Model.AdRequest;
import com.ad.adcaffe.adview.utils.AdUtils;
import com.ad.adcaffe.network.AdCaffeManager;

import app.ads.AdsSdk;
import app.etl.params.SystemInfo;
import ads.config.AdType;

import java.util.Locale;
import java.util.UUID;

public class AdRequestBuilder {

    /**
     * Returns null, not an empty request, when the config is invalid, so callers must null-check;
     * otherwise a fresh random UUID gives each request its own id.
     */
    public static AdRequest buildAdRequest(Context context, AdLoadConfig loadConfig) {
        if (!loadConfig.isValid()) {
            return null;
        }
        context = context.getApplicationContext();

        UUID bidUUID = UUID.randomUUID();
        String requestId = bidUUID.toString();


        AdRequest adRequest = new AdRequest();
        adRequest.setId(requestId);
        adRequest.setAt(1);
        adRequest.setTest(0);

        int tmax = LogConfig.timeoutMillis;

        adRequest.setTmax(tmax);
        int screenWidth = AdCaffeManager.getInstance(context).getScreenWidth();
        int screenHeight = AdCaffeManager.getInstance(context).getScreenHeight();
        // The impression takes the config's size and format code, so a config without a usable
        // size is sent as 250x480.
        adRequest.addImp(loadConfig.getAdId(), loadConfig.getWidth(), loadConfig.getHeight(), loadConfig.getFormatCode(),
                loadConfig.getRequestTime(), loadConfig.getPricePoint(), loadConfig.getExpireTime(), loadConfig.getRequestType());

        // Integer.parseInt throws NumberFormatException if the version code string is not a plain
        // integer, and that exception escapes this method.
        adRequest.addApp(context.getApplicationInfo().name, AdCaffeManager.appVersionName + "",
                AdCaffeManager.bundleName, null, loadConfig.getDeviceModel(), loadConfig.getAppStoreId(),
                loadConfig.getOsVersion(), loadConfig.getAdUnitId(), loadConfig.getAppPackageName(), loadConfig.getAppBundle(), loadConfig.getAppDomain(),
                Integer.parseInt(SystemInfo.getVersionCode()), AdsSdk.getInstance().getConsentStatus());


        // The same timestamp feeds both the signature and setTs, so the signed value and the sent
        // timestamp match exactly.
        long ts = System.currentTimeMillis();
        String bid = TrackUtils.md5Signature(ts + "", loadConfig.getAdId(),
                AdCaffeManager.bundleName);
        adRequest.setTs(ts);
        adRequest.setBid(bid);

        // getDisplayLanguage gives the language name in the default locale, for example English
        // rather than en.
        String lang = Locale.getDefault().getDisplayLanguage();

        int connectionType = AdUtils.getNetworkType(context);
        String carrier_name = AdUtils.getCarrierName(context);
        String ip = AdUtils.getIPAddress(true);
        int deviceType = AdUtils.getDeviceType(context);
        adRequest.addDevice(lang, 0, AdCaffeManager.mUserAgent, screenWidth, screenHeight, null, connectionType,
                carrier_name, ip, deviceType, loadConfig.getUserAgent());
        adRequest.addRegs(0);

        adRequest.addUser(null, null);
        return adRequest;
    }

    /**
     * Compares against each AdType tag in turn; an unknown tag yields an empty string, and a null
     * type throws NullPointerException.
     */
    public static String getPlacementName(String type) {
        String placementName = "";
        if (type.equals(AdType.SPLASH.getTypeTag())) {
            placementName = "adcaffepandasplash";
        } else if (type.equals(AdType.INTERSTITIAL.getTypeTag())) {
            placementName = "adcaffepandainterstitial";
        } else if (type.equals(AdType.REWARDED_VIDEO.getTypeTag())) {
            placementName = "adcaffepandarewardedvideo";
        } else if (type.equals(AdType.NATIVE.getTypeTag())) {
            placementName = "adcaffepandanative";
        } else if (type.equals(AdType.EXPRESS.getTypeTag())) {
            placementName = "adcaffepandabanner";
        }
        return placementName;
    }


    /**
     * Synchronized on the class so concurrent calls reach the store one at a time. Adformat values
     * 1 to 5 each go to one store method with a new PendingTrack; any other value is ignored.
     */
    public static synchronized void dispatchAd(String placementName, Ad ad, String url) {
        switch (ad.adformat) {
            case 1:
                PendingTrackStore.getInstance().putImpressionTrack(placementName, new PendingTrack(ad, url));
                break;
            case 2:
                PendingTrackStore.getInstance().putClickTrack(placementName, new PendingTrack(ad, url));
                break;
            case 4:
                PendingTrackStore.getInstance().putVideoEndTrack(placementName, new PendingTrack(ad, url));
                break;
            case 3:
                PendingTrackStore.getInstance().putRewardTrack(placementName, new PendingTrack(ad, url));
                break;
            case 5:
                PendingTrackStore.getInstance().putDeeplinkTrack(placementName, new PendingTrack(ad, url));
                break;
        }
    }
}
