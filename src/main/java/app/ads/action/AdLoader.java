/*
 * Turns a click on an ad into an action: opening a deep link, showing a landing URL in
 * WebviewActivity, or downloading an APK through DownloadHelper. handleAdClick and
 * handleWebViewClick are the entry points. They route on the ad's ctatype, buyertype, buyerid and
 * deeplink to the helper methods below, and a deep link that fails to open falls back to a landing
 * page. Most routes fire the ad's click-tracking URLs through sendTrackingUrls and the
 * TrackReporter. The instance keeps the context, the reporter, a main-thread Handler and a counter
 * that limits landing-URL tracking to once.
 */
package app.ads.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import app.adtrack.LogConfig;
import app.adtrack.ReportClient;
import app.adtrack.TrackReporter;
import app.adtrack.TrackUtils;
import app.ads.util.NetworkUtil;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.customtabs.WebviewActivity;

import app.etl.params.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.Locale;

/**
 * 点击事件处理
 */
public class AdLoader {
    public Context context;
    public TrackReporter downloadCallback;
    /**
     * Built on the context's main looper so that downloadApk can hand the download start, which
     * shows a Toast, from the network callback to the UI thread.
     */
    public Handler mainHandler;
    /**
     * 上报点击连接时
     */
    public int clickCount = 0;

    /**
     * handleAdClick notifies this just before a buyertype 3 ad with an http or https ctaurl opens
     * in the WebView.
     */
    public interface BuyerTypeThreeListener {
        void onBuyerTypeThreeClick();
    }

    public AdLoader(Context context, TrackReporter downloadCallback) {
        this.context = context;
        this.downloadCallback = downloadCallback;
        this.mainHandler = new Handler(context.getMainLooper());
    }
    /**
     * A download CTA (ctatype 2) takes priority only while a network is available. Otherwise a
     * buyertype 3 ad from buyerid 1 opens its non-empty ctaurl in the WebView, and all other ads
     * switch on buyertype. For buyertype 1 or 2, a deeplink of two or more characters is tried, so
     * a single-character value counts as absent. Buyertypes other than 1 to 3 do nothing.
     */
    public void handleAdClick(Ad ad, BuyerTypeThreeListener listener) {
        if (ad == null) {
            return;
        }
        Logger.log(LogConfig.logTag, "dealImageViewDownLoadClick ctatype =" + ad.ctatype + "; buyertype" + ad.buyertype +  "; buyerid" +ad.buyerid);
        if (ad.ctatype == 2 && NetworkUtil.isNetworkAvailable(context)) {
            handleCtaDownload(ad);
        } else if (ad.buyertype == 3 && ad.buyerid == 1) {
            String landingURL = ad.ad.ctaurl;
            if (landingURL != null && landingURL.length() > 0) {
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("extra.url", Uri.parse(ad.ad.ctaurl).toString());
                context.startActivity(intent);
                sendTrackingUrls(ad);
            }
        } else {
            switch (ad.buyertype) {
                case 1:
                    if (ad.ad.deeplink == null || ad.ad.deeplink.length() <= 1) {
                        openLandingPage(ad);
                    } else {
                        openDeepLink(ad);
                    }
                    break;
                case 2:
                    if (ad.ad.deeplink == null || ad.ad.deeplink.length() <= 1) {
                        openLandingPage(ad);
                    } else {
                        openDeepLink(ad);
                    }
                    break;
                case 3:
                    Intent intent = null;
                    String landingURL = ad.ad.ctaurl;
                    if (landingURL != null && URLUtil.isHttpUrl(landingURL) || URLUtil.isHttpsUrl(ad.ad.ctaurl)) {
                        if (listener != null) {
                            listener.onBuyerTypeThreeClick();
                        }
                        intent = new Intent(context, WebviewActivity.class);
                    }
                    // intent stays null when ctaurl is not an http or https URL; in that case
                    // nothing opens and no tracking fires.
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("extra.url", Uri.parse(ad.ad.ctaurl).toString());
                        context.startActivity(intent);
                        sendTrackingUrls(ad);
                    }
                    break;
            }
        }
    }

    /**
     * Opens the ad's deeplink, not url, in whatever app handles it; on success it fires click
     * tracking and reports the deep-link open. If startActivity throws, typically because no app
     * handles the link, the fallback is reported. The user is then sent to url, or to the ad's
     * ctaurl when url is empty, as it is when called from openDeepLink.
     */
    public final void handleDeepLink(Ad ad, String url) {
        // check if there is app for deep link.
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.ad.deeplink));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            sendTrackingUrls(ad);
            downloadCallback.reportDeeplinkOpen(ad);

        } catch (Exception e) {
            downloadCallback.reportOpenFallback(ad);
            Log.e(LogConfig.logTag, "No app can handle deep link.");
            e.printStackTrace();
            if (TextUtils.isEmpty(url)) {
                openLandingPage(ad);
                return;
            }
            openLandingUrl(ad, url);
        }
    }

    public boolean handleWebViewClick(Ad ad, String url, boolean isFirst) {
        if (ad == null) {
            return false;
        }
        Logger.log(LogConfig.logTag, "dealWebViewClick = " + url + "isFirst =" + isFirst);
        if (ad.ctatype == 2 && NetworkUtil.isNetworkAvailable(context)) {
            if (isFirst) {
                Logger.log(LogConfig.logTag, " track click ");
                sendTrackingUrls(ad);
            }
            //判断是否为apk
            if (!url.toLowerCase(Locale.ENGLISH).split("\\?")[0].endsWith(".apk")) {
                return false;
            }
            DownloadHelper.startDownload(context, url, ad.ad.description, ad.ad.appname);
            return true;
        } else if (ad.ad.deeplink != null && ad.ad.deeplink.length() > 1) {
            handleDeepLink(ad, url);
            return true;
        } else {
            openLandingUrl(ad, url);
            return true;
        }
    }

    /**
     * Tries a non-empty deeplink first and returns on success. If starting it throws, or there is
     * no deeplink, control falls through to onAdClick, which tracks the click and downloads the
     * APK from ctaurl.
     */
    public final void handleCtaDownload(Ad ad) {
        Logger.log(LogConfig.logTag, "dealCtaTypeTwoDownload  ");
        if (!TextUtils.isEmpty(ad.ad.deeplink)) {
            try {
                Logger.log(LogConfig.logTag, "handle deep link.");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.ad.deeplink));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                sendTrackingUrls(ad);
                downloadCallback.reportDeeplinkOpen(ad);
                return;
            } catch (Exception e) {
                downloadCallback.reportOpenFallback(ad);
                Logger.log(LogConfig.logTag, "No app can handle deep link.");
                e.printStackTrace();
            }
        }
        onAdClick(ad);
    }

    public final void openLandingUrl(Ad ad, String landWebUrl) {
        Logger.log(LogConfig.logTag, "landWebUrl = " + landWebUrl);
        // clickCount lets tracking fire only for the first landing URL this instance opens, so
        // repeated navigations count once; the WebView still opens every time.
        if (clickCount == 0) {
            sendTrackingUrls(ad);
            clickCount++;
        }
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra.url", landWebUrl);
        context.startActivity(intent);
    }

    /**
     * Posts to ctaurl and downloads whatever URL the response's request ended at, so a redirecting
     * ctaurl yields the final target address.
     */
    public final void downloadApk(final Ad ad) {
        ReportClient.getInstance().post(ad.ad.ctaurl, new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DownloadHelper.startDownload(context, response.request().url().toString(),
                                ad.ad.description,
                                ad.ad.appname);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }


    /**
     * Tracking fires before the network round trip, so the click is counted even if the download
     * request later fails.
     */
    public final void onAdClick(final Ad ad) {
        sendTrackingUrls(ad);
        downloadApk(ad);
    }

    public final void openDeepLink(Ad ad) {
        handleDeepLink(ad, "");
    }

    public final void openLandingPage(Ad ad) {
        Logger.log(LogConfig.logTag, "landByUrl  ");
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra.url", Uri.parse(ad.ad.ctaurl).toString());
        context.startActivity(intent);
        sendTrackingUrls(ad);
    }

    /**
     * Each click-tracking URL from TrackUtils is reported separately, together with the ad's
     * redirect value.
     */
    public final void sendTrackingUrls(Ad ad) {
        for (String url : TrackUtils.getClickTracks(ad)) {
            downloadCallback.reportClick(url, ad.redirect);
        }
    }
}
