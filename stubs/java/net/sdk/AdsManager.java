package net.sdk;

/**
 * Stand-in for the vendor ad SDK's manager (can't be had here): it keeps the GDPR state that the
 * app hands it.
 */
public class AdsManager {

    private static final AdsManager instance = new AdsManager();

    private int gdprUser;
    private int gdprGranted;

    public static AdsManager getInstance() {
        return instance;
    }

    public void setGdprInfo(int gdprUser, int gdprGranted) {
        this.gdprUser = gdprUser;
        this.gdprGranted = gdprGranted;
    }
}
