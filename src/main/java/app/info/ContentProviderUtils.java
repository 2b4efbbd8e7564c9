/*
 * Sends a content provider call() with up to three tries and returns the first non-null reply
 * Bundle, or null. SecurityExceptions are counted across tries and reported to Analytics. The
 * first report in the process also carries a coarse time span measured from startTime, which
 * markStartTime sets, and the shared reported flag limits that detail to one event. callAsync runs
 * the same call on AppExecutors, and callProvider supplies the app context from HSApplication.
 */
package app.info;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.analytics.event.Analytics;
import app.etl.params.AppExecutors;

import com.tormerio.app.framework.HSApplication;

public class ContentProviderUtils {

    @Nullable
    public static Bundle callWithRetry(@NonNull Context context, @NonNull Uri uri, @NonNull String arg, @Nullable String url, @Nullable Bundle extras) {
        // bd keeps the last reply; if every try fails or returns null, null is returned.
        Bundle bd = null;
        int invokeTimes = 3;
        int firstError = 0;

        for (int i = 0; i < invokeTimes; i++) {
            try {
                bd = context.getApplicationContext().getContentResolver().call(uri, arg, url, extras);
            } catch (SecurityException e) {
                // A SecurityException is counted, and the loop goes on to the next try.
                firstError++;
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException stops retrying at once and is not counted or
                // reported.
                break;
            }
            // Only a non-null reply ends the loop early; a null reply is retried.
            if (bd != null) {
                break;
            }
            try {
                // The 3 ms pause also runs after the third try when it failed.
                Thread.sleep(3L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (firstError != 0) {
            // Only the first failure after startup sends the TimeSpan bucket; later failures send
            // just the count and the URI.
            if (!reported) {
                reported = true;
                // Elapsed seconds are bucketed: 45 s gives 45/10 = "4s"; 125 s gives 125/60 = 2
                // min, then 2/10 = "0m"; 7200 s gives 2 h, then 2/2 = "1h"; 90000 s gives 25 h,
                // then 25/24 = "1d".
                long securityTime = (System.currentTimeMillis() - startTime) / 1000;
                String tag;
                if (securityTime < 60) {
                    securityTime /= 10;
                    tag = "s";
                } else {
                    securityTime /= 60;
                    if (securityTime < 60) {
                        securityTime /= 10;
                        tag = "m";
                    } else {
                        securityTime /= 60;
                        if (securityTime < 24) {
                            securityTime /= 2;
                            tag = "h";
                        } else {
                            securityTime /= 24;
                            tag = "d";
                        }
                    }
                }
                Analytics.trackEvent("ContentProviderUtils_Failed",
                        "Reason", "SecurityException" + firstError,
                        "TimeSpan", securityTime + tag,
                        "FirstUri", uri.toString());
            } else {
                Analytics.trackEvent("ContentProviderUtils_Failed",
                        "Reason", "SecurityException" + firstError,
                        "ErrorUri", uri.toString());
            }
        }

        return bd;
    }

    /**
     * Calls the provider on the SDK's background thread; the reply is not needed.
     */
    public static void callAsync(@NonNull final Context context, @NonNull final Uri uri, @NonNull final String arg, @Nullable final String url, @Nullable final Bundle extras) {
        AppExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The reply is discarded, so only the failure reporting in callWithRetry has any
                // effect.
                callWithRetry(context, uri, arg, url, extras);
            }
        });
    }

    @Nullable
    public static Bundle callProvider(@NonNull Uri uri, @NonNull String arg, @Nullable String url, @Nullable Bundle extras) {
        return ContentProviderUtils.callWithRetry(HSApplication.getAppContext(), uri, arg, url, extras);
    }

    public static long startTime;
    public static boolean reported;

    public static void markStartTime() {
        startTime = System.currentTimeMillis();
    }

}
