/*
 * Wraps a loaded native ad for the base native adapter, passing its text and URLs through getters
 * and forwarding its click and show callbacks to handleClick and handleShow. The bind methods load
 * content into the supplied primary and icon views and keep the inner views they create in fields.
 * registerClickViews then hands those fields to the native ad, so binding must happen before
 * registration.
 */
package app.sdk.ads.adapters.nativead;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.native_ad.AdCaffeNativeAd;
import com.ad.adcaffe.adview.native_ad.NativeAdManager;

import ads.core.AdConfig;
import ads.container.AdContainerView;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

public class NativeAdAdapter2 extends ads.core.NativeAdAdapter2 {

    public AdCaffeNativeAd nativeAd;

    public NativeAdAdapter2(AdConfig mAdConfig, AdCaffeNativeAd nativeAd) {
        super(mAdConfig);
        this.nativeAd = nativeAd;
        this.nativeAd.setListener(adListener2);
    }

    public NativeAdManager.NativeAdListener adListener2 = new NativeAdManager.NativeAdListener() {
        @Override
        public void onAdLoaded(AdCaffeNativeAd adcaffeNativeAd) {

        }

        @Override
        public void onNoAdAvailable() {

        }

        @Override
        public void onAdClick() {
            handleClick();
        }

        @Override
        public void onShow() {
            handleShow();
        }

        @Override
        public void onFail(Exception e) {

        }
    };

    /**
     * Nothing is freed here; the wrapped native ad is not released by this adapter.
     */
    @Override
    public void releaseResources() {

    }

    @Override
    public void bindPrimaryView(Context context, AcbNativeAdPrimaryView primaryView) {
        // Ads with isadm equal to 1 carry markup and are rendered as HTML with a web view and
        // progress bar; all others, including a null ad, fall back to the image URL. Only the
        // fields of the chosen branch are assigned.
        Ad ad = nativeAd.getAd();
        if (ad != null && 1 == ad.isadm) {
            primaryView.loadHtml(context, ad.getAdm());
            webView = primaryView.getWebView();
            progressBar = primaryView.getProgressBar();
        } else {
            primaryView.loadImage(context, getImageUrl());
            normalImageView = primaryView.getNormalImageView();
        }
    }

    @Override
    public void bindIconView(Context context, AcbNativeAdIconView iconView) {
        iconView.loadIcon(context, getIconUrl());
        iconImageView = iconView.getImageView();
    }

    public ImageView normalImageView;
    public ImageView iconImageView;
    public WebView webView;
    public ImageView progressBar;

    @Override
    public void registerClickViews(final View containerView, List<View> clickableViews) {
        // Fields not set by the bind calls are passed as null. The raw ArrayList cast throws
        // ClassCastException if clickableViews is another List type.
        nativeAd.registerViewForInteraction(containerView, normalImageView, iconImageView, webView, progressBar, (ArrayList)clickableViews);
    }

    @Override
    public boolean isContentClipped(AdContainerView adContainerView) {
        return false;
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public String getTitle() {
        return nativeAd.getAdTitle();
    }

    @Override
    public String getSubtitle() {
        // Always an empty string, never null, unlike getPackageName.
        return "";
    }

    @Override
    public String getBody() {
        return nativeAd.getDesc();
    }

    @Override
    public String getActionText() {
        return nativeAd.getCall_to_action();
    }

    @Override
    public boolean needsRefresh() {
        return true;
    }

    @Override
    public String getIconUrl() {
        return nativeAd.getIconUrl();
    }

    @Override
    public String getImageUrl() {
        return nativeAd.getImageUrl();
    }
}
