/*
 * Turns ad placement and display events into analytics events and debug notices. Per-placement ad
 * counts are kept in PrefsStore under "AdsCount_" plus the placement id: reportCountChange writes
 * the latest count there, and reportDeadAds later sends that many "ad_discard" events and resets
 * the count to zero. Event parameters are string maps of placement, vendor, ad type and ids, and
 * every event goes out through sendRepeated. Millisecond delays are grouped into second-range
 * labels.
 */
package ads.analytics;

import android.widget.Toast;

import ads.config.AdPlacementConfig;
import ads.core.AdConfig;
import app.etl.params.AppContext;
import app.etl.params.AppExecutors;
import app.etl.params.Logger;
import app.etl.params.SlackUtils;
import d.a.e.d.prefs.PrefsStore;

import java.util.HashMap;
import java.util.Map;

public class AdReporter {
    static {
        new HashMap<>();
    }

    /**
     * A negative stored count also passes the nonzero check; sendRepeated then sends nothing, but
     * the key is still reset to zero.
     */
    public static void reportDeadAds(AdPlacementConfig placementConfig) {
        String key = "AdsCount_" + placementConfig.getPlacementId();
        Integer deadAdCount = PrefsStore.getInstance().getInt(key, 0);
        if (deadAdCount != 0) {
            Logger.error("AcbAdPlacementController_AdsCount", "Dead Ads: " + deadAdCount);
            Map<String, String> hm = new HashMap<String, String>();
            hm.put("placement_name", placementConfig.getPlacementId());
            hm.put("reason", "dead");
            sendRepeated("ad_discard", hm, deadAdCount);
            PrefsStore.getInstance().putInt(key, 0);
        }
    }

    /**
     * Writes only when the count differs, so repeating the same value leaves the stored count, and
     * what reportDeadAds will report, unchanged.
     */
    public static void reportCountChange(AdPlacementConfig placementConfig, int newCount) {
        String key = "AdsCount_" + placementConfig.getPlacementId();
        int oldCount = PrefsStore.getInstance().getInt(key, 0);
        if (oldCount != newCount) {
            Logger.error("AcbAdPlacementController_AdsCount", "Count changed: " + oldCount + " to " + newCount);
            PrefsStore.getInstance().putInt(key, newCount);
        }
    }

    /**
     * Same parameters as buildAdParams, sent once as "ad_show_failed" with no reason entry.
     */
    public static void reportShowFailed(AdConfig adConfig) {
        HashMap<String, String> params = new HashMap<>();
        params.put("placement_name", adConfig.getPlacement());
        params.put("vendor", adConfig.getVendorInfo().getName());
        params.put("ad_type", adConfig.getSettingsKey());
        putAdIds(params, adConfig.getIds());
        sendRepeated("ad_show_failed", params, 1);
    }

    public static HashMap<String, String> buildAdParams(AdConfig adConfig) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("placement_name", adConfig.getPlacement());
        params.put("vendor", adConfig.getVendorInfo().getName());
        params.put("ad_type", adConfig.getSettingsKey());
        putAdIds(params, adConfig.getIds());
        return params;
    }

    /**
     * Up to three ids go to id0, id1 and id2, and a null or empty array gives id0 = "defaultId".
     * Every index past 1 writes id2 from pids[2], so with four ids the fourth is never recorded.
     */
    public static void putAdIds(Map<String, String> localParams, String[] pids) {
        if (pids != null && pids.length > 0) {
            for (int i = 0; i < pids.length; i++) {
                if (i == 0) {
                    localParams.put("id0", pids[0]);
                } else if (i == 1) {
                    localParams.put("id1", pids[1]);
                } else {
                    localParams.put("id2", pids[2]);
                }
            }
        } else {
            localParams.put("id0", "defaultId");
        }
    }

    /**
     * Does nothing unless Logger.isDebug is true; then it toasts, logs the message as an error and
     * sends it through SlackUtils as a warning.
     */
    public static void debugNotify(String errorMsg) {
        if (Logger.isDebug()) {
            toastAndLog(errorMsg);
            SlackUtils.sendWarning(errorMsg);
        }
    }

    public static void toastAndLog(String msg) {
        Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
        Logger.error(msg);
    }

    /**
     * Half-second buckets up to 10 s: 1200 ms is 1.2 s and yields "1.0-1.5s", while 12000 ms
     * yields "10.0s-".
     */
    public static String bucketLabel10(long delay) {
        float delaySeconds = delay / 1000f;
        double step = 0.5;
        double limit = 10;
        return buildRangeLabel(delaySeconds, limit, step);
    }

    /**
     * Two-second buckets up to 30 s; 29000 ms falls in "28.0-30.0s".
     */
    public static String bucketLabel30(long delay) {
        float delaySeconds = delay / 1000f;
        double step = 2;
        double limit = 30;
        return buildRangeLabel(delaySeconds, limit, step);
    }

    public static String bucketLabel60(long delay) {
        float delaySeconds = delay / 1000f;
        double step = 2;
        double limit = 60;
        return buildRangeLabel(delaySeconds, limit, step);
    }

    // Label of the step-wide bucket holding the value, or "<limit>s-" when it lies beyond the limit
    public static String buildRangeLabel(double delaySeconds, double limit, double step) {
        // With the positive steps callers pass, i reaches limit, so a negative delay, which
        // matches no bucket, also gets "<limit>s-"; bounds print as doubles such as "10.0".
        for (double i = 0; ; i += step) {
            if (i >= limit) {
                return limit + "s-";
            }
            // Lower bound inclusive, upper exclusive: exactly 1.5 s lands in "1.5-2.0s", not
            // "1.0-1.5s".
            if (i <= delaySeconds && delaySeconds < i + step) {
                return "" + i + "-" + (i + step) + "s";
            }
        }
    }

    /**
     * The event is sent times times on the executor's handler; zero or fewer sends nothing, and
     * nothing is sent while AppContext.Settings2 is null.
     */
    public static void sendRepeated(final String event, final Map<String, String> params, final int times) {
        AppExecutors.getInstance().getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                // Settings2 is checked on the worker thread at send time, not when sendRepeated
                // was called.
                for (int i = 0; i < times; i++) {
                    if (AppContext.Settings2 != null) {
                        FirebaseEventLogger.reportAdEvent(event, params);
                    }
                }
            }
        });
    }
}
