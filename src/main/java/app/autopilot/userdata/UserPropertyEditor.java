/*
 * Declares a chained editor for the user profile: each setter returns the editor so calls can be
 * strung together, and apply, which returns nothing, ends the chain. UserPropertyManager gets one
 * from newEditor, fills it and then calls apply.
 */
package app.autopilot.userdata;

import android.support.annotation.NonNull;

import net.vallara.autopilot.AutopilotPublisherData;

public interface UserPropertyEditor
{
    /**
     * UserPropertyManager.init calls this for a new initial user, after filling the other fields
     * and before setting the advertising id and publisher data.
     */
    UserPropertyEditor reset();

    UserPropertyEditor setPublisherData(@NonNull AutopilotPublisherData publisherData);

    /**
     * UserPropertyManager passes 1 when GdprUtils.getGdprConsent returns true, 2 when it returns
     * false, and 0 when it returns null.
     */
    UserPropertyEditor setGdprState(int gdprState);

    UserPropertyEditor setAdvertisingId(String advertisingId);

    UserPropertyEditor setCustomUserProperty(UserProperties customUserProperty);

    /**
     * The put methods take a free-form name, unlike the setters, each of which targets one fixed
     * field.
     */
    UserPropertyEditor putDouble(String name, double value);

    UserPropertyEditor putString(String name, String value);

    UserPropertyEditor putBoolean(String name, boolean value);

    UserPropertyEditor putInt(String name, int value);

    void apply();

    UserPropertyEditor setActiveDayUpdateTime(long updateTime);

    UserPropertyEditor setAutopilotId(int autopilotId);

    UserPropertyEditor setTimezone(long timezone);

    UserPropertyEditor setSdkVersion(String sdkVersion);

    UserPropertyEditor setSupportActiveDay(boolean isSupport);

    UserPropertyEditor setApSegment(int apSegment);

    UserPropertyEditor setBundleId(String bundleId);

    UserPropertyEditor setGdprOnceDeclined(boolean onceDeclined);

    UserPropertyEditor setActiveDayCount(int activeDayCount);

    UserPropertyEditor setOsVersion(String osVersion);

    UserPropertyEditor setAppVersionName(String appVersion);

    UserPropertyEditor setLanguage(String language);

    UserPropertyEditor setCustomerUserId(String customerUserId);

    UserPropertyEditor setDeviceId(String deviceId);

    UserPropertyEditor setPlatform(String platform);

    UserPropertyEditor setDeviceModel(String deviceModel);

    UserPropertyEditor setDeviceBrand(String deviceBrand);

    UserPropertyEditor setChannel(String channel);

    UserPropertyEditor setDeviceType(String deviceType);

    UserPropertyEditor setJsonId(String jsonId);

    UserPropertyEditor setCountry(String country);

    UserPropertyEditor setUpgradeWithoutAutopilot(boolean isUpgrade);
}
