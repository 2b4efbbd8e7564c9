package ads.core;

import android.util.Pair;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 配置中的平台名到适配器类的对应表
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
     * 平台名不区分大小写；未知的平台返回 null
     */
    public static Class<?> getAdClass(String vendor) {
        String className = vendor == null ? null : CLASSES.get(vendor.toLowerCase(Locale.ENGLISH));
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * 统计用的平台分类和广告形式，例如 adcaffepandanative -> (adcaffepanda, native)
     */
    public static Pair<String, String> resolve(String vendor) {
        String name = vendor == null ? "" : vendor.toLowerCase(Locale.ENGLISH);
        if (name.startsWith("adcaffepanda")) {
            return Pair.create("adcaffepanda", name.substring("adcaffepanda".length()));
        }
        return Pair.create(name, "");
    }
}
