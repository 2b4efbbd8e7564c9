/*
 * Turns a vendor name from the ad config into an adapter class through a fixed name table. It also
 * splits vendor names into a group and a format for analytics. The table keys are lowercase, so
 * both lookups lowercase their input first.
 */
package ads.core;

import android.util.Pair;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps vendor names in the config to adapter classes.
 */
public class AdClassResolver {
    public static final Map<String, String> CLASSES = new HashMap<>();

    static {
        CLASSES.put("adcaffepandanative", "net.vallara.ads.adadapter.AdcaffepandaNativeAdapter.AdcaffepandaNativeAdapter");
        CLASSES.put("adcaffepandainterstitial", "net.vallara.ads.adadapter.AdcaffepandaInterstitialAdapter.AdcaffepandaInterstitialAdapter");
        CLASSES.put("adcaffepandarewardedvideo", "net.vallara.ads.adadapter.AdcaffepandaRewardedVideoAdapter.AdcaffepandaRewardedVideoAdapter");
        CLASSES.put("adcaffepandabanner", "net.vallara.ads.adadapter.AdcaffepandaBannerAdapter.AdcaffepandaBannerAdapter");
        CLASSES.put("adcaffepandasplash", "net.vallara.ads.adadapter.AdcaffepandaSplashAd.AdcaffepandaSplashAd");
    }

    /**
     * Vendor names ignore case; an unknown vendor gives null.
     */
    public static Class<?> getAdClass(String vendor) {
        // Locale.ENGLISH keeps lowercasing the same under every device locale; a null vendor gives
        // null.
        String className = vendor == null ? null : CLASSES.get(vendor.toLowerCase(Locale.ENGLISH));
        if (className == null) {
            return null;
        }
        try {
            // A table entry whose class is not on the classpath also gives null instead of
            // throwing.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Vendor group and ad format for analytics, e.g. adcaffepandanative -> (adcaffepanda, native).
     */
    public static Pair<String, String> resolve(String vendor) {
        String name = vendor == null ? "" : vendor.toLowerCase(Locale.ENGLISH);
        if (name.startsWith("adcaffepanda")) {
            // The prefix is cut off to get the format, so AdcaffepandaBanner gives (adcaffepanda,
            // banner). Other names give (name, "") and null gives ("", "").
            return Pair.create("adcaffepanda", name.substring("adcaffepanda".length()));
        }
        return Pair.create(name, "");
    }
}
