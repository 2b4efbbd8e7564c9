/*
 * Fires ad tracking pings built from an Ad's fields: impression URLs, buyer notice URLs, click
 * URLs, video break, end and reward tracers, and deeplink open, success, failure and fallback
 * URLs. Every ping goes through sendReport, which issues an asynchronous request through
 * ReportClient.get. A failed request is logged, and reportDelayed saves its URL to TrackPrefs
 * under the current time, wiping the saved set once it exceeds 19 entries. A deeplink open also
 * schedules a follow-up check five seconds later on a Handler.
 */
package app.adtrack;

import android.content.Context;
import android.os.Handler;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.network.AdCaffeManager;

import app.etl.params.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class TrackReporter {

    public Context context;

    public TrackReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    public void onTrackEvent(int triggerPositon, float progress, float videoProgress, String triggerEvent, String clientTimestamp) {}


    public void reportImpressions(Ad ad, String imageurl, String placementid) {
        // Builds one URL per impression tracer, with impid, imptime and placementid filled in by
        // TrackUtils, then sends each URL.
        Iterator it = TrackUtils.buildImpressionUrls(ad, this.context.getApplicationContext(), placementid).iterator();
        while (it.hasNext()) {
            sendReport((String) it.next());
        }
    }

    public final void reportUrls(ArrayList<String> streamurls) {
        if (streamurls != null && !streamurls.isEmpty()) {
            Iterator it = streamurls.iterator();
            while (it.hasNext()) {
                sendReport((String) it.next());
            }
        }
    }

    public void reportNurls(Ad ad) {
        if (ad != null) {
            // Only ads with buyertype 2 have their nurls sent. Any other buyer type, or a missing
            // list, sends nothing.
            if (ad.buyertype == 2 && ad.nurls != null) {
                Iterator it = ad.nurls.iterator();
                while (it.hasNext()) {
                    sendReport((String) it.next());
                }
            }
        }
    }

    public void reportDelayed(String url) {
        Logger.log(LogConfig.logTag, "track delay:" + url);
        // init creates the instance only if it is absent, so after the first call this line has no
        // effect.
        TrackPrefs.init(this.context);
        // Example: with 20 saved entries, size 20 exceeds 19, so everything is cleared and the new
        // URL becomes the only entry. At most 20 entries are therefore kept.
        if (TrackPrefs.getInstance(this.context).size() > 19) {
            TrackPrefs.getInstance(this.context).clearAll();
        }
        // Keys are the current time in milliseconds, so two failures in the same millisecond
        // overwrite each other.
        TrackPrefs.getInstance(this.context).putString("" + System.currentTimeMillis(), url);
    }

    public void reportClick(String track, boolean browser) {
        Logger.log(LogConfig.logTag, "click_track_url: " + track + "; needRedirect=" + browser);
        // An empty URL is skipped, and track must not be null. The needRedirect flag appears only
        // in the log line and does not change what is sent.
        if (track.length() >= 1) {
            sendReport(track);
        }
    }

    public void reportBreakTracers(Ad ad) {
        if (ad != null) {
            if (ad.videotracers != null && ad.videotracers.breaktracer != null && !ad.videotracers.breaktracer.isEmpty()) {
                // One timestamp is taken before the loop, so all tracers in this call share it.
                long millis = System.currentTimeMillis();
                Iterator it = ad.videotracers.breaktracer.iterator();
                while (it.hasNext()) {
                    String breakTracer = (String) it.next();
                    // Only tracers longer than 19 characters get ${CLIENT_TIMESTAMP} replaced with
                    // the current time in milliseconds; shorter ones are sent unchanged.
                    if (breakTracer.length() > 19) {
                        breakTracer = breakTracer.replace("${CLIENT_TIMESTAMP}", millis + "");
                    }
                    sendReport(breakTracer);
                }
            }
        }
    }

    public void reportEndTracers(Ad ad) {
        if (ad != null) {
            if (ad.videotracers != null && ad.videotracers.endtracer != null && !ad.videotracers.endtracer.isEmpty()) {
                // End and reward tracers are sent as they are, without the timestamp substitution
                // used for break tracers.
                reportUrls(ad.videotracers.endtracer);
            }
        }
    }

    public void reportRewardTracers(Ad ad) {
        if (ad != null) {
            if (ad.videotracers != null && ad.videotracers.rewardtracer != null && !ad.videotracers.rewardtracer.isEmpty()) {
                reportUrls(ad.videotracers.rewardtracer);
            }
        }
    }

    public void reportDeeplinkOpen(final Ad ad) {
        if (ad != null) {
            if (ad.deeplinktracers != null && ad.deeplinktracers.open_url_app != null && !ad.deeplinktracers.open_url_app.isEmpty()) {
                reportUrls(ad.deeplinktracers.open_url_app);
                // After 5s, an app in the background means the deeplink opened successfully
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TrackReporter reporter;
                        ArrayList<String> urls;
                        // If the app is in the background five seconds after the open pings, the
                        // dpl_success URLs are sent, otherwise the dpl_failed ones. reportUrls
                        // ignores a null or empty list.
                        if (AdCaffeManager.getInstance(TrackReporter.this.context).isAppBackground()) {
                            reporter = TrackReporter.this;
                            urls = ad.deeplinktracers.dpl_success;
                        } else {
                            reporter = TrackReporter.this;
                            urls = ad.deeplinktracers.dpl_failed;
                        }
                        reporter.reportUrls(urls);
                    }
                }, 5000);
            }
        }
    }

    public void reportOpenFallback(Ad ad) {
        if (ad != null) {
            if (ad.deeplinktracers != null && ad.deeplinktracers.open_fallback_url != null && !ad.deeplinktracers.open_fallback_url.isEmpty()) {
                reportUrls(ad.deeplinktracers.open_fallback_url);
            }
        }
    }

    public final void sendReport(final String url) {
        // OkHttp calls onResponse for any HTTP status, so only network-level failures reach
        // onFailure and get saved for later by reportDelayed.
        ReportClient.getInstance().get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log(LogConfig.logTag, "okhttp report failed,url: " + url + "; e" + e.toString());
                TrackReporter.this.reportDelayed(url);
            }

            @Override
            public void onResponse(Call call, Response response){
                Logger.log(LogConfig.logTag, "okhttp report success,url: " + url);
                // Closing the response releases it so OkHttp can reuse the connection.
                response.close();
            }
        });


    }
}
