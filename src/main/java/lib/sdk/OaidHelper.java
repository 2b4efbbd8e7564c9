package lib.sdk;

import com.ad.adcaffe.network.AdCaffeManager;

/**
 * The device's OAID as the ad SDK holds it.
 */
public class OaidHelper {

    public static String getOaid() {
        // Reads the SDK's field at call time; nothing is cached here.
        return AdCaffeManager.mOaid;
    }
}
