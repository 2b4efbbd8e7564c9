/*
 * Holds one custom event report as public snake_case fields with matching getters and setters. The
 * nested Builder fills in the time, device, app, identity, network and locale values itself, and
 * copies in the five values the caller set on it. Callers must set context, then may set source,
 * roas name, roas id and event meta, and then call build. Each build call takes a new timestamp
 * and returns a new instance.
 */
package net.vallara.ads.adserver.model;

import android.content.Context;
import android.os.Build;

import com.ad.adcaffe.adview.utils.AdUtils;

import lib.sdk.OaidHelper;
import app.etl.params.EtlParamsUtils;
import app.etl.params.SystemInfo;
import ad.waterfall.StrategyCache;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.vallara.AcbAdsProvider;

public class CustomEventRequestParams {
    public String android_id;
    public String app_bundle;
    public String app_sub_version;
    public Integer app_version_code;
    public String app_version_name;
    public String country;
    public String customer_user_id;
    public String device_brand;
    public String device_model;
    public String device_type;
    public Map<String, Object> event_meta;
    public String event_name;
    /**
     * Event time in epoch milliseconds, taken when build runs.
     */
    public Long event_time;
    public Integer event_type;
    public String imei;
    public String ip;
    public String network_type;
    public String oaid;
    public String os_version;
    public String platform;
    public Integer roas_id;
    public String roas_name;
    public String sdk_version;
    public String source;
    /**
     * Raw offset of the default time zone in milliseconds. For example, UTC+8 gives 28800000,
     * which fits easily in an Integer.
     */
    public Integer time_zone;
    public String uuid;

    public String getAndroid_id() {
        return android_id;
    }

    public String getApp_bundle() {
        return app_bundle;
    }

    public String getApp_sub_version() {
        return app_sub_version;
    }

    /**
     * The Integer field is unboxed on return, so it must have been set before this getter is
     * called.
     */
    public int getApp_version_code() {
        return app_version_code;
    }

    public String getApp_version_name() {
        return app_version_name;
    }

    public String getCountry() {
        return country;
    }

    public String getCustomer_user_id() {
        return customer_user_id;
    }

    public String getDevice_brand() {
        return device_brand;
    }

    public String getDevice_model() {
        return device_model;
    }

    public String getDevice_type() {
        return device_type;
    }

    public Map<String, Object> getEvent_meta() {
        return event_meta;
    }

    public String getEvent_name() {
        return event_name;
    }

    public Long getEvent_time() {
        return event_time;
    }

    public Integer getEvent_type() {
        return event_type;
    }

    public String getImei() {
        return imei;
    }

    public String getIp() {
        return ip;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public String getOaid() {
        return oaid;
    }

    public String getOs_version() {
        return os_version;
    }

    public String getPlatform() {
        return platform;
    }

    public Integer getRoas_id() {
        return roas_id;
    }

    public String getRoas_name() {
        return roas_name;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public String getSource() {
        return source;
    }

    public Integer getTime_zone() {
        return time_zone;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public void setApp_bundle(String app_bundle) {
        this.app_bundle = app_bundle;
    }

    public void setApp_sub_version(String app_sub_version) {
        this.app_sub_version = app_sub_version;
    }

    /**
     * Takes a primitive int and boxes it, so this setter cannot clear the field back to null.
     */
    public void setApp_version_code(int app_version_code) {
        this.app_version_code = app_version_code;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCustomer_user_id(String customer_user_id) {
        this.customer_user_id = customer_user_id;
    }

    public void setDevice_brand(String device_brand) {
        this.device_brand = device_brand;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setEvent_meta(Map<String, Object> event_meta) {
        this.event_meta = event_meta;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public void setEvent_time(Long event_time) {
        this.event_time = event_time;
    }

    public void setEvent_type(Integer event_type) {
        this.event_type = event_type;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRoas_id(Integer roas_id) {
        this.roas_id = roas_id;
    }

    public void setRoas_name(String roas_name) {
        this.roas_name = roas_name;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTime_zone(Integer time_zone) {
        this.time_zone = time_zone;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Every field starts as null. In particular, roas_id stays null unless roasId is called.
     */
    public static class Builder {
        public Context context;
        public String source;
        public String roas_name;
        public Integer roas_id;
        public Map<String, Object> event_meta;

        public CustomEventRequestParams build() {
            CustomEventRequestParams params = new CustomEventRequestParams();
            // The timestamp is taken when build runs, not when the Builder is created, so building
            // twice from one Builder gives two different times.
            params.setEvent_time(System.currentTimeMillis());
            // getRawOffset ignores daylight saving, so during summer time the stored offset
            // differs from the actual local offset.
            params.setTime_zone(TimeZone.getDefault().getRawOffset());
            params.setEvent_name("custom_event");
            // Every instance built here gets the fixed name custom_event and event type 6.
            params.setEvent_type(6);
            params.setCustomer_user_id(AcbAdsProvider.getCustomerUserId());
            params.setUuid(AcbAdsProvider.getUuid());
            params.setImei(EtlParamsUtils.getTelephonyDeviceId());
            params.setAndroid_id(EtlParamsUtils.getAndroidId());
            params.setOaid(OaidHelper.getOaid());
            // Context must be set before build; if it is null, this call throws
            // NullPointerException, and so does the network lookup that follows.
            params.setApp_bundle(context.getPackageName());
            //network type
            int netType = AdUtils.getNetworkType(context);
            // The integer network code from the SDK is stored as its decimal string.
            params.setNetwork_type(String.valueOf(netType));
            params.setPlatform("android");
            params.setApp_version_name(SystemInfo.getVersionName());
            params.setApp_version_code(Integer.valueOf(SystemInfo.getVersionCode()));
            // The sub version is always the constant "1".
            params.setApp_sub_version("1");
            params.setDevice_type(EtlParamsUtils.getDeviceType());
            params.setDevice_brand(Build.BRAND);
            params.setDevice_model(Build.MODEL);
            params.setOs_version(Build.VERSION.RELEASE);
            // The sdk_version field is filled with StrategyCache.getUserId().
            params.setSdk_version(StrategyCache.getUserId());
            // The country comes from the default locale's country code, which is an empty string
            // when that locale names no country.
            params.setCountry(Locale.getDefault().getCountry());
            params.setSource(source);
            params.setRoas_name(roas_name);
            params.setRoas_id(roas_id);
            // The map is stored by reference, not copied, so later changes to it show in the built
            // params.
            params.setEvent_meta(event_meta);
            return params;
        }

        /**
         * Each setter returns the same Builder so the calls can be chained.
         */
        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder roasName(String roasName) {
            this.roas_name = roasName;
            return this;
        }

        public Builder roasId(int roasId) {
            this.roas_id = roasId;
            return this;
        }

        public Builder eventMeta(Map<String, Object> eventMeta) {
            this.event_meta = eventMeta;
            return this;
        }
    }
}
