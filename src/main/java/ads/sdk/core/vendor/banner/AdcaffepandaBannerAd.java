/*
 * Wraps an already loaded vendor BannerView and forwards its click events as ExpressAd clicks; the
 * other banner events are ignored.
 */
package ads.sdk.core.vendor.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ad.adcaffe.adview.banner.BannerView;

import ads.core.AdConfig;
import ads.core.ExpressAd;

/**
 * A loaded AdCaffe banner: its view is the BannerView, showing the ad when created.
 */
public class AdcaffepandaBannerAd extends ExpressAd {

    public BannerView bannerView;

    public AdcaffepandaBannerAd(AdConfig config, BannerView bannerView) {
        super(config);
        this.bannerView = bannerView;
        this.bannerView.setBannerAdListener(new BannerView.BannerAdListener() {
            @Override
            public void onShow(BannerView ad) {
            }

            @Override
            public void onClick(BannerView ad) {
                notifyAdClicked();
            }

            @Override
            public void onLoaded(BannerView ad) {
            }

            @Override
            public void onNoAdAvailable(BannerView ad) {
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

    @Override
    public View createView(Context context, String scene) {
        // A View can have only one parent, so the banner is detached from its old container before
        // it is returned for a new one; Android would otherwise throw when it is added again.
        if (bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        // showAd is called again on every createView.
        bannerView.showAd();
        return bannerView;
    }
}
