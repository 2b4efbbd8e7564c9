/*
 * Holds one rewarded video ad per placement and shows it full screen. requestBid stores the bid
 * listener and placement and calls fetchServerBid, which takes a PendingTrack from
 * PendingTrackStore and copies its ad, price and buyer type. preload then marks the ad loaded for
 * buyer types 1 to 3, and showAd creates a session, tracks it and starts RewardedVideoActivity
 * with this view as the static pendingView. Calls must run in the order constructor, requestBid,
 * preload, showAd, and release clears the state between uses. The WebView exposes this object to
 * page JavaScript, whose reward, countdown and close callbacks go to the activity attached through
 * setActivity.
 */
package com.ad.adcaffe.adview.rewardedvideo;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ads.rewarded.AdShowHelper;
import app.ads.util.AdType;
import app.ads.action.AdLoader;
import app.adtrack.AdPresenter;
import app.adtrack.PendingTrack;
import app.adtrack.PendingTrackStore;
import app.adtrack.StubListener;
import app.adtrack.TrackReporter;
import app.adtrack.LogConfig;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.AdcaffeRewardedVideoWebViewBridge;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.utils.AdCaffeView;
import com.ad.adcaffe.network.AdCaffeManager;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.UUID;

import net.vallara.ads.R;

/**
 * Acts as the ad object for bidders and as the JavaScript bridge for its own WebView.
 */
public class RewardedVideoView extends AdCaffeView implements AdCaffeAd, AdcaffeRewardedVideoWebViewBridge {

    /**
     * A loader to load landing page url.
     */
    public AdLoader loader;
    public BidRequestListener bidListener;
    public RewardedvideoAdListener listener;
    public ImageView imageView;
    public WebView webView;
    public TextView progressInfo;
    public RelativeLayout progressContainer;
    public ImageView progressImage;

    /**
     * Ignores clicks while no ad is attached. Only the first click is handled, because clickCount
     * goes to 1 and returns to 0 only through release or setClickCount. A buyer type three click
     * shows the progress container with empty text and the spinner; any exception goes to
     * listener.onFail.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (adDisplayed == null) {
                    return;
                }
                //防止Click多次
                if (clickCount == 0) {
                    clickCount++;
                    loader.handleAdClick(adDisplayed, new AdLoader.BuyerTypeThreeListener() {
                        @Override
                        public void onBuyerTypeThreeClick() {
                            progressContainer.setVisibility(View.VISIBLE);
                            progressInfo.setText("");
                            showProgressSpinner();
                        }
                    });
                    listener.onClick(self);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onFail(e);
            }
        }
    };

    /**
     * Lets the anonymous listeners below pass this view, where this would mean the anonymous
     * object.
     */
    public RewardedVideoView self = this;

    //当前展示
    public Ad adDisplayed;

    //当前价格
    public double price;
    //购买方式
    public int buyerType;
    public TrackReporter tracker;

    public RewardedVideoActivity activity;

    //是否已准备
    public boolean adLoaded = false;

    //点击计数，一次激活只能点击一次
    public int clickCount = 0;

    public Button timer_image;
    public StubListener helper;
    /**
     * Set on the first WebView navigation that had a listener; release does not reset it.
     */
    public boolean landingOpened = false;
    public AdShowHelper showHelper;
    /**
     * Replaced with a new UUID on each showAd and later passed to the show helper.
     */
    public String sessionId = "";
    public String placementId = "";

    /**
     * ImageButton for close button.
     */
    public ImageButton closeButton;

    public RewardedVideoView(Context context) {
        this(context, null);
    }

    public RewardedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Builds an anonymous AdPresenter.Listener and does not keep it.
        new AdPresenter.Listener() {
        };

        // Set before init so the inherited type is already rewarded video during setup.
        type = AdType.REWARDEDVIDEO;
        init(context, attrs);
    }

    /**
     *  Rewardedvideo event listener.
     */
    public interface RewardedvideoAdListener {

        void onLoaded(RewardedVideoView adView);

        void onShow(RewardedVideoView adView);

        void onReward(RewardedVideoView adView);

        void onClick(RewardedVideoView adView);

        void onDismiss(RewardedVideoView adView);

        void onNoAdAvailable(RewardedVideoView adView);

        void onFail(Exception error);
    }

    /**
     * Needs isInitSuccess from init and adLoaded from preload; if either is false the listener
     * gets onNoAdAvailable and nothing is shown.
     */
    public void showAd() {
        if (!adLoaded) {
            Log.e(LogConfig.logTag, "No Ad Loaded. Please load Ad before invoke show method.");
            listener.onNoAdAvailable(self);
            return ;
        }

        // A session id is created only after the loaded check passes, so a refused call keeps the
        // previous id.
        sessionId = UUID.randomUUID().toString();

        try {
            int height = AdCaffeManager.getInstance(mContext).getScreenHeight();
            int width = AdCaffeManager.getInstance(mContext).getScreenWidth();
            // Sends tracking event 0 with the screen size, the new session and the placement
            // before the remaining checks run.
            tracker.onTrackEvent(0, width, height,sessionId,placementId);

            //Check isInitSuccess
            if (!isInitSuccess) {
                Log.e(LogConfig.logTag, "Rewardedvideo View init failed.");
                listener.onNoAdAvailable(self);
                return ;
            }
            if (!adLoaded) {
                Log.e("AdCaffe2", "No Ad Loaded. Please load Ad before invoke show method.");
                listener.onNoAdAvailable(self);
                return ;
            }

            // The helper is created lazily once and is shared with showPreloadedAd.
            if (showHelper == null) {
                showHelper = new AdShowHelper(mContext, this);
            }

            Log.e(LogConfig.logTag, "buyertype" +adDisplayed.buyertype);
            Intent intent;
            // buyerType was copied by fetchServerBid and preload. Types 1, 2 and 3 open the same
            // activity, which reads this view from the static pendingView. FLAG_ACTIVITY_NEW_TASK
            // is needed because mContext is the application context, not an Activity.
            if(buyerType==1) {
                RewardedVideoActivity.pendingView = self;
                intent = new Intent(mContext, RewardedVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }else if(buyerType==2){
                RewardedVideoActivity.pendingView = self;
                intent = new Intent(mContext, RewardedVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }else if(buyerType==3){
                RewardedVideoActivity.pendingView = self;
                intent = new Intent(mContext, RewardedVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }else{
                Log.e(LogConfig.logTag, "buyertype:"+adDisplayed.buyertype + ",");
                listener.onNoAdAvailable(self);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LogConfig.logTag, "Internal error when showing rewardedvideo ad");
            listener.onFail(e);
        }
    }

    /**
     * Interface use to receive bid response
     *
     * @param placementID   the placementID of rewardedvideo ad placement.
     * @param bidListener   BidRequestListener to receive callback message.
     */
    public void requestBid(String placementID, BidRequestListener bidListener) {
        // Checks init before storing the listener, so a failed init reports only to the listener
        // passed in.
        if (!isInitSuccess) {
            Log.e(LogConfig.logTag, "rewardedvideo View init failed.");
            bidListener.onFail(new Exception("Rewardedvideo view init failed"));
            return;
        }
        this.bidListener = bidListener;
        this.placementId = placementID;
        fetchServerBid();
    }

    /**
     * Resets the attached ad, click count and listeners.
     */
    public void release() {
        // After release both listeners are null, so setRewardedvideoAdListener and requestBid must
        // be called again before the view is reused.
        self.hideProgressSpinner();
        this.adDisplayed = null;
        this.price = 0;
        this.adLoaded = false;
        this.clickCount = 0;
        progressInfo.setText("");
        this.listener = null;
        this.bidListener = null;
    }

    public void notifyLoss(String ssp, String price, double secondPrice, String code) {

    }

    public void fetchServerBid() {
        try {
            // Takes the pending entry stored for this placement. If none exists, the bid fails
            // with "No reward video ad bid".
            PendingTrack pendingTrack = PendingTrackStore.getInstance().takeDeeplinkTrack(this.placementId);
            if(pendingTrack==null){
                bidListener.onFail(new Exception("No reward video ad bid"));
                return ;
            }
            Ad ad = pendingTrack.getAd();
            // Replaces any previously attached ad and copies its price and buyer type, so the
            // bidder can read them in onResponse.
            this.adDisplayed = ad;
            this.price = adDisplayed.price;
            this.buyerType = adDisplayed.buyertype;
            pendingTrack.getUrl();
            bidListener.onResponse(self);
        } catch (Exception e) {
            e.printStackTrace();
            bidListener.onFail(e);
        }
    }
    /**
     * Init view.
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attributeSet The attributes of the XML tag that is inflating the view.
     */
    public final void init(Context context, AttributeSet attributeSet) {

        // Fails at once on a null context, before any state is set.
        if (context == null) {
            throw new NullPointerException("Context cannot be null when Initialize a BannerView");
        }
        // Only the application context is kept, so the view does not hold a reference to an
        // Activity.
        this.mContext = context.getApplicationContext();
        //report
        this.tracker = new TrackReporter(this.mContext);
        //gson
        new Gson();

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // The view stays hidden; the ad is shown through RewardedVideoActivity.
        setVisibility(View.GONE);
        new AdPresenter(this.mContext);
        this.loader = new AdLoader(mContext, tracker);
        try {
            // Inflates the layout into this view; any missing view or cast failure below lands in
            // the catch and leaves isInitSuccess false.
            View view = inflate(context, R.layout.rewardedvideo_layout, this);

            imageView = (ImageView) view.findViewById(R.id.rewardedvideo_View);
            imageView.setOnClickListener(this.clickListener);

            webView = (WebView) view.findViewById(R.id.rewardedvideo_webview);
            webView.getSettings().setJavaScriptEnabled(true);
            // 1024 * 1024 * 100 = 104,857,600 bytes of app cache, stored in the app's cache
            // directory.
            webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 100);
            webView.getSettings().setAppCachePath(mContext.getApplicationContext().getCacheDir().getAbsolutePath());
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(webViewClient);
            webView.setVerticalScrollBarEnabled(false);
            // setMediaPlaybackRequiresUserGesture exists from API 17, the level this check
            // requires.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // 允许 WebView 无需用户手势即可播放视频
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            // Page scripts call the @JavascriptInterface methods below as window.adcaffejava.
            // These methods run on a WebView thread, not the UI thread.
            webView.addJavascriptInterface(this,"adcaffejava");

            closeButton = (ImageButton) view.findViewById(R.id.rewardedvideo_close_button);
            timer_image = (Button) view.findViewById(R.id.rewardedvideo_timer_image);

            progressImage = (ImageView)view.findViewById(R.id.progress_image);

            progressInfo = (TextView)view.findViewById(R.id.progress_info);
            progressContainer = (RelativeLayout)view.findViewById(R.id.progress_bar_container);
            // A failure to load the spinner image is only logged and does not fail init.
            try {
                Glide.with(this.mContext).load(R.drawable.loading).into(progressImage);
            } catch (Exception e){
                e.printStackTrace();
            }

            // Reached only after every view lookup succeeded. This flag gates requestBid, preload
            // and showAd.
            isInitSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isInitSuccess = false;
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public Ad getAdDisplayed() {
        return adDisplayed;
    }

    public void setAdDisplayed(Ad adDisplayed) {
        this.adDisplayed = adDisplayed;
    }

    public TrackReporter getTracker() {
        return tracker;
    }

    public StubListener getHelper() {
        return helper;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public double getPrice() {
        return price;
    }

    public ImageButton getCloseButton() {
        return closeButton;
    }

    public WebView getImageWebView() {
        return webView;
    }

    /**
     * Get Current Show ad's PlacementId.
     *
     * @return PlacementId
     */
    public String getmPlacementID() {
        return placementId;
    }

    /**
     * Requires an ad attached by fetchServerBid; otherwise it reports "Bid not attached".
     */
    public void preload() {
        if (!isInitSuccess) {
            Log.e(LogConfig.logTag, "Rewardedvideo View init failed.");
            listener.onFail(new Exception("rewardedvideo view init failed"));
            return;
        }
        if (adDisplayed != null) {

            // Buyer types 1 to 3 set buyerType and adLoaded and call onLoaded. Only type 2 also
            // reports the ad's notice URLs first.
            if (adDisplayed.buyertype == 1) {
                this.buyerType = 1;
                adLoaded = true;
                listener.onLoaded(self);
            } else if (adDisplayed.buyertype == 2) {
                this.buyerType = 2;
                adLoaded = true;
                tracker.reportNurls(adDisplayed);
                listener.onLoaded(self);
            } else if (adDisplayed.buyertype == 3) {
                this.buyerType = 3;
                adLoaded = true;
                listener.onLoaded(self);
            }


            // For example, an ad with buyertype 5 matches no branch, leaves adLoaded as it was
            // and, when that is false, reports a load failure.
            if (!adLoaded) {
                listener.onFail(new Exception("Load rewardedvideo ad fail"));
            }

        } else {
            Log.e(LogConfig.logTag, "Bid not attached. Call requestBid() before preload.");
            listener.onFail(new Exception("Bid not attached"));
        }
    }

    public void setActivity(RewardedVideoActivity activity) {
        this.activity = activity;
    }

    public Button getTimer_image() {
        return timer_image;
    }

    public void setRewardedvideoAdListener(RewardedvideoAdListener listener) {
        this.listener = listener;
    }

    public RewardedvideoAdListener getRewardedvideoAdListener() {
        return listener;
    }

    /**
     * Callbacks arriving before setActivity, or without an attached activity, are dropped.
     */
    @JavascriptInterface
    @Override
    public void onReward() {
        if(activity!=null){
            activity.onReward();
        }
    }

    @JavascriptInterface
    public void startCountDownCloseButton(long millisInFuture) {
        if(activity!=null){
            activity.startCountDown(millisInFuture);
        }
    }

    @Override
    @JavascriptInterface
    public void showClose() {
        if(activity!=null){
            activity.onShowClose();
        }
    }

    @Override
    @JavascriptInterface
    public void onPlayEnd() {
    }

    @JavascriptInterface
    public void pasueVideo() {
        try {
            webView.loadUrl("javascript:pauseVideo()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void resumeVideo() {
        // Runs the page's resumeVideoPlay() function the same way.
        try {
            webView.loadUrl("javascript:resumeVideoPlay()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * runTimes counts navigations over the whole life of this client; release does not reset it.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        int runTimes = 0;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // With no ad attached, returning false lets the WebView load the URL itself.
                if (adDisplayed == null) {
                    return false;
                }
                // 仅第一次跳转时回调点击
                if (runTimes < 1 && self.listener != null) {
                    self.listener.onClick(self);
                    landingOpened = true;
                }
                runTimes++;
                // The flag is true only for the first navigation: runTimes is 1 after the first
                // increment and 2 or more later. A true result tells the WebView not to load the
                // URL itself.
                boolean canLoad = loader.handleWebViewClick(adDisplayed, url, runTimes < 2);
                return canLoad;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
        }
    };

    /**
     * Toggles only the spinner image; the progress container keeps its visibility.
     */
    public void showProgressSpinner(){
        progressImage.setVisibility(View.VISIBLE);
    }

    public void hideProgressSpinner(){
        progressImage.setVisibility(View.GONE);
    }

    public void setRedirectHint(String hint){
        progressInfo.setText(hint);
    }

    /**
     * Uses the session id from the most recent showAd call, so it belongs after showAd.
     */
    public void showPreloadedAd(String apkUrl) {
        if(showHelper==null) {
            showHelper = new AdShowHelper(mContext, this);
        }
        showHelper.showAdOn(sessionId, apkUrl);
    }
}
