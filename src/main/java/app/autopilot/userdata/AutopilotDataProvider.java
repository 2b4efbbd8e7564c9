/*
 * Declares the app, device, user and consent data that the autopilot code reads, with
 * OnReadyListener to announce when a provider is ready.
 */
package app.autopilot.userdata;

import android.support.annotation.Nullable;

import net.vallara.autopilot.AutopilotPublisherData;

public interface AutopilotDataProvider {

    interface OnReadyListener {
        void onReady(AutopilotDataProvider dataProvider);
    }

    int getActiveDayCount();
    String getAppName();
    String getAppChannel();
    String getAppBuild();

    boolean isDebugBuild();

    String getLanguage();

    long getInstallTime();

    String getDeviceId();

    String getPlatform();

    int getSdkVersion();

    @Nullable
    AutopilotPublisherData getPublisherData();

    String getCountry();

    long getFirstLaunchTime();

    /**
     * The boxed Boolean here and on getSampleUser leaves room for an unset value, like the null
     * that GdprUtils.getGdprConsent and SampleManager.isSampleUser return when nothing is stored.
     */
    Boolean getGdprConsent();

    String getRegion();

    boolean hasPublisherData();

    String getCarrier();

    Boolean getSampleUser();

    String getTimezone();

    String getOsVersion();

    String getModel();

    UserProperties getUserProperties();

    int getScreenWidth();

    int getScreenHeight();

    String getNetworkType();

    String getAdvertisingId();

    boolean isRooted();

    int getDensity();

}
