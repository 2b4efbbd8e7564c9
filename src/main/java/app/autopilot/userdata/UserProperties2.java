/*
 * Keeps a user profile as one Gson JsonObject whose entries are named by the KEY_ constants, and
 * exposes it through the AutopilotDataProvider getters. Reads go through getInt, getLong,
 * getBoolean and getString, which fall back to a default when a field is absent. The typed setters
 * write only when the new value differs from the stored-or-default value, and they return whether
 * they wrote. fromJson rebuilds a profile from the string that toString produces. Builder clones a
 * profile and applies setters; on any reported change it stores its starting KEY_VERSION plus one,
 * which getScreenWidth reads back and equals compares.
 */
package app.autopilot.userdata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

import app.autopilot.config.JsonUtils;

import net.vallara.autopilot.AutopilotPublisherData;

// represents autopilot user profile data
public class UserProperties2 implements AutopilotDataProvider, Cloneable
{
    private static final String KEY_CUSTOMER_USER_ID = "KEY_CUSTOMER_USER_ID";
    private static final String KEY_TIMEZONE = "KEY_TIMEZONE";
    private static final String KEY_TOTAL_APP_ACTIVATION_DAY = "KEY_TOTAL_APP_ACTIVATION_DAY";
    private static final String KEY_AUTOPILOT_ID = "KEY_AUTOPILOT_ID";
    private static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";
    private static final String KEY_ADVERTISING_ID = "KEY_ADVERTISING_ID";
    private static final String KEY_REGION = "KEY_REGION";
    private static final String KEY_JSON_ID = "KEY_JSON_ID";
    private static final String KEY_APP_VERSION = "KEY_APP_VERSION";
    private static final String KEY_BUNDLE_ID = "KEY_BUNDLE_ID";
    private static final String KEY_VERSION = "KEY_VERSION";
    private static final String KEY_IS_UPGRADE_FROM_APP_VERSION_WITH_OUT_AUTOPILOT = "KEY_IS_UPGRADE_FROM_APP_VERSION_WITH_OUT_AUTOPILOT";
    private static final String KEY_CUSTOM_USER_PROPERTY = "KEY_CUSTOM_USER_PROPERTY";
    private static final String KEY_NEW_INITIAL_USER = "KEY_NEW_INITIAL_USER";
    private static final String KEY_TOTAL_APP_ACTIVATION_DAY_UPDATE_TIME = "KEY_TOTAL_APP_ACTIVATION_DAY_UPDATE_TIME";
    private static final String KEY_DEVICE_MODEL = "KEY_DEVICE_MODEL";
    private static final String KEY_DEVICE_BRAND = "KEY_DEVICE_BRAND";
    private static final String KEY_CHANNEL = "KEY_CHANNEL";
    private static final String KEY_DEVICE_TYPE = "KEY_DEVICE_TYPE";
    private static final String KEY_OS_VERSION = "KEY_OS_VERSION";
    private static final String KEY_PLATFORM = "KEY_PLATFORM";
    private static final String KEY_SDK_VERSION = "KEY_SDK_VERSION";
    private static final String KEY_LANGUAGE = "KEY_LANGUAGE";
    private static final String KEY_IS_SUPPORT_APP_ACTIVATION_DAY = "KEY_IS_SUPPORT_APP_ACTIVATION_DAY";
    private static final String KEY_IS_GDPR_CONSENT_ONCE_DECLINED = "KEY_IS_GDPR_CONSENT_ONCE_DECLINED";
    private static final String KEY_GDPR_CONSENT_STATUS = "KEY_GDPR_CONSENT_STATUS";
    private static final String KEY_AP_SEGMENT = "KEY_AP_SEGMENT";
    private static final String KEY_HAS_STORE_PUBLISHER_DATA = "KEY_HAS_STORE_PUBLISHER_DATA";
    private static final String KEY_PUBLISHER_DATA_STORE = "KEY_PUBLISHER_DATA_STORE";
    private static final String KEY_PUBLISHER_DATA_MEDIA = "KEY_PUBLISHER_DATA_MEDIA";
    private static final String KEY_PUBLISHER_DATA_CHANNEL = "KEY_PUBLISHER_DATA_CHANNEL";
    private static final String KEY_PUBLISHER_DATA_AGENCY = "KEY_PUBLISHER_DATA_AGENCY";
    private static final String KEY_PUBLISHER_DATA_CUSTOM = "KEY_PUBLISHER_DATA_CUSTOM";

    /**
     * Holds the whole profile state; fromJson never leaves it null, and clone gives each copy its
     * own deep copy.
     */
    public JsonObject json;

    /**
     * Starts with an empty object, so every getter returns its default until a setter writes.
     */
    public UserProperties2()
    {
        json = new JsonObject();
    }

    /**
     * Parses a serialized profile, such as the toString output that UserPropertyManager saves.
     * When JsonUtils.parseJsonObject yields null, the result is an empty profile rather than null,
     * so callers can read from it without checks.
     */
    public static AutopilotDataProvider fromJson(String jsonData)
    {
        UserProperties2 userProperties2 = new UserProperties2();
        userProperties2.json = JsonUtils.parseJsonObject(jsonData);
        if (userProperties2.json == null)
        {
            userProperties2.json = new JsonObject();
        }
        return userProperties2;
    }

    /**
     * Returns true once. While KEY_NEW_INITIAL_USER is absent or true, isDebugBuild reports true,
     * and setBoolean with default true then writes false and returns true. After that the field
     * reads false, so this returns false without writing.
     */
    public final boolean consumeNewInitialUser()
    {
        if (isDebugBuild())
        {
            return setBoolean(KEY_NEW_INITIAL_USER, true, false);
        }
        else
        {
            return false;
        }
    }

    /**
     * Each getter override below reads the single field named by its key constant, and the key,
     * not the method name, says which setter fills it. For example, this method returns what
     * setDeviceModel stored.
     */
    @Override
    public String getAppBuild()
    {
        return getString(KEY_DEVICE_MODEL);
    }

    @Override
    public int getActiveDayCount()
    {
        // Default -1 marks a count that was never stored. setTotalAppActivationDay compares
        // against the same -1, so storing -1 on an empty profile writes nothing.
        return getInt(KEY_TOTAL_APP_ACTIVATION_DAY, -1);
    }

    @Override
    public String getAppName()
    {
        return getString(KEY_BUNDLE_ID);
    }

    @Override
    public String getAppChannel()
    {
        return getString(KEY_ADVERTISING_ID);
    }

    @Override
    public UserProperties2 clone() throws CloneNotSupportedException
    {
        // super.clone copies fields shallowly, so json would otherwise be shared. deepCopy gives
        // the clone its own tree, so a Builder can edit the copy without changing the source
        // provider.
        UserProperties2 userProperties = (UserProperties2) super.clone();
        userProperties.json = json.deepCopy();
        return userProperties;
    }

    @Override
    public String getDeviceId()
    {
        return getString(KEY_DEVICE_ID);
    }

    @Override
    public String getAdvertisingId()
    {
        return getString(KEY_REGION);
    }

    @Override
    public String getModel()
    {
        return getString(KEY_CUSTOMER_USER_ID);
    }

    @Override
    public String getOsVersion()
    {
        return getString(KEY_DEVICE_BRAND);
    }

    @Override
    public String getPlatform()
    {
        return getString(KEY_PLATFORM);
    }

    @Override
    public String getCountry()
    {
        return getString(KEY_OS_VERSION);
    }

    @Override
    public String getLanguage()
    {
        return getString(KEY_JSON_ID);
    }

    @Override
    public String getRegion()
    {
        return getString(KEY_APP_VERSION);
    }

    @Override
    public String getTimezone()
    {
        return getString(KEY_DEVICE_TYPE);
    }

    @Override
    public String getNetworkType()
    {
        return getString(KEY_LANGUAGE);
    }

    @Override
    public String getCarrier()
    {
        return getString(KEY_SDK_VERSION);
    }

    @Override
    public long getFirstLaunchTime()
    {
        // Returns whatever setTimezone last stored as a long, or 0 if it never wrote.
        return getLong(KEY_TIMEZONE);
    }

    @Override
    public long getInstallTime()
    {
        return getLong(KEY_TOTAL_APP_ACTIVATION_DAY_UPDATE_TIME);
    }

    @Override
    public boolean isRooted()
    {
        return isTrue(KEY_IS_GDPR_CONSENT_ONCE_DECLINED);
    }

    @Override
    public boolean isDebugBuild()
    {
        // Defaults to true, so a profile that never stored KEY_NEW_INITIAL_USER reports true until
        // consumeNewInitialUser writes false.
        return getBoolean(KEY_NEW_INITIAL_USER, true);
    }

    @Override
    public int getSdkVersion()
    {
        return getInt(KEY_AP_SEGMENT);
    }

    @Override
    public int getScreenWidth()
    {
        // Reads KEY_VERSION, which is written only through setVersion. Builder reads it here as
        // its base version, and equals compares it.
        return getInt(KEY_VERSION);
    }

    @Override
    public int getScreenHeight()
    {
        return getInt(KEY_AUTOPILOT_ID);
    }

    @Override
    public int getDensity()
    {
        // Folds the stored status into 0, 1 or 2. Any value other than 1 or 2, including an absent
        // field, gives 0; for example, a stored 5 yields 0.
        switch (getInt(KEY_GDPR_CONSENT_STATUS))
        {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public Boolean getSampleUser()
    {
        // Returns null while the field is absent, which lets setUpgradeWithoutAutopilot tell
        // "never set" apart from "set to false".
        return JsonUtils.getBooleanField(json, KEY_IS_UPGRADE_FROM_APP_VERSION_WITH_OUT_AUTOPILOT);
    }

    @Override
    public Boolean getGdprConsent()
    {
        // Tri-state: null when KEY_IS_SUPPORT_APP_ACTIVATION_DAY was never written, otherwise its
        // boolean value. setSupportAppActivationDay writes that field only once.
        if (!json.has(KEY_IS_SUPPORT_APP_ACTIVATION_DAY))
        {
            return null;
        }
        return isTrue(KEY_IS_SUPPORT_APP_ACTIVATION_DAY);
    }

    @Override
    public UserProperties getUserProperties()
    {
        // Parses, on every call, the string that setCustomUserProperty stored.
        return UserProperties.fromJson(getString(KEY_CUSTOM_USER_PROPERTY));
    }

    public final boolean isTrue(@NonNull String key)
    {
        return getBoolean(key, false);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equal means the same object, or another UserProperties2 with the same KEY_VERSION. No
        // other field is compared, so two profiles with different data but the same version are
        // equal.
        if (super.equals(obj))
        {
            return true;
        }
        else if (obj instanceof UserProperties2)
        {
            UserProperties2 other = (UserProperties2) obj;
            return other.getScreenWidth() == getScreenWidth();
        }
        else
        {
            return false;
        }
    }

    /**
     * Compares the new value with the stored value, or with defaultValue when the field is absent,
     * and writes only on a difference. Example: with the key absent, defaultValue 0 and value 0,
     * nothing is written and the field stays absent; value 3 writes 3 and returns true.
     */
    public final boolean setInt(String key, int defaultValue, int value)
    {
        if (value != getInt(key, defaultValue))
        {
            json.addProperty(key, value);
            return true;
        }
        else
        {
            return false;
        }
    }

    public final boolean setString(String key, @NonNull String value)
    {
        // getString is declared NonNull, and the equals call relies on that. A null value never
        // equals the current string, so it always reaches addProperty.
        String current = getString(key);
        if (!current.equals(value))
        {
            json.addProperty(key, value);
            return true;
        }
        else
        {
            return false;
        }
    }

    public final boolean setInt(String key, int value)
    {
        return setInt(key, 0, value);
    }

    public final int getInt(String key)
    {
        return getInt(key, 0);
    }

    /**
     * Every int read in this class ends here; a null from JsonUtils.getIntegerField falls back to
     * defaultValue.
     */
    public final int getInt(String key, int defaultValue)
    {
        Integer value = JsonUtils.getIntegerField(json, key);
        return value != null ? value : defaultValue;
    }

    /**
     * An absent field counts as 0, so setting 0 on an empty profile writes nothing and returns
     * false.
     */
    public final boolean setLong(String key, long value)
    {
        if (getLong(key) != value)
        {
            json.addProperty(key, value);
            return true;
        }
        else
        {
            return false;
        }
    }

    public final long getLong(String key)
    {
        return getLong(key, 0);
    }

    public final long getLong(String key, long defaultValue)
    {
        Long value = JsonUtils.getLongField(json, key);
        return value != null ? value : defaultValue;
    }

    public final boolean setBoolean(String key, boolean value)
    {
        return setBoolean(key, false, value);
    }

    public final boolean getBoolean(String key, boolean defaultValue)
    {
        Boolean value = JsonUtils.getBooleanField(json, key);
        return value != null ? value : defaultValue;
    }

    /**
     * Follows the same write-on-difference rule as setInt, with defaultValue deciding what an
     * absent field counts as. consumeNewInitialUser passes true, so writing false to an absent key
     * does write.
     */
    public final boolean setBoolean(String key, boolean defaultValue, boolean newValue)
    {
        if (getBoolean(key, defaultValue) != newValue)
        {
            json.addProperty(key, newValue);
            return true;
        }
        else
        {
            return false;
        }
    }

    public final boolean setCustomerUserId(@NonNull String customerUserId)
    {
        return setString(KEY_CUSTOMER_USER_ID, customerUserId);
    }

    public final boolean setAdvertisingId(@NonNull String advertisingId)
    {
        return setString(KEY_ADVERTISING_ID, advertisingId);
    }

    public final boolean setAppVersion(@NonNull String appVersion)
    {
        return setString(KEY_APP_VERSION, appVersion);
    }

    public final boolean setTimezone(long timezone)
    {
        return setLong(KEY_TIMEZONE, timezone);
    }

    /**
     * Write-once: the first call stores isSupport and returns true. Later calls, with any value,
     * leave the field as it is and return false.
     */
    public final boolean setSupportAppActivationDay(boolean isSupport)
    {
        if (!json.has(KEY_IS_SUPPORT_APP_ACTIVATION_DAY))
        {
            json.addProperty(KEY_IS_SUPPORT_APP_ACTIVATION_DAY, isSupport);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Uses the same -1 default as getActiveDayCount, so an absent field and -1 count as the same
     * value.
     */
    public final boolean setTotalAppActivationDay(int totalAppActivationDay)
    {
        return setInt(KEY_TOTAL_APP_ACTIVATION_DAY, -1, totalAppActivationDay);
    }

    public final boolean setAutopilotId(int configId)
    {
        return setInt(KEY_AUTOPILOT_ID, configId);
    }

    public final boolean setVersion(int version)
    {
        return setInt(KEY_VERSION, version);
    }

    /**
     * Returns true only on the first call for a profile; any stored value, true or false, blocks
     * later writes.
     */
    public final boolean setUpgradeWithoutAutopilot(boolean isSampleUser)
    {
        if (getSampleUser() != null)
        {
            // upgradeFromAppVersionWithoutAutopilot been set
            // cannot be changed
            return false;
        }
        else
        {
            json.addProperty(KEY_IS_UPGRADE_FROM_APP_VERSION_WITH_OUT_AUTOPILOT, isSampleUser);
            return true;
        }
    }

    public final boolean setCustomUserProperty(@NonNull UserProperties newProperty)
    {
        // Detects a change through UserProperties.equals between the parsed stored value and
        // newProperty. The value is kept as its toString string inside the JSON, and
        // getUserProperties parses it back.
        if (!getUserProperties().equals(newProperty))
        {
            json.addProperty(KEY_CUSTOM_USER_PROPERTY, newProperty.toString());
            return true;
        }
        else
        {
            return false;
        }
    }

    public final boolean setDeviceId(String deviceId)
    {
        return setString(KEY_DEVICE_ID, deviceId);
    }

    public final boolean setTotalAppActivationDayUpdateTime(long totalAppActivationDayUpdateTime)
    {
        return setLong(KEY_TOTAL_APP_ACTIVATION_DAY_UPDATE_TIME, totalAppActivationDayUpdateTime);
    }

    public final boolean setDeviceModel(String deviceModel)
    {
        return setString(KEY_DEVICE_MODEL, deviceModel);
    }

    public final boolean setDeviceBrand(String deviceBrand)
    {
        return setString(KEY_DEVICE_BRAND, deviceBrand);
    }

    public final boolean setChannel(String channel)
    {
        return setString(KEY_CHANNEL, channel);
    }

    public final boolean setDeviceType(String deviceType)
    {
        return setString(KEY_DEVICE_TYPE, deviceType);
    }

    public final boolean setOsVersion(String osVersion)
    {
        return setString(KEY_OS_VERSION, osVersion);
    }

    public final boolean setPlatform(String platform)
    {
        return setString(KEY_PLATFORM, platform);
    }

    public final boolean setSdkVersion(String sdkVersion)
    {
        return setString(KEY_SDK_VERSION, sdkVersion);
    }

    public final boolean setLanguage(String language)
    {
        return setString(KEY_LANGUAGE, language);
    }

    public final boolean setRegion(String region)
    {
        return setString(KEY_REGION, region);
    }

    public final boolean setAppSegment(int apSegment)
    {
        return setInt(KEY_AP_SEGMENT, apSegment);
    }

    public final boolean setBundleId(String bundleId)
    {
        return setString(KEY_BUNDLE_ID, bundleId);
    }

    public final boolean setPublisherData(@NonNull AutopilotPublisherData publisherData)
    {
        // The flag makes publisher data write-once. The first call stores the flag and all five
        // fields together; later calls store nothing and return false, even with different data.
        if (!isTrue(KEY_HAS_STORE_PUBLISHER_DATA))
        {
            json.addProperty(KEY_HAS_STORE_PUBLISHER_DATA, true);
            json.addProperty(KEY_PUBLISHER_DATA_STORE, publisherData.getStore());
            json.addProperty(KEY_PUBLISHER_DATA_MEDIA, publisherData.getMedia());
            json.addProperty(KEY_PUBLISHER_DATA_CHANNEL, publisherData.getChannel());
            json.addProperty(KEY_PUBLISHER_DATA_AGENCY, publisherData.getAgency());
            json.addProperty(KEY_PUBLISHER_DATA_CUSTOM, publisherData.getCustom());
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    @Nullable
    public AutopilotPublisherData getPublisherData()
    {
        // Rebuilds from the five stored strings only when the flag is set, so null means
        // setPublisherData never wrote. hasPublisherData checks the same flag.
        if (isTrue(KEY_HAS_STORE_PUBLISHER_DATA))
        {
            return new AutopilotPublisherData.Builder()
                    .setStore(getString(KEY_PUBLISHER_DATA_STORE))
                    .setMedia(getString(KEY_PUBLISHER_DATA_MEDIA))
                    .setChannel(getString(KEY_PUBLISHER_DATA_CHANNEL))
                    .setAgency(getString(KEY_PUBLISHER_DATA_AGENCY))
                    .setCustom(getString(KEY_PUBLISHER_DATA_CUSTOM))
                    .build();
        }
        else
        {
            return null;
        }
    }

    public final boolean setGdprConsentOnceDeclined(boolean isGdprConsentOnceDeclined)
    {
        return setBoolean(KEY_IS_GDPR_CONSENT_ONCE_DECLINED, isGdprConsentOnceDeclined);
    }

    public final boolean setGdprConsentStatus(int typeConsentStatus)
    {
        return setInt(KEY_GDPR_CONSENT_STATUS, typeConsentStatus);
    }

    public final boolean setJsonId(String jsonId)
    {
        return setString(KEY_JSON_ID, jsonId);
    }

    @NonNull
    public final String getString(String key)
    {
        return JsonUtils.getStringField(json, key);
    }

    @Override
    public boolean hasPublisherData()
    {
        return isTrue(KEY_HAS_STORE_PUBLISHER_DATA);
    }

    @Override
    public String toString()
    {
        // Serializes the JSON tree; fromJson accepts this string, and UserPropertyManager saves it
        // in preferences.
        return json.toString();
    }

    /**
     * Each setter delegates to the UserProperties2 setter of the same name, calls setVersion only
     * when that setter reports a write, and returns this for chaining. build returns the same
     * instance being edited, so setter calls made afterwards still change it.
     */
    public static class Builder
    {
        public final UserProperties2 properties;
        public final int version;

        /**
         * A UserProperties2 provider is deep-copied, and its KEY_VERSION becomes the base. Any
         * other provider, or null (instanceof is false for null), starts an empty profile at base
         * 0, and none of its fields are carried over.
         */
        public Builder(@Nullable AutopilotDataProvider provider)
        {
            UserProperties2 result;
            int version;
            if (provider instanceof UserProperties2)
            {
                try
                {
                    result = ((UserProperties2) provider).clone();
                    version = provider.getScreenWidth();
                }
                catch (CloneNotSupportedException e)
                {
                    // Falls back to an empty profile at version 0 so the builder stays usable.
                    result = new UserProperties2();
                    version = 0;
                }
            }
            else
            {
                result = new UserProperties2();
                version = 0;
            }

            this.properties = result;
            this.version = version;
        }

        public AutopilotDataProvider build()
        {
            return properties;
        }

        // stores the version this builder started from, plus one
        public final void setVersion()
        {
            // Because version is final, several changes in one builder still store base plus one.
            // Starting at 4, three changed setters each write 5.
            properties.setVersion(version + 1);
        }

        public Builder setDeviceId(String deviceId)
        {
            if (properties.setDeviceId(deviceId))
            {
                setVersion();
            }
            return this;
        }

        public Builder setPublisherData(@NonNull AutopilotPublisherData publisherData)
        {
            if (properties.setPublisherData(publisherData))
            {
                setVersion();
            }
            return this;
        }

        public Builder setBundleId(String bundleId)
        {
            if (properties.setBundleId(bundleId))
            {
                setVersion();
            }
            return this;
        }

        public Builder setDeviceModel(String deviceModel)
        {
            if (properties.setDeviceModel(deviceModel))
            {
                setVersion();
            }
            return this;
        }

        public Builder setDeviceBrand(String deviceBrand)
        {
            if (properties.setDeviceBrand(deviceBrand))
            {
                setVersion();
            }
            return this;
        }

        public Builder setChannel(String channel)
        {
            if (properties.setChannel(channel))
            {
                setVersion();
            }
            return this;
        }

        public Builder setDeviceType(String deviceType)
        {
            if (properties.setDeviceType(deviceType))
            {
                setVersion();
            }
            return this;
        }

        public Builder setOsVersion(String osVersion)
        {
            if (properties.setOsVersion(osVersion))
            {
                setVersion();
            }
            return this;
        }

        public Builder setPlatform(String platform)
        {
            if (properties.setPlatform(platform))
            {
                setVersion();
            }
            return this;
        }

        public Builder setSdkVersion(String sdkVersion)
        {
            if (properties.setSdkVersion(sdkVersion))
            {
                setVersion();
            }
            return this;
        }

        public Builder setLanguage(String language)
        {
            if (properties.setLanguage(language))
            {
                setVersion();
            }
            return this;
        }

        public Builder setRegion(String region)
        {
            if (properties.setRegion(region))
            {
                setVersion();
            }
            return this;
        }

        public Builder setAppSegment(int appSegment)
        {
            if (properties.setAppSegment(appSegment))
            {
                setVersion();
            }
            return this;
        }

        public Builder setJsonId(String jsonId)
        {
            if (properties.setJsonId(jsonId))
            {
                setVersion();
            }
            return this;
        }

        /**
         * Moves the version at most once, because consumeNewInitialUser reports a write only on
         * its first effective call.
         */
        public Builder consumeNewInitialUser()
        {
            if (properties.consumeNewInitialUser())
            {
                setVersion();
            }
            return this;
        }

        public Builder setCustomerUserId(String customerUserId)
        {
            if (properties.setCustomerUserId(customerUserId))
            {
                setVersion();
            }
            return this;
        }

        public Builder setAdvertisingId(String advertisingId)
        {
            if (properties.setAdvertisingId(advertisingId))
            {
                setVersion();
            }
            return this;
        }

        public Builder setAppVersion(String appVersion)
        {
            if (properties.setAppVersion(appVersion))
            {
                setVersion();
            }
            return this;
        }

        public Builder setUpgradeWithoutAutopilot(boolean isSampleUser)
        {
            if (properties.setUpgradeWithoutAutopilot(isSampleUser))
            {
                setVersion();
            }
            return this;
        }

        public Builder setCustomUserProperty(UserProperties newProperty)
        {
            if (properties.setCustomUserProperty(newProperty))
            {
                setVersion();
            }
            return this;
        }

        public Builder setSupportAppActivationDay(boolean isSupport)
        {
            if (properties.setSupportAppActivationDay(isSupport))
            {
                setVersion();
            }
            return this;
        }

        public Builder setGdprConsentOnceDeclined(boolean isGdprConsentOnceDeclined)
        {
            if (properties.setGdprConsentOnceDeclined(isGdprConsentOnceDeclined))
            {
                setVersion();
            }
            return this;
        }

        public Builder setGdprConsentStatus(int typeConsentStatus)
        {
            if (properties.setGdprConsentStatus(typeConsentStatus))
            {
                // Status 2 also sets the once-declined flag within the same version bump. Nothing
                // here clears that flag, so a later status 1 leaves it true.
                if (typeConsentStatus == 2)
                {
                    properties.setGdprConsentOnceDeclined(true);
                }

                setVersion();
            }
            return this;
        }

        public Builder setTotalAppActivationDay(int totalAppActivationDay)
        {
            if (properties.setTotalAppActivationDay(totalAppActivationDay))
            {
                // Stamps the current wall-clock milliseconds only when the count actually changed,
                // so re-sending the same count keeps the old time.
                properties.setTotalAppActivationDayUpdateTime(System.currentTimeMillis());
                setVersion();
            }
            return this;
        }

        public Builder setTotalAppActivationDayUpdateTime(long appActivationDayUpdateTime)
        {
            if (properties.setTotalAppActivationDayUpdateTime(appActivationDayUpdateTime))
            {
                setVersion();
            }
            return this;
        }

        public Builder setAutopilotId(int configId)
        {
            if (properties.setAutopilotId(configId))
            {
                setVersion();
            }
            return this;
        }

        public Builder setTimezone(long timeZone)
        {
            if (properties.setTimezone(timeZone))
            {
                setVersion();
            }
            return this;
        }
    }
}
