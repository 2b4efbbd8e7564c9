/*
 * Presents one interstitial ad full screen by handing this view to a separate activity. requestBid
 * takes the stored bid for a placement, and preload checks the buyer type and marks the ad loaded.
 * showAd then publishes this view through InterstitialActivity's static pendingView field and
 * starts that activity. showIn renders the creative as HTML or as an image, reports the impression
 * and records the host activity so that the close button can finish it. release clears the bid
 * state, after which the view can take a new bid through the same sequence.
 */
package com.ad.adcaffe.adview.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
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
import com.yqs.cn.jsb.R;

import java.util.UUID;

/**
 * Interstitial ad: the bid result comes from PendingTrackStore (adformat 2); showAd() opens
 * InterstitialActivity to show it full screen.
 */
public class InterstitialView extends AdCaffeView implements AdCaffeAd {

    /**
     * Null until requestBid finds a bid, and null again after release. While it is null, both
     * click handlers ignore clicks.
     */
    public Ad adDisplayed;
    public double price;
    public boolean adLoaded = false;
    /**
     * Limits image clicks to one per ad. release sets it back to 0 so the next ad can be clicked
     * once.
     */
    public int clickCount = 0;
    public String placementId = "";
    public String requestID = "";
    public WebView webView;
    public Button closeButton;
    public TrackReporter tracker;
    public AdLoader loader;
    /**
     * Set by showIn to the hosting activity so the close button can finish it. release clears it.
     */
    public Activity activity;
    public BidRequestListener bidListener;
    public InterstitialAdListener listener;

    public interface InterstitialAdListener {

        void onLoaded(InterstitialView interstitialView);

        void onNoAdAvailable(InterstitialView interstitialView);

        void onShow(InterstitialView interstitialView);

        void onClick(InterstitialView interstitialView);

        void onDismiss(InterstitialView interstitialView);

        void onFail(Exception e);
    }

    public InterstitialView(Context context) {
        super(context);
        mContext = context.getApplicationContext();
        type = AdType.INTERSTITIAL;
        tracker = new TrackReporter(mContext);
        loader = new AdLoader(mContext, tracker);
        // An opaque black background fills the area around the creative.
        setBackgroundColor(0xFF000000);
        imageView = new ImageView(context);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adDisplayed == null || clickCount != 0) {
                    return;
                }
                clickCount++;
                loader.handleAdClick(adDisplayed, null);
                listener.onClick(InterstitialView.this);
            }
        });
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            int runTimes = 0;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (adDisplayed == null) {
                    return false;
                }
                if (runTimes < 1) {
                    listener.onClick(InterstitialView.this);
                }
                runTimes++;
                // runTimes is incremented before this line, so the first-link flag is true only
                // for the first link (1 < 2). The return value decides whether the WebView skips
                // loading the URL itself.
                return loader.handleWebViewClick(adDisplayed, url, runTimes < 2);
            }
        });
        closeButton = new Button(context);
        closeButton.setText(R.string.dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears onDismiss before the hosting activity, if one is set, is
                // finished.
                listener.onDismiss(InterstitialView.this);
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The close button is added last, so it is drawn above the full-size creative views,
        // pinned to the top end corner.
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void requestBid(String placementId, BidRequestListener bidListener) {
        this.placementId = placementId;
        this.bidListener = bidListener;
        // Takes this placement's pending click track from the shared store. If none is stored, the
        // bid listener gets onFail and no ad is attached.
        PendingTrack track = PendingTrackStore.getInstance().takeClickTrack(placementId);
        if (track == null) {
            bidListener.onFail(new Exception("No interstitial ad bid"));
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

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void preload() {
        if (adDisplayed == null) {
            Log.e(LogConfig.logTag, "Bid not attached. Call requestBid() before preload.");
            listener.onFail(new Exception("Bid not attached"));
            return;
        }
        // Buyer types outside 1 to 3, for example 0, fail and leave adLoaded false.
        if (adDisplayed.buyertype < 1 || adDisplayed.buyertype > 3) {
            listener.onFail(new Exception("Load interstitial ad fail"));
            return;
        }
        adLoaded = true;
        // Buyer type 2 has its nurls reported here, before onLoaded is called.
        if (adDisplayed.buyertype == 2) {
            tracker.reportNurls(adDisplayed);
        }
        listener.onLoaded(this);
    }

    public void showAd() {
        if (!adLoaded) {
            Log.e(LogConfig.logTag, "No Ad Loaded. Please load Ad before invoke show method.");
            listener.onNoAdAvailable(this);
            return;
        }
        // Hands this view over through a static field, since an Intent cannot carry a view object.
        InterstitialActivity.pendingView = this;
        Intent intent = new Intent(mContext, InterstitialActivity.class);
        // NEW_TASK is required because mContext is the application context, and Android needs this
        // flag to start an activity from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Called by InterstitialActivity: fills in the creative and reports the impression.
     */
    public void showIn(Activity activity) {
        this.activity = activity;
        try {
            // An isadm value of 1 loads the inline adm markup as base64 HTML; otherwise Glide
            // loads the first image URL.
            if (adDisplayed.isadm == 1) {
                imageView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                NetworkUtil.loadBase64Html(webView, adDisplayed.adm);
            } else {
                webView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(adDisplayed.ad.urls.get(0)).into(imageView);
            }
            // Each impression is tagged with a fresh random UUID, so every showIn call reports one
            // impression.
            tracker.reportImpressions(adDisplayed, UUID.randomUUID().toString(), placementId);
            listener.onShow(this);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail(e);
        }
    }

    public void notifyLoss(String lossReason, String auctionId, double secondPrice, String secondSource) {

    }

    /**
     * Resets the bid, price, load state, click limit and host activity. requestBid and preload
     * must therefore run again before the next showAd. placementId, requestID and both listeners
     * are kept.
     */
    public void release() {
        adDisplayed = null;
        price = 0;
        adLoaded = false;
        clickCount = 0;
        activity = null;
    }
}
