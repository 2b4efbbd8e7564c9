/*
 * Holds the device country code in a process-wide singleton that init seeds from prefs and then
 * refreshes in the background. The volatile field is written from the executor, a fetch thread and
 * callers of getCountry. Each non-empty code found by telephony is saved to prefs. A remote fetch
 * runs at init when telephony has no code, and again on each app open while the field is still
 * empty.
 */
package app.autopilot.config;

import android.content.Context;
import android.support.annotation.MainThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import app.topic.resource.AutopilotPrefs;

/**
 * Country code comes from SIM, then network, then a remote fetch. The saved value is used until
 * then, and getCountry falls back to the default locale.
 */
public class CountryDetector {
    /**
     * volatile, so writes from background threads are seen by getCountry. Telephony codes are
     * stored as returned; case is only made uniform when read.
     */
    private volatile String countryCode;
    private Context appContext;
    private TelephonyManager telephonyManager;
    private CountryCodeFetcher fetcher;
    /**
     * On success, the fetched code is stored in upper case, but a SIM or network code found on the
     * same pass replaces it before saving. Nothing changes when the fetched code is empty or
     * exactly equals the current one, case included.
     */
    private CountryCodeFetcher.OnCountryFetchedListener fetchListener = new CountryCodeFetcher.OnCountryFetchedListener() {
        @Override
        public void onCountryFetched(boolean success, CountryCodeFetcher fetcher) {
            if(!success) {
                return;
            }

            new Thread() {
                @Override
                public void run() {
                    String code = fetcher.getCountryCode();
                    if(!TextUtils.isEmpty(code)) {
                        if(TextUtils.equals(code, countryCode)) {
                            return;
                        }

                        countryCode = code.toUpperCase();
                        code = detectSimCountry();
                        if(!TextUtils.isEmpty(code)) {
                            countryCode = code;
                        }

                        saveCountry(countryCode);
                    }
                }
            }.start();
        }
    };

    public static synchronized CountryDetector getInstance() {
        return instance;
    }

    /**
     * Tries telephony again when the field is empty, then falls back to the default locale's
     * country, and upper-cases the result. For example, a stored "de" returns "DE". It can still
     * be empty when the locale has no country.
     */
    public String getCountry() {
        if(TextUtils.isEmpty(countryCode)) {
            countryCode = detectSimCountry();
        }

        String code = TextUtils.isEmpty(countryCode) ? Locale.getDefault().getCountry().trim() : countryCode;
        return code.toUpperCase();
    }

    /**
     * Runs once: a later call returns early because appContext is already set. The saved value is
     * usable at once, before background detection finishes.
     */
    public void init(Context context) {
        if(appContext != null) {
            return;
        }
        appContext = context;
        telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        fetcher = new CountryCodeFetcher(appContext);
        countryCode = loadSavedCountry();
        TaskExecutor.postConcurrent(new Runnable() {
            @Override
            public void run() {
                // A SIM or network country replaces the saved value; otherwise a remote fetch
                // is tried.
                String detected = detectSimCountry();
                if(!TextUtils.isEmpty(detected)) {
                    countryCode = detected;
                } else {
                    fetcher.fetchCountry(fetchListener, null);
                }
            }
        });

        // Only the loaded saved value is upper-cased here. The background task may later overwrite
        // it with a telephony code.
        if(!TextUtils.isEmpty(countryCode)) {
            countryCode = countryCode.toUpperCase();
        }

        AppEvents.getInstance().addAppOpenListener(new AppEvents.AppOpenListener() {
            @Override
            @MainThread
            public void onAppOpen() {
                if(TextUtils.isEmpty(countryCode)) {
                    fetcher.fetchCountry(fetchListener, null);
                }
            }
        });
    }

    private String loadSavedCountry() {
        String result = AutopilotPrefs.getCountryCode(appContext);
        return result;
    }

    private void saveCountry(String country) {
        if(!TextUtils.isEmpty(country)) {
            AutopilotPrefs.setCountryCode(appContext, country);
        }
    }

    /**
     * The SIM country wins over the network country. The result, possibly empty, goes to
     * saveCountry, which ignores empty values.
     */
    private String detectSimCountry() {
        String result = "";
        if (telephonyManager != null) {
            if(!TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
                result = telephonyManager.getSimCountryIso().trim();
            } else if(!TextUtils.isEmpty(telephonyManager.getNetworkCountryIso())) {
                result = telephonyManager.getNetworkCountryIso().trim();
            }
        }
        saveCountry(result);
        return result;
    }

    /**
     * Created when the class loads.
     */
    private static CountryDetector instance = new CountryDetector();
}
