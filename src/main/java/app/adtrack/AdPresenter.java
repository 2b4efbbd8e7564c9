/*
 * Keeps the application context for ad work and builds a TrackReporter and a Gson on construction
 * without keeping either. refresh passes straight on to onAdLoaded.
 */
package app.adtrack;

import android.content.Context;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.banner.BannerView;
import com.google.gson.Gson;

public class AdPresenter {

    public Context mContext;

    public AdPresenter(Context mContext) {
        // Stores the application context so the presenter never holds on to a shorter-lived
        // Activity passed in.
        this.mContext = mContext.getApplicationContext();
        new TrackReporter(this.mContext);
        new Gson();
    }

    public void requestImpressionAds(){}

    public void requestClickAds() {}


    public void bindBanner(BannerView bannerView, String placementId, String userId) { }

    public void refresh() {
        onAdLoaded();
    }

    public void onAdLoaded() { }

    public interface Listener {
        default void onSuccess(Ad ad) {}

        default void onFailed(Exception exception) {}
    }

}
