/*
 * Lazily created singleton manager for the NATIVE ad type. It creates NativeAd loaders and test
 * ads, filters mixed ad lists down to native adapters, and returns the controller for a fixed
 * standby placement using the application context.
 */
package app.ads.nativead2;

import ads.config.AdManager;
import ads.config.AdType;
import ads.config.PlacementController;
import ads.core.Ad2;
import ads.core.NativeAdAdapter2;
import app.etl.params.AppContext;
import app.testad.TestAdConfig;
import app.testad.TestNativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdManager2 extends AdManager {
    public static NativeAdManager2 instance;

    public NativeAdManager2() {
        super(AdType.NATIVE);
    }

    public static synchronized NativeAdManager2 getInstance() {
        if (instance == null) {
            instance = new NativeAdManager2();
        }
        return instance;
    }

    public NativeAd newNativeAd(String placementId) {
        return new NativeAd(placementId);
    }

    @Override
    public Ad2 createTestAd(String adUnitId) {
        return new TestNativeAd(TestAdConfig.create(adUnitId));
    }

    @Override
    public <T extends Ad2> List<T> filterAds(List<Ad2> ads) {
        List<T> result = new ArrayList<T>();
        for (Ad2 ad : ads) {
            if (ad instanceof NativeAdAdapter2) {
                result.add((T) ad);
            }
        }
        return result;
    }


    public PlacementController getStandbyLoader() {
        return getController(AppContext.getContext(), "AcbAdsNativeStandby");
    }

}
