/*
 * Wraps a placement-id-based loader for native ads. load(adCount, listener) moves onto the
 * AppExecutors executor, adapts the NativeAdListener into an AdLoader.LoadListener and then calls
 * the inherited load. Received ads are first added to AdPoolManager under the placement id, then
 * narrowed to NativeAdAdapter2 instances by NativeAdManager2 before they reach the listener. The
 * controller is fetched lazily from NativeAdManager2's singleton and cached.
 */
package app.ads.nativead2;

import ads.config.AdLoader;
import ads.config.PlacementController;
import ads.core.Ad2;
import ads.core.NativeAdAdapter2;
import app.AdPoolManager;
import app.etl.params.AdError;
import app.etl.params.AppExecutors;
import app.testad.TestAdConfig;
import app.testad.TestNativeAd;

import java.util.List;

/**
 * 原生广告。
 *
 * @see AdLoader
 */
public class NativeAd extends AdLoader {
    /**
     * 在 {@link AdLoader#load} 执行完成时发送回调.
     *
     * @see AdLoader#load
     */
    public interface NativeAdListener {
        /**
         * 在 {@link AdLoader#load} 执行完成时发送回调。
         *
         * @param ad     执行 {@link NativeAd#load} 的 NativeAd
         * @param adList 返回的广告列表
         */
        void onAdReceived(NativeAd ad, List<NativeAdAdapter2> adList);

        /**
         * Called when loading ends; error is passed on unchanged from the base loader's
         * onFinished.
         */
        void onAdFinished(NativeAd ad, AdError error);
    }

    public NativeAd(String placementId) {
        super(placementId);
    }

    public static String getAdUnitId(NativeAd ad) {
        return ad.placementId;
    }

    /**
     * With a null listener the inherited load runs with a null LoadListener, so received ads are
     * neither pooled nor filtered here.
     */
    public void load(final int adCount, final NativeAdListener listener) {
        AppExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AdLoader.LoadListener listener1 = listener != null ? new AdLoader.LoadListener() {
                    @Override
                    public void onFinished(AdLoader adLoader, AdError error) {
                        listener.onAdFinished((NativeAd) adLoader, error);
                    }

                    @Override
                    public void onReceived(AdLoader adLoader, List<Ad2> ads) {
                        // Every received ad is pooled, including ones the filter on the next line
                        // drops.
                        AdPoolManager.getInstance().addAds(getAdUnitId(NativeAd.this), ads);
                        List<NativeAdAdapter2> adapterList = NativeAdManager2.getInstance().filterAds(ads);
                        listener.onAdReceived((NativeAd) adLoader, adapterList);
                    }
                } : null;
                NativeAd.this.load(adCount, listener1);
            }
        });
    }

    @Override
    public Ad2 createTestAd() {
        return new TestNativeAd(TestAdConfig.create(placementId));
    }

    @Override
    public synchronized PlacementController getController() {
        if (controller == null) {
            controller = NativeAdManager2.getInstance().getController(context, placementId);
        }
        return controller;
    }
}
