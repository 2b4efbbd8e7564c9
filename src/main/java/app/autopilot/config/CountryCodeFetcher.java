/*
 * Starts country lookups and reads back the stored result. fetchCountry hands a CountryFetchTask
 * to the concurrent executor; that task saves the code through AutopilotPrefs and then reports to
 * the listener. getCountryCode just returns the locale currently held in AutopilotPrefs, which
 * each successful fetch overwrites, so it can be read without waiting for a lookup.
 */
package app.autopilot.config;

import android.content.Context;
import android.os.Handler;

import app.topic.resource.AutopilotConstants;
import app.topic.resource.AutopilotPrefs;

public class CountryCodeFetcher {

    public interface OnCountryFetchedListener {
        void onCountryFetched(boolean succeeded, CountryCodeFetcher fetcher);
    }

    public Context context;

    public CountryCodeFetcher(Context context) {
        this.context = context;
    }

    public String getCountryCode() {
        return AutopilotPrefs.getIpLocale(context);
    }

    /**
     * Returns at once; the result reaches the listener through the given handler, or through the
     * main looper when the handler is null.
     */
    public void fetchCountry(OnCountryFetchedListener listener, Handler handler) {
        TaskExecutor.postConcurrent(new CountryFetchTask(this, handler, listener));
    }

    public static final String TAG = CountryCodeFetcher.class.getSimpleName();
    /**
     * Built once, when the class loads, from the location base URL plus the country path.
     */
    public static final String COUNTRY_URL = AutopilotConstants.getLocationUrl() + "/prod/country/";

    public static Context getContext(CountryCodeFetcher fetcher) {
        return fetcher.context;
    }

    public static String getCountryUrl() {
        return COUNTRY_URL;
    }

    public static String getTag() {
        return TAG;
    }
}
