/*
 * Shows one banner ad inside this layout, either as HTML in a WebView or as an image. The calls
 * must come in order: requestBid takes the stored bid for a placement and reports it to the bid
 * listener, preload checks the buyer type and marks the ad loaded, and showAd makes the view
 * visible, renders the creative and reports an impression. Clicks on the image, and links followed
 * in the HTML, go through AdLoader. A banner listener must be set before preload, showAd or any
 * click, because each of them calls it directly.
 */
package com.ad.adcaffe.adview.banner;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import app.ads.action.AdLoader;
import app.ads.util.AdType;
import app.ads.util.NetworkUtil;
import app.adtrack.LogConfig;
import app.adtrack.PendingTrack;
import app.adtrack.PendingTrackStore;
import app.adtrack.TrackReporter;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.utils.AdCaffeView;
import com.bumptech.glide.Glide;

import java.util.UUID;

/**
 * Banner ad: the bid result comes from PendingTrackStore (adformat 1); showAd() shows it in
 * this view.
 */
public class BannerView extends AdCaffeView implements AdCaffeAd {

    /**
     * Set by requestBid and read by preload, showAd and both click handlers. It is null until a
     * bid is taken.
     */
    public Ad adDisplayed;
    public double price;
    /**
     * Set only by preload, after the buyer-type check passes. showAd refuses to render while it is
     * false.
     */
    public boolean adLoaded = false;
    /**
     * Nothing resets this counter, so only the first image click on this view reaches AdLoader and
     * the listener.
     */
    public int clickCount = 0;
    public String placementId = "";
    public String requestID = "";
    public WebView webView;
    public TrackReporter tracker;
    public AdLoader loader;
    public BidRequestListener bidListener;
    public BannerAdListener listener;

    public interface BannerAdListener {

        void onShow(BannerView ad);

        void onClick(BannerView ad);

        void onLoaded(BannerView ad);

        void onNoAdAvailable(BannerView ad);

        void onFail(Exception e);
    }

    public BannerView(Context context) {
        super(context);
        // The application context is kept for Glide and the reporters, while the child views are
        // built with the given context.
        mContext = context.getApplicationContext();
        type = AdType.BANNER;
        tracker = new TrackReporter(mContext);
        loader = new AdLoader(mContext, tracker);
        // FIT_XY stretches the image to fill the banner in both axes, ignoring its aspect ratio.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adDisplayed == null || clickCount != 0) {
                    return;
                }
                clickCount++;
                loader.handleAdClick(adDisplayed, null);
                listener.onClick(BannerView.this);
            }
        });
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            int runTimes = 0;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Before a bid is attached, returning false lets the WebView load the URL
                // normally.
                if (adDisplayed == null) {
                    return false;
                }
                if (runTimes < 1) {
                    listener.onClick(BannerView.this);
                }
                runTimes++;
                // runTimes is incremented before this line, so the flag is true only for the first
                // link (1 < 2) and false from the second on (2 < 2). The returned value tells the
                // WebView whether to skip loading the URL itself.
                return loader.handleWebViewClick(adDisplayed, url, runTimes < 2);
            }
        });
        // Both children fill the banner and are stacked on each other; showAd hides whichever one
        // the creative type does not use.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(View.GONE);
    }

    public void requestBid(String placementId, BidRequestListener bidListener) {
        this.placementId = placementId;
        this.bidListener = bidListener;
        // Takes the pending track for this placement from the shared store. If none is stored, the
        // bid listener gets onFail and no ad is attached.
        PendingTrack track = PendingTrackStore.getInstance().takeImpressionTrack(placementId);
        if (track == null) {
            bidListener.onFail(new Exception("No banner ad bid"));
            return;
        }
        adDisplayed = track.getAd();
        price = adDisplayed.price;
        requestID = track.getUrl();
        bidListener.onResponse(this);
    }

    public double getPrice() {
        return price;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void preload() {
        if (adDisplayed == null) {
            Log.e(LogConfig.logTag, "Bid not attached. Call requestBid() before preload.");
            listener.onFail(new Exception("Bid not attached"));
            return;
        }
        // Only buyer types 1 to 3 load. For example, 0 or 4 fails without setting adLoaded.
        if (adDisplayed.buyertype < 1 || adDisplayed.buyertype > 3) {
            listener.onFail(new Exception("Load banner ad fail"));
            return;
        }
        adLoaded = true;
        // Buyer type 2 also has its nurls reported at load time, before onLoaded is called.
        if (adDisplayed.buyertype == 2) {
            tracker.reportNurls(adDisplayed);
        }
        listener.onLoaded(this);
    }

    /**
     * Fills this view with the loaded ad and reports the impression.
     */
    public void showAd() {
        if (!adLoaded) {
            listener.onNoAdAvailable(this);
            return;
        }
        try {
            setVisibility(View.VISIBLE);
            // An isadm value of 1 means the creative is inline markup in adm, loaded as base64
            // HTML. Any other value shows the first URL in the ad's image list.
            if (adDisplayed.isadm == 1) {
                imageView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                NetworkUtil.loadBase64Html(webView, adDisplayed.adm);
            } else {
                webView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(adDisplayed.ad.urls.get(0)).into(imageView);
            }
            // Each showAd call reports an impression under a fresh random UUID, so calling it
            // twice reports two impressions.
            tracker.reportImpressions(adDisplayed, UUID.randomUUID().toString(), placementId);
            listener.onShow(this);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail(e);
        }
    }

    public void notifyLoss(String lossReason, String auctionId, double secondPrice, String secondSource) {

    }
}
