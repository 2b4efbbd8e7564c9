package sdk.core;

/**
 * Settings of the ad SDK.
 */
public class SdkConfig {

    /**
     * Public and final, so every caller, through getInstance or not, shares this one object.
     */
    public static final SdkConfig instance = new SdkConfig();

    public static SdkConfig getInstance() {
        return instance;
    }

    /**
     * Whether the clicked ad's info may go into the session report; no setting of the app turns it
     * on.
     */
    public boolean isAdInfoEnabled() {
        return false;
    }
}
