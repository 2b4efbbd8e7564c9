/*
 * Holds a single native ad bid and binds its text, images and click handling to the host app's
 * views. requestBid records the placement and listener, then fetchServerBid pulls a pending track
 * for that placement and stores the Ad, its price and a request ID before reporting success or
 * failure. preload copies title, description, first media URL, first icon URL and call-to-action
 * into fields and marks the ad loaded. showAd or registerViewForInteraction then attach
 * clickListener, report an impression and call onShow. release clears this state and may send a
 * break report, unless a page script has signalled through onPlayEnd that the video ended.
 */
package com.ad.adcaffe.adview.native_ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.action.AdLoader;

import app.adtrack.AdPresenter;
import app.adtrack.LogConfig;
import app.adtrack.PendingTrack;
import app.adtrack.PendingTrackStore;
import app.adtrack.StubListener;
import app.adtrack.TrackReporter;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.AdcaffeWebViewBridge;
import com.ad.adcaffe.adview.BidRequestListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdCaffeNativeAd implements AdCaffeAd, AdcaffeWebViewBridge{
    public Context mContext;
    public Ad mAd;
    /**
     * Set only by preload and cleared by release; the getters and both show methods check it.
     */
    public boolean isAdLoaded = false;
    public String title = "";
    public String desc ="";
    public String media_url ="";
    public String icon_url = "";
    public String call_to_action ="";
    public AdPresenter mLoader;
    public Gson gson;
    /**
     * Guards clickListener so only the first click is handled; release resets it to 0.
     */
    public int clickCount;
    public NativeAdManager.NativeAdListener mListener;
    public double price;
    public StubListener mHelper;
    public AdLoader mDownloadClickHelper;
    public BidRequestListener mBidRequestListener;
    public String mPlacementID = "";
    /**
     * Self reference used by the anonymous listeners to pass this ad to callbacks.
     */
    public AdCaffeNativeAd mNativeAd;
    public ImageView mProgressBar;
    public String requestID = "";
    public TrackReporter mTracker;
    /**
     * Both flags decide whether release sends a break report; trackBreaked is never reset, so at
     * most one break report goes out per instance.
     */
    public boolean videoPlayEnd;
    public boolean trackBreaked;

    public NativeAdAdapter mAdapter;

    public AdCaffeNativeAd(Context context){
        mContext = context;
        mTracker = new TrackReporter(context);
        clickCount = 0;
        gson = new Gson();
        mLoader = new AdPresenter(mContext);
        mNativeAd = this;
        mDownloadClickHelper = new AdLoader(mContext, mTracker);
    }
    /**
     * Called from page JavaScript; marking the video as ended stops release from reporting a
     * break.
     */
    @Override
    @JavascriptInterface
    public void onPlayEnd() {
        videoPlayEnd = true;
        mTracker.reportEndTracers(mAd);
    }
    @Override
    @JavascriptInterface
    public void showClose() {

    }

    /**
     * Requires mBidRequestListener, which requestBid sets first. When no track is pending for
     * mPlacementID the listener gets onFail and no ad is stored.
     */
    public void fetchServerBid() {
        try {
            PendingTrack adTrack = PendingTrackStore.getInstance().takeRewardTrack(mPlacementID);
            if (adTrack == null){
                mBidRequestListener.onFail(new Exception("No native ad bid"));
                return;
            }
            mAd = adTrack.getAd();
            price = mAd.price;
            // The track's URL is kept as the request ID for this bid.
            requestID = adTrack.getUrl();
            mBidRequestListener.onResponse(mNativeAd);
        } catch (Exception e) {
            e.printStackTrace();
            mBidRequestListener.onFail(e);
        }

    }

    public Ad getAd(){
        return mAd;
    }

    /**
     * Each content getter returns "" until preload has run, so views filled before loading stay
     * blank instead of showing stale or null text.
     */
    public String getAdTitle(){
        try {
            if (!isAdLoaded){
                return "";
            }
            return title;
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public String getDesc(){
        try {
            if (!isAdLoaded){
                return "";
            }
            return  desc;
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * media_url holds only the first entry of the ad's URL list, as chosen in preload.
     */
    public String getImageUrl(){
        try {
            if (!isAdLoaded){
                return "";
            }
            return media_url;
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }

    }

    public String getIconUrl(){
        try {
            if (!isAdLoaded){
                return "";
            }
            return icon_url;
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public String getCall_to_action(){
        try {
            if (!isAdLoaded){
                return "";
            }
            return call_to_action;
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public Ad getCurrentAd(){
        return mAd;
    }

    public double getPrice(){
        return price;
    }

    public boolean isAdLoaded(){
        return isAdLoaded;
    }

    /**
     * Requires mAdapter to be set, because the track event reads its material size before the
     * loaded check; the event is therefore sent even when no ad is loaded.
     */
    public void registerViewForInteraction(final View container, ImageView clickImg, ImageView iconImg, WebView webView, ImageView progressBar,ArrayList<View> clickViews){
        // This local ID shadows the requestID field, so the impression below is reported under a
        // fresh UUID, not the bid's request ID.
        String requestID = UUID.randomUUID().toString();
        mTracker.onTrackEvent(1, mAdapter.getMaterialWidth(), mAdapter.getMaterialHeight(), requestID, mPlacementID);
        mProgressBar = progressBar;
        if (!isAdLoaded){
            Log.e(LogConfig.logTag, "No ad loaded. Call preload() method before invoke showAd()");
            mListener.onFail(new Exception("No ad loaded"));
            return;
        }
        try {
            // For ads with isadm == 1 clicks are caught through WebView navigation; otherwise
            // clickImg gets the shared click listener.
            if(mAd.isadm == 1) {
                webView.setWebViewClient(webViewClient);
            }else{
                if (clickImg != null && mContext != null) {
                    clickImg.setOnClickListener(clickListener);
                }
            }
            if (iconImg != null && mContext != null) {
                iconImg.setOnClickListener(clickListener);
            }
                // A null container throws here; the exception is caught and reported as "Load
                // native ad failed", and no impression is sent.
                container.setOnClickListener(clickListener);
            if(clickViews != null){
                for(View v:clickViews) {
                    v.setOnClickListener(clickListener);
                }
            }
            // The impression is reported only after every listener has been attached.
            mTracker.reportImpressions(mAd, requestID, mPlacementID);
            mListener.onShow();
        }catch (Exception e){
            e.printStackTrace();
            e.printStackTrace();
            mListener.onFail(new Exception("Load native ad failed"));
        }
    }

    public void unRegisterView(){

    }

    /**
     * Needs mAd from fetchServerBid or loaderListener; without it the listener gets onFail and
     * nothing is marked loaded.
     */
    public void preload(){
        if (mAd == null){
            mListener.onFail(new Exception("No bid attached"));
            return;
        }
        try {
            title = parseNullableString(mAd.ad.title);
            desc = parseNullableString(mAd.ad.content);
            media_url = parseNullableList(mAd.ad.urls);
            icon_url = parseNullableList(mAd.ad.iconurls);
            call_to_action = parseNullableString(mAd.ad.ctaname);
            isAdLoaded = true;
            // Nurls are reported at load time only for buyertype 2.
            if (mAd.buyertype == 2) {
                mTracker.reportNurls(mAd);
            }
            mListener.onAdLoaded(mNativeAd);
        }catch (Exception e){
            e.printStackTrace();
            mListener.onFail(new Exception("Load native ad failed"));
        }
    }


    public String parseNullableString(String s){
        if (s == null){
            return "";
        }else{
            return s;
        }
    }

    /**
     * Returns the first element or "" for null or empty; for example ["a.jpg", "b.jpg"] gives
     * "a.jpg", and an empty list gives "".
     */
    public String parseNullableList(List<String> s){
        if (s == null || s.size() == 0){
            return "";
        }else{
            return s.get(0);
        }
    }


    /**
     * Handles a click only while an ad is present and clickCount is 0: the first click raises it
     * to 1, and later clicks are ignored until release. The callback shows mProgressBar only when
     * handleAdClick takes the buyer-type-three path.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                if (mAd != null && clickCount == 0) {
                    clickCount++;
                    mDownloadClickHelper.handleAdClick(mAd, new AdLoader.BuyerTypeThreeListener() {
                        @Override
                        public void onBuyerTypeThreeClick() {
                            if(mProgressBar != null){
                                mProgressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    mListener.onAdClick();
                }
            }catch (Exception e){
                e.printStackTrace();
                mListener.onFail(e);
            }
        }
    };

    /**
     * Used only for isadm == 1 ads. While a page loads the WebView is hidden and mProgressBar is
     * shown; when it finishes the two swap back. mProgressBar is set by registerViewForInteraction
     * before this client is installed.
     */
    public WebViewClient webViewClient = new WebViewClient(){
        // Counts overridden navigations for this ad instance and is never reset, not even by
        // release.
        public int click_cout = 0;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgressBar.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (mAd == null){
                    return false;
                }
                // Trace: the first navigation sees 0, fires onAdClick, increments to 1 and passes
                // true (1 < 2). The second increments to 2 and passes false, with no further
                // onAdClick.
                if (click_cout < 1&&mListener != null ){
                    mListener.onAdClick();
                }
                click_cout ++ ;
                return mDownloadClickHelper.handleWebViewClick(mAd,url,click_cout < 2);
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }

        }
    };
    /**
     * Stores a loaded ad and its price and reports it as the bid response; failures are only
     * printed.
     */
    public AdPresenter.Listener loaderListener = new AdPresenter.Listener() {
        public void onSuccess(Ad ad) {
                mAd = ad;
                price = mAd.price;
                mBidRequestListener.onResponse(mNativeAd);
        }

        public void onFailed(Exception e) {
            e.printStackTrace();
        }
    };

    public NativeAdAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(NativeAdAdapter adapter) {
        this.mAdapter = adapter;
    }

    public NativeAdManager.NativeAdListener getmListener() {
        return mListener;
    }

    public void setListener(NativeAdManager.NativeAdListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Fills whichever views are non-null; Glide loads the media and icon URLs asynchronously into
     * the image views. The same preconditions apply as in registerViewForInteraction: mAdapter
     * must be set, and the track event is sent before the loaded check.
     */
    public void  showAd(TextView titleText, TextView descText, ImageView imageView, ImageView iconView, Button ctView){
        try {
            String requestID = UUID.randomUUID().toString();
            mTracker.onTrackEvent(1, mAdapter.getMaterialWidth(), mAdapter.getMaterialHeight(), requestID, mPlacementID);
            if (!isAdLoaded){
                Log.e(LogConfig.logTag, "No ad loaded. Call preload() method before invoke showAd()");
                mListener.onFail(new Exception("No ad loaded"));
                return;
            }
            if (titleText != null){
                titleText.setText(title);
            }
            if (descText != null){
                descText.setText(desc);
            }
            if (imageView != null && mContext != null){
                Glide.with(mContext).load(media_url).into(imageView);
                imageView.setOnClickListener(clickListener);
            }
            if (iconView != null && mContext != null){
                Glide.with(mContext).load(icon_url).into(iconView);
                iconView.setOnClickListener(clickListener);
            }
            if (ctView != null){
                ctView.setText(call_to_action);
                ctView.setOnClickListener(clickListener);
            }
            mTracker.reportImpressions(mAd, requestID, mPlacementID);
            mListener.onShow();
        }catch (Exception e){
            e.printStackTrace();
            mListener.onFail(new Exception("Load native ad failed"));
        }
    }

    /**
     * The entry point for bidding; the placement and listener must be stored before fetchServerBid
     * reads them.
     */
    public void requestBid(String placementID, BidRequestListener listener) {
        mPlacementID = placementID;
        this.mBidRequestListener = listener;
        fetchServerBid();
    }

    public void notifyLoss(String auctionId, String msg, double loseBidPrice, String b3rid) {
        //Nothing to do here
    }

    /**
     * Clears the bid, price, loaded flag, click count and listeners so the object no longer serves
     * the old ad.
     */
    public void release() {
        // keep the current ad so the break report still refers to it
        Ad releasedAd = mAd;
        mAd = null;
        price = 0;
        isAdLoaded = false;
        clickCount = 0;
        mPlacementID = "";
        mListener = null;
        mBidRequestListener = null;
        // The break report goes out only if the video did not end and no break was reported
        // before, and it uses the ad captured before clearing.
        if (!videoPlayEnd && !trackBreaked) {
            trackBreaked = true;
            mTracker.reportBreakTracers(releasedAd);
        }
    }
}
