package app.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.ad.adcaffe.network.AdCaffeManager;

import app.autopilot.userdata.GdprUtils;
import app.etl.params.AppContext;
import app.pet.config.Hashes;

/**
 * Ad SDK facts shared by the ad requests and the ad event logs: the user's consent, the WebView
 * user agent and the app's settings.
 */
public class AdsSdk {

    public static final AdsSdk instance = new AdsSdk();

    public static final Settings settings = new Settings();

    public static AdsSdk getInstance() {
        return instance;
    }

    /**
     * 0 unknown, 1 granted, 2 declined.
     */
    public int getConsentStatus() {
        Boolean consent = GdprUtils.getGdprConsent(AppContext.getContext());
        // Null means no decision is stored and maps to 0.
        return consent == null ? 0 : (consent ? 1 : 2);
    }

    public static String getUserAgent() {
        return AdCaffeManager.mUserAgent;
    }

    public static Settings getSettings() {
        return settings;
    }

    public static class Settings {

        /**
         * No app category is configured.
         */
        public String getCategory() {
            return "";
        }

        /**
         * Allowed unless the user declined.
         */
        public boolean isGdprAllowed() {
            // Unknown counts as allowed. Only an explicit decline (2) blocks.
            return getInstance().getConsentStatus() != 2;
        }

        /**
         * MD5 of the app's first signing certificate, "" when it can't be read.
         */
        public String getSignature() {
            try {
                Context context = AppContext.getContext();
                Signature[] signatures = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                // Only the first signature is hashed. A missing or empty array and any lookup
                // failure all give "".
                return signatures == null || signatures.length == 0 ? "" : Hashes.md5(signatures[0].toCharsString());
            } catch (Exception e) {
                return "";
            }
        }
    }
}
