/*
 * Holds one full-screen splash ad and takes it from bid to display and click. requestBid() stores
 * the listener and placement, then fetchServerBid() attaches an Ad from PendingTrackStore and
 * reports to the BidRequestListener. preload() marks buyer types 1 to 3 as loaded, and showAd()
 * hands the view to a SplashAdController, which renders it and starts the countdown. Clicks on the
 * image, and navigations inside the HTML WebView, open a deep link or WebviewActivity and report
 * click trackers. Closing or navigating before the page reports playback end sends break tracers
 * once, and release() clears per-ad state so the view can be reused; calls must come in the order
 * requestBid, preload, showAd.
 */
package com.ad.adcaffe.adview.splash;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.ads.util.AdType;
import app.adtrack.AdPresenter;
import app.adtrack.PendingTrack;
import app.adtrack.PendingTrackStore;
import app.adtrack.TrackReporter;
import app.adtrack.LogConfig;
import app.adtrack.TrackUtils;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.AdcaffeWebViewBridge;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.customtabs.WebviewActivity;
import com.ad.adcaffe.adview.utils.AdCaffeView;
import com.ad.adcaffe.network.AdCaffeManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.UUID;

import net.vallara.ads.R;

public class SplashAd extends AdCaffeView implements AdCaffeAd, AdcaffeWebViewBridge {
    /**
     * The ad being served, set by fetchServerBid or loaderListener and cleared by release; it must
     * be non-null before the click handlers, the buyer-type branches of preload, or showAd run.
     */
    public Ad adDisplayed;
    public ImageView ad_icon;
    public ImageView imageView;
    public WebView imageWebView;
    public Button close_button;
    /**
     * Lets the anonymous listeners below pass the outer view, since `this` inside them refers to
     * the listener.
     */
    public SplashAd mSplashAd = this;
    public CountDownTimer timer;
    public SplashAdListener mSplashAdListener;
    public String mPlacementID = "";
    public SplashAdController mSplashAdController;
    public TrackReporter mTracker;
    public AdPresenter mLoader;
    /**
     * showAd dispatches on this copy, not on adDisplayed.buyertype, so it must be set from the
     * same ad.
     */
    public int buyerType;
    public double price;
    public String requestID = "";
    public boolean videoPlayEnd;
    /**
     * Once true, neither the close button nor WebView navigation reports break tracers again;
     * release() does not reset it, nor videoPlayEnd.
     */
    public boolean trackBreaked;
    public String showReqID = "";
    /**
     * Gates landWebUrl so click trackers are reported only on the first in-page navigation until
     * release() sets it back to zero.
     */
    public int web_click_count = 0;
    public BidRequestListener mBidRequestListener;
    public Gson mGson;
    /**
     * Set only by preload() for a known buyer type; showAd() refuses to show while it is false.
     */
    public boolean isAdLoaded = false;
    /**
     * Intercepts navigations started inside the ad's HTML content.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A deep link longer than one character is tried first; passing the navigated url
            // makes a failed deep link fall back to that url instead of the ad's ctaurl.
            if (adDisplayed.ad.deeplink != null && adDisplayed.ad.deeplink.length() > 1){
                landByDeepLink(url);
            } else {
                landWebUrl(url);
            }

            // A navigation before the page calls onPlayEnd counts as leaving the ad early, and is
            // reported once.
            if (!videoPlayEnd && !trackBreaked) {
                trackBreaked = true;
                mTracker.reportBreakTracers(adDisplayed);
            }
            mSplashAdListener.onClick(mSplashAd);
            // Returning true stops the WebView loading the url itself, so the ad page stays in
            // place while the url opens in a new activity.
            return true;
        }

    };
    /**
     * The image click handler does nothing unless this is zero; release() sets it back to zero.
     */
    public int clickCount = 0;
    /**
     * Handles taps on the splash image by buyer type. For type 3 with buyerid 1, a non-empty
     * ctaurl opens in WebviewActivity; for other type 3 ads, only http or https ctaurls open.
     * Types 1 and 2 prefer the deep link and fall back to ctaurl. onClick is called even when no
     * branch launched anything, and any exception goes to onFail.
     */
    public View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (adDisplayed == null || clickCount != 0) {
                    return;
                }
                if (adDisplayed.buyertype == 3 && adDisplayed.buyerid == 1) {
                    if (adDisplayed.ad.ctaurl != null && adDisplayed.ad.ctaurl.length() > 0) {
                        ArrayList<String> curclicktracks = TrackUtils.getClickTracks(adDisplayed);

                        Intent intent = new Intent(mContext,
                                WebviewActivity.class);
                        // mContext is the application context, and starting an activity from a
                        // non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("extra.url", Uri.parse(adDisplayed.ad.ctaurl)
                                .toString());
                        mContext.startActivity(intent);
                        // Trackers are reported only after startActivity returns, so a launch that
                        // throws skips them and goes to onFail.
                        for (String clicktrack : curclicktracks) {
                            mTracker.reportClick(clicktrack, adDisplayed.redirect);
                        }
                    }
                } else if (adDisplayed.buyertype == 3) {

                    if (adDisplayed.ad.ctaurl != null && URLUtil.isHttpUrl(adDisplayed.ad.ctaurl) || URLUtil.isHttpsUrl(adDisplayed.ad.ctaurl)) {
                        ArrayList<String> curclicktracks = TrackUtils.getClickTracks(adDisplayed);

                        Intent intent = new Intent(mContext,
                                WebviewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("extra.url", Uri.parse(adDisplayed.ad.ctaurl)
                                .toString());
                        mContext.startActivity(intent);
                        for (String clicktrack : curclicktracks) {
                            mTracker.reportClick(clicktrack, adDisplayed.redirect);
                        }
                    }
                } else if (adDisplayed.buyertype == 1) {
                    if (adDisplayed.ad.deeplink != null && adDisplayed.ad.deeplink.length() > 1){
                        landByDeepLink();
                    } else {
                        landByUrl();
                    }

                } else if (adDisplayed.buyertype == 2) {
                    if (adDisplayed.ad.deeplink != null && adDisplayed.ad.deeplink.length() > 1){
                        landByDeepLink();
                    } else {
                        landByUrl();
                    }
                }
                mSplashAdListener.onClick(mSplashAd);
            } catch (Exception e) {
                e.printStackTrace();
                mSplashAdListener.onFail(e);
            }

        }
    };


    /**
     * Alternative way to attach an ad through AdPresenter: it copies price and buyer type like
     * fetchServerBid, but leaves requestID unchanged.
     */
    public AdPresenter.Listener loaderListener = new AdPresenter.Listener() {

        @Override
        public void onSuccess(Ad ad) {
            try {
                adDisplayed = ad;
                price = ad.price;
                buyerType = ad.buyertype;
                mBidRequestListener.onResponse(mSplashAd);
            } catch (Exception e) {
                e.printStackTrace();
                mBidRequestListener.onFail(e);
            }

        }

        @Override
        public void onFailed(Exception exception) {
            mBidRequestListener.onFail(exception);
        }
    };

    /**
     * Shared setup for every constructor; a null context is rejected at once. The view keeps only
     * the application context and starts GONE until the controller shows it.
     */
    private void init(Context context, AttributeSet attrs) {
        if (context == null) {
            throw new NullPointerException(
                    "Context cannot be null when Initialize a BannerView");
        }
        mContext = context.getApplicationContext();
        mTracker = new TrackReporter(mContext);
        type = AdType.SPLASH;
        mGson = new Gson();
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.setVisibility(View.GONE);
        mLoader = new AdPresenter(mContext);
        // Inflating with this view as root attaches the layout's children directly to the splash
        // view.
        View view = FrameLayout.inflate(context, R.layout.splash_layout, this);
        imageView = (ImageView) view.findViewById(R.id.splash_image_view);
        imageView.setOnClickListener(mOnclickListener);
        imageWebView = (WebView) view.findViewById(R.id.webView);
        imageWebView.getSettings().setJavaScriptEnabled(true);
        imageWebView.getSettings().setAppCacheMaxSize(100 * 1024 * 1024);
        imageWebView.getSettings().setAppCachePath(mContext.getApplicationContext().getCacheDir().getAbsolutePath());
        imageWebView.getSettings().setAllowFileAccess(true);
        imageWebView.getSettings().setAppCacheEnabled(true);
        imageWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        imageWebView.getSettings().setDomStorageEnabled(true);
        imageWebView.setWebViewClient(webViewClient);
        // Exposes this object's @JavascriptInterface methods to page scripts under that name, so
        // the HTML ad can call onPlayEnd and showClose.
        imageWebView.addJavascriptInterface(this, "adcaffejava");
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets video in the ad start playing without a tap.
            imageWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        ad_icon = (ImageView) view.findViewById(R.id.splash_ad_icon);
        ad_icon.setVisibility(View.INVISIBLE);
        close_button = (Button) view.findViewById(R.id.splash_close_button);
        close_button.setOnClickListener(onCloseButtonClickListener);
        close_button.setVisibility(View.INVISIBLE);
        FrameLayout parentLayout = (FrameLayout) view.findViewById(R.id.splash_parent);
        // Sizes the layout to the full screen. Cached screen sizes are used only when both are
        // non-zero; otherwise the default display metrics are read, and if that throws, the
        // inflated layout params stay.
        if (AdCaffeManager.screenWidthPx == 0 || AdCaffeManager.screenHeightPx == 0) {
            try {
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                parentLayout.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            parentLayout.setLayoutParams(new FrameLayout.LayoutParams(AdCaffeManager.screenWidthPx, AdCaffeManager.screenHeightPx));
        }
    }

    /**
     * Default close behaviour: reports an early exit once if playback did not finish, notifies
     * onDismiss, then cancels the countdown. timer is only set by startTimer, which the controller
     * calls when it shows the ad.
     */
    public View.OnClickListener onCloseButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!videoPlayEnd && !trackBreaked) {
                trackBreaked = true;
                mTracker.reportBreakTracers(adDisplayed);
            }
            mSplashAdListener.onDismiss(mSplashAd);
            timer.cancel();
        }
    };

    /**
     * The empty landing url makes a failed deep link fall back to the ad's ctaurl through
     * landByUrl.
     */
    private void landByDeepLink(){
        landByDeepLink("");
    }

    /**
     * Opens the ad's deep link with ACTION_VIEW, then reports click trackers and the deep-link
     * open. If no app handles it, startActivity throws before any click is reported; the fallback
     * is reported and the user lands on landurl, or on ctaurl when landurl is empty.
     */
    private void landByDeepLink(String landurl){
        try {
            ArrayList<String> curclicktracks = TrackUtils.getClickTracks(adDisplayed);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(adDisplayed.ad.deeplink));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            for (String clicktrack : curclicktracks) {
                mTracker.reportClick(clicktrack, adDisplayed.redirect);
            }
            mTracker.reportDeeplinkOpen(adDisplayed);
        } catch (Exception e) {
            mTracker.reportOpenFallback(adDisplayed);
            Log.e(LogConfig.logTag, "No app can handle deep link.");
            e.printStackTrace();
            if (TextUtils.isEmpty(landurl)) {
                landByUrl();
            }
            else{
                landWebUrl(landurl);
            }
        }
    }

    /**
     * Opens ctaurl in WebviewActivity and reports every click tracker on each call, with no
     * first-click gate.
     */
    private void landByUrl() {
        ArrayList<String> curclicktracks = TrackUtils.getClickTracks(adDisplayed);
        Intent intent = new Intent(mContext,
                WebviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra.url", Uri.parse(adDisplayed.ad.ctaurl)
                .toString());
        mContext.startActivity(intent);
        for (String clicktrack : curclicktracks) {
            mTracker.reportClick(clicktrack, adDisplayed.redirect);
        }
    }

    /**
     * Opens an in-page url in WebviewActivity. Click trackers are sent only for the first such
     * navigation, for example twice for two links tapped before release() would report them once.
     */
    private void landWebUrl(final String url){
        if (web_click_count == 0) {
            ArrayList<String> curclicktracks = TrackUtils.getClickTracks(adDisplayed);
            for (String clicktrack : curclicktracks) {
                mTracker.reportClick(clicktrack, adDisplayed.redirect);
            }
            web_click_count = web_click_count + 1;
        }

        Intent intent = new Intent(mContext,
                WebviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra.url", url);
        mContext.startActivity(intent);
    }

    /**
     * Runs synchronously. listener must be non-null because fetchServerBid calls it on every path.
     */
    public void requestBid(String placement, BidRequestListener listener) {
        mBidRequestListener = listener;
        mPlacementID = placement;
        fetchServerBid();
    }

    public void notifyLoss(String lossReason, String auctionId, double secondPrice, String secondSource) {

    }

    /**
     * Attaches the pending track stored under the current placement ID. No track means onFail, and
     * requestID is taken from the track's url.
     */
    public void fetchServerBid() {
        try {
            PendingTrack track = PendingTrackStore.getInstance().takeVideoEndTrack(mPlacementID);
            if (track == null) {
                mBidRequestListener.onFail(new Exception("No splash ad bid"));
                return;
            }
            adDisplayed = track.getAd();
            buyerType = adDisplayed.buyertype;
            price = adDisplayed.price;
            requestID = track.getUrl();
            mBidRequestListener.onResponse(mSplashAd);
        } catch (Exception e) {
            e.printStackTrace();
            mBidRequestListener.onFail(e);
        }
    }

    public Ad getAdDisplayed() {
        return adDisplayed;
    }

    public ImageView getAdIcon() {
        return ad_icon;
    }

    public Button getCloseButton() {
        return close_button;
    }
    public ImageView getImageView() {
        return imageView;
    }

    public WebView getImageWebView(){
        return imageWebView;
    }
    public String getPlacementID() {
        return mPlacementID;
    }

    public double getPrice() {
        return price;
    }

    public String getShowReqID() {
        return showReqID;
    }

    public SplashAdController getSplashAdController() {
        return mSplashAdController;
    }

    public SplashAdListener getSplashAdListener() {
        return mSplashAdListener;
    }

    /**
     * Called from page scripts. It marks playback as ended, so later closes or navigations no
     * longer send break tracers, and it reports end tracers.
     */
    @Override
    @JavascriptInterface
    public void onPlayEnd() {
        videoPlayEnd = true;
        this.getTracker().reportEndTracers(this.getAdDisplayed());
    }

    @Override
    @JavascriptInterface
    public void showClose(){

    }

    /**
     * Needs an attached bid and a listener. Buyer types 1, 2 and 3 become loaded and report
     * onLoaded, and only type 2 also reports nurls. Any other type, for example 4, leaves
     * isAdLoaded false and reports onFail.
     */
    public void preload() {
        if (adDisplayed == null) {
            Log.e(LogConfig.logTag, "Bid not attached. Call requestBid() before preload.");
            mSplashAdListener.onFail(new Exception("Bid not attached"));
            return;
        }

        if (adDisplayed.buyertype == 1) {
            buyerType = 1;
            isAdLoaded = true;
            price = adDisplayed.price;
            mSplashAdListener.onLoaded(mSplashAd);
        } else if (adDisplayed.buyertype == 2) {
            buyerType = 2;
            isAdLoaded = true;
            price = adDisplayed.price;
            mTracker.reportNurls(adDisplayed);
            mSplashAdListener.onLoaded(mSplashAd);
        }else if (adDisplayed.buyertype == 3) {
            buyerType = 3;
            isAdLoaded = true;
            price = adDisplayed.price;
            this.mSplashAdListener.onLoaded(this.mSplashAd);
        }

        if (!isAdLoaded) {

            mSplashAdListener.onFail(new Exception("Load splash ad fail"));
        }
    }

    /**
     * Clears per-ad state so a new bid can be attached. It leaves the listener, the controller,
     * videoPlayEnd and trackBreaked unchanged.
     */
    public void release() {
        adDisplayed = null;
        price = 0.0;
        isAdLoaded = false;
        clickCount = 0;
        web_click_count = 0;
        mPlacementID = "";
    }

    public void setSplashAdListener(SplashAdListener listener) {
        mSplashAdListener = listener;
    }

    /**
     * Each show gets a fresh UUID, which is sent to the track event, the controller and impression
     * reporting. The controller is built once and copies the listener then, so setSplashAdListener
     * must be called before the first showAd.
     */
    public void showAd(ViewGroup parent) {
        if (!isAdLoaded) {
            Log.e(LogConfig.logTag, "No Ad Loaded. Please load Ad before invoke show method.");
            mSplashAdListener.onNoAdAvailable(mSplashAd);
            return;
        }
        showReqID = UUID.randomUUID().toString();
        try {
            int h = AdCaffeManager.getInstance(mContext).getScreenHeight();
            int w = AdCaffeManager.getInstance(mContext).getScreenWidth();
            mTracker.onTrackEvent(0, w, h, showReqID, mPlacementID);
            if (mSplashAdController == null) {
                mSplashAdController = new SplashAdController(mContext, this);
            }
            Log.e(LogConfig.logTag, "buyertype"+adDisplayed.buyertype);
            // All three known buyer types take the same path; any other value reports
            // onNoAdAvailable rather than onFail.
            if (buyerType == 1) {
                mSplashAdController.showAd(mSplashAd, showReqID, mPlacementID, parent);
            } else if (buyerType == 2) {
                mSplashAdController.showAd(mSplashAd, showReqID, mPlacementID, parent);
            }else if(buyerType == 3){
                mSplashAdController.showAd(mSplashAd, showReqID, mPlacementID, parent);
            } else {
                Log.e(LogConfig.logTag, "buyertype:" + adDisplayed.buyertype + ",");
                mSplashAdListener.onNoAdAvailable(mSplashAd);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LogConfig.logTag, "Internal error when showing interstitial ad");
            mSplashAdListener.onFail(e);
        }

    }

    /**
     * Counts down 5 seconds in 1-second ticks and writes the remaining whole seconds into the
     * close button label; for example, a tick with 4999 ms left shows 4. When it finishes, it only
     * notifies onTimerFinish and does not remove the view, and each call replaces the previous
     * timer reference.
     */
    public void startTimer(){
        timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {
                mSplashAd.getCloseButton().setText((l/1000) + "秒|跳过");
            }

            @Override
            public void onFinish() {
                mSplashAdListener.onTimerFinish(mSplashAd);
            }
        }.start();
    }

    public TrackReporter getTracker() {
        return mTracker;
    }

    public SplashAd(Context context) {
        this(context, null);
    }

    public SplashAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The four-argument View constructor needs API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SplashAd(Context context,
                    AttributeSet attrs,
                    int defStyleAttr,
                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);

    }

    /**
     * The load, show, click and dismiss callbacks. They are called without null checks from
     * preload, showAd, the click handlers and the close button.
     */
    public interface SplashAdListener {

        /**
         * Used when the ad was clicked.
         */
        void onClick(SplashAd ad);

        /**
         * Used when there is no ad available.
         */
        void onNoAdAvailable(SplashAd ad);

        /**
         * Used when splash view is shown.
         */
        void onShow(SplashAd ad);

        /**
         * Used when splash view is finished.
         */
        void onDismiss(SplashAd ad);

        /**
         * Used for exception callback.
         */
        void onFail(Exception exception);

        /**
         * SplashAd load successfully
         */
        void onLoaded(SplashAd splashAd);

        /**
         * SplashAd countdown timer finished
         */
        void onTimerFinish(SplashAd interstitialAd);
    }

}
