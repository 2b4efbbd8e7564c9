/*
 * Lists each ad kind with two string forms, a config key and a type tag. fromKey resolves either
 * form to its constant through a map filled when the enum loads, and returns null for any other
 * string.
 */
package ads.config;

import java.util.HashMap;
import java.util.Map;

public enum AdType {
    NATIVE("nativeAds", "NATIVE"),
    EXPRESS("expressAds", "EXPRESS"),
    INTERSTITIAL("interstitialAds", "INTERSTITIAL"),
    REWARDED_VIDEO("rewardedAds", "REWARDEDVIDEO"),
    SPLASH("splashAds", "SPLASH");

    private static final Map<String, AdType> typeByName = new HashMap<>();

    private String configKey;
    private String typeTag;

    static {
        for (AdType t: AdType.values()) {
            typeByName.put(t.configKey, t);
            typeByName.put(t.typeTag, t);
        }
    }

    public static AdType fromKey(String typeKey) {
        return typeByName.get(typeKey);
    }

    public String getConfigKey() {
        return configKey;
    }

    public String getTypeTag() {
        return typeTag;
    }

    AdType(String configKey, String typeTag) {
        this.configKey = configKey;
        this.typeTag = typeTag;
    }

}
