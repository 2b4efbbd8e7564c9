package sdk.core;

import app.remoteconfig.RemoteConfigAccess;

/**
 * Settings of the ad SDK, read from remote config.
 */
public class SdkConfig {

    public static final SdkConfig instance = new SdkConfig();

    public static SdkConfig getInstance() {
        return instance;
    }

    /**
     * Whether the clicked ad's info may go into the session report; off unless remote config turns
     * it on.
     */
    public boolean isAdInfoEnabled() {
        return RemoteConfigAccess.optBoolean(false, "Application", "AD", "AdInfoEnabled");
    }
}
