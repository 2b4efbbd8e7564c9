/*
 * Renders an MRAID ad's HTML in a WebView that is a child of this FrameLayout, and passes bridge
 * events on to an MraidAdListener. fillMraidView sets up the WebView, sizes it by ad format, wraps
 * it in an MraidBridge wired to mraidBridgeListener, loads the HTML and then adds the WebView to
 * this layout. When the page loads, the bridge callbacks tell the ad script it is ready and report
 * onShow. User clicks report onClick, and open requests start an ACTION_VIEW activity. Until
 * fillMraidView supplies a listener, defaultListener is used, and it only logs render failures.
 */
package com.ad.adcaffe.adview.mraid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.ads.util.NetworkUtil;

import com.ad.adcaffe.adview.mraid.enums.MraidAdFormat;
import com.ad.adcaffe.adview.mraid.enums.MraidOrientation;
import com.ad.adcaffe.network.AdCaffeManager;

import java.net.URI;

public class MraidView extends FrameLayout {

    public MraidAdFormat mType;
    public MraidBridge mBridge;
    /**
     * Always this view, so the anonymous listeners below can pass the outer view to
     * MraidAdListener callbacks.
     */
    public MraidView mMraidView;
    public String mHtmlData;
    public Context mContext;
    public MraidAdListener mMraidAdListener;
    /**
     * Pixel size of the WebView; both stay 0 when the format matches none of the three branches in
     * fillMraidView.
     */
    public int width = 0;
    public int height = 0;

    public final static String TAG = "AdCaffeMraid";

    /**
     * The bridge calls these methods; they read mBridge and mMraidAdListener when called, so they
     * use whatever fillMraidView stored last.
     */
    public MraidBridge.MraidBridgeListener mraidBridgeListener = new MraidBridge.MraidBridgeListener() {
        @Override
        public boolean onJsAlert(@NonNull String url, @NonNull JsResult result) {
            return false;
        }

        @Override
        public boolean onConsoleMessage(@NonNull ConsoleMessage cm) {
            return false;
        }

        @Override
        public void onPageLoaded() {
            // Tells the ad's script that the container is ready, then reports this view as shown.
            mBridge.notifyReady();
            mMraidAdListener.onShow(mMraidView);
        }

        @Override
        public void onPageFailedToLoad() {

        }

        @Override
        public void onVisibilityChanged(boolean isVisible) {

        }

        @Override
        public void onClose() {

        }

        @Override
        public void onExpand(URI url, boolean shouldUseCustomClose) throws MraidCommandException {
            Log.e(TAG, "onExpand");
        }

        @Override
        public void onUseCustomClose(boolean shouldUseCustomClose) {

        }

        @Override
        public void onOpen(URI url) {
            url.toString();
            Uri uri = Uri.parse(url.toString());
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // mContext is the application context rather than an Activity, and Android requires
            // this flag to start an activity from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

        @Override
        public void onResize(final int width, final int height, final int offsetX, final int offsetY,
                             @NonNull final CloseableLayout.ClosePosition customClosePosition,
                             final boolean allowOffscreen) throws MraidCommandException {

        }

        @Override
        public void onUserClick() {
            // Each user click the bridge reports is forwarded; no click limit is applied here.
            mMraidAdListener.onClick(mMraidView);
        }

        @Override
        public void onSetOrientationProperties(final boolean allowOrientationChange,
                                               final MraidOrientation forceOrientation) throws MraidCommandException {

        }

        @Override
        public void onPlayVideo(URI url) {

        }
    };

    public MraidAdListener defaultListener = new MraidAdListener() {
        @Override
        public void onClick(MraidView mraidView) {

        }

        @Override
        public void onShow(MraidView mraidView) {

        }

        @Override
        public void onRenderFailed(Exception e) {
            Log.e(TAG, "Fail to render mraid ad.");
            e.printStackTrace();
        }
    };

    public MraidView(@NonNull Context context) {
        super(context);
        // The application context is kept instead of the caller's context, which is why onOpen
        // must add FLAG_ACTIVITY_NEW_TASK.
        mContext = context.getApplicationContext();
        mMraidView = this;
        // Render failures before fillMraidView replaces the listener go to defaultListener, which
        // only logs them.
        mMraidAdListener = defaultListener;
    }

    /**
     * Builds, configures and attaches a new WebView each time it is called, using the given
     * format, HTML and listener.
     */
    public void fillMraidView(MraidAdFormat type, String htmlData, MraidAdListener listener) {
        this.mType = type;
        this.mHtmlData = htmlData;
        // The listener is replaced before the try block, so a failure inside it is reported to
        // this new listener.
        this.mMraidAdListener = listener;

        try {
            MraidBridge.MraidWebView mraidWebView = new MraidBridge.MraidWebView(mContext);
            mraidWebView.getSettings().setJavaScriptEnabled(true);
            mraidWebView.getSettings().setAppCacheMaxSize(100 * 1024 * 1024); // 100M
            mraidWebView.getSettings().setAppCachePath(mContext.getCacheDir().getAbsolutePath());
            mraidWebView.getSettings().setAllowFileAccess(true);
            mraidWebView.getSettings().setAppCacheEnabled(true);
            mraidWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            mraidWebView.getSettings().setDomStorageEnabled(true);

            // WebView.setWebContentsDebuggingEnabled exists from KitKat on, and it is enabled only
            // when the host app is built as debuggable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // A null type throws here; the catch block turns that into onRenderFailed. Banner
            // sizes are given in dp and converted to pixels; an interstitial takes the full screen
            // size.
            if (mType.equals(MraidAdFormat.MRAID_BANNER)) {
                width = NetworkUtil.dpToPx(320, mMraidView);
                height = NetworkUtil.dpToPx(50, mMraidView);
            } else if (mType.equals(MraidAdFormat.MRAID_LARGE_BANNER)) {
                width = NetworkUtil.dpToPx(300, mMraidView);
                height = NetworkUtil.dpToPx(169, mMraidView);
            } else if (mType.equals(MraidAdFormat.MRAID_INTERSTITIAL)) {
                width = AdCaffeManager.getInstance(mContext).getScreenWidth();
                height = AdCaffeManager.getInstance(mContext).getScreenHeight();
            }

            mraidWebView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            // Order: the bridge is bound to the WebView, the HTML is loaded, and only then is the
            // WebView added to this layout.
            mBridge = new MraidBridge(mraidBridgeListener, mraidWebView);
            mBridge.attachView(mraidWebView);
            mBridge.setContentHtml(mHtmlData);
            mMraidView.addView(mraidWebView);

        } catch (Exception e) {
            // On any exception the WebView is not added and the listener receives the exception.
            Log.e(TAG, "exception happend when rendering mraid ad");
            e.printStackTrace();
            mMraidAdListener.onRenderFailed(e);
        }
    }

    public interface MraidAdListener {
        void onClick(MraidView mraidView);
        void onShow(MraidView mraidView);
        void onRenderFailed(Exception e);
    }

    public String getmHtmlData() {
        return mHtmlData;
    }

    public MraidAdFormat getmType() {
        return mType;
    }

}
