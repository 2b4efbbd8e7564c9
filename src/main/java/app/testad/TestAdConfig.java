/*
 * Builds the AdConfig that test ads are created with, one per placement id.
 */
package app.testad;

import ads.config.AdPlacementConfig;
import ads.config.AdType;
import ads.core.AdConfig;

import java.util.HashMap;

/**
 * Config of the test ads: vendor name test.
 */
public class TestAdConfig {
    public static AdConfig create(String placementId) {
        // Vendor and ids are both "test", and the settings carry the native type tag with an empty
        // map.
        return new AdConfig.AdConfigBuilder()
                .withVendorName("test")
                .withIds("test")
                .withPlacement(placementId)
                .withSettings(new AdPlacementConfig.VendorConfig(AdType.NATIVE.getTypeTag(), new HashMap<String, Object>()))
                .build();
    }
}
