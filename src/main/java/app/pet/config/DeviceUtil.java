/*
 * Keeps the app's device id and attribution state in the default AppPreferences. requestDeviceId
 * picks the IMEI, or the Android ID when that is empty, stores the value with its source type and
 * announces it to DeviceIdProvider. getDeviceId and getDeviceIdType read back what it stored. The
 * class also reads the country code and OAID, and marks attribution confirmed once the server call
 * succeeds.
 */
package app.pet.config;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Consumer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.game.api.ApiManager;
import app.net.callable.Callback;
import app.util.AppPreferences;

import com.cyvovia.normetec.common.http.api.bean.AttributionConfirmBean;
import com.tormerio.app.framework.HSApplication;

import core.framework.platform.device.DeviceIdProvider;

import java.util.Locale;

import lib.sdk.OaidHelper;

public class DeviceUtil {

    /**
     * 设备号的来源，与 AdCaffeManager 的 ifatype 取值相同
     */
    public static final int TYPE_PHONE_DEVICE_ID = 2;
    public static final int TYPE_ANDROID_ID = 3;

    public static final String PREF_DEVICE_ID = "pref_device_id";
    public static final String PREF_DEVICE_ID_TYPE = "pref_device_id_type";
    public static final String PREF_ATTRIBUTION_CONFIRMED = "pref_attribution_confirmed";

    /**
     * 应用使用的设备号，requestDeviceId 生成之前为空
     */
    public static String getDeviceId() {
        return AppPreferences.createDefault().getString(PREF_DEVICE_ID, "");
    }

    /**
     * 设备号的来源，还没有设备号时为 -1
     */
    public static int getDeviceIdType() {
        return AppPreferences.createDefault().getInt(PREF_DEVICE_ID_TYPE, -1);
    }

    /**
     * 生成并保存设备号：优先手机设备号，其次 Android ID；都取不到时回调空字符串
     */
    public static void requestDeviceId(Activity activity, final Consumer<String> callback) {
        String id = getPhoneDeviceId();
        int type = TYPE_PHONE_DEVICE_ID;
        // An empty IMEI, from a missing permission or a blocked read, falls back to the Android ID
        // with type 3.
        if (TextUtils.isEmpty(id)) {
            id = getAndroidId();
            type = TYPE_ANDROID_ID;
        }
        // When both ids are empty, nothing is stored or announced, so any earlier stored id
        // remains.
        if (!TextUtils.isEmpty(id)) {
            AppPreferences.createDefault().putString2(PREF_DEVICE_ID, id);
            AppPreferences.createDefault().putInt2(PREF_DEVICE_ID_TYPE, type);
            DeviceIdProvider.notifyIdChanged(id);
        }
        // getAndroidId may return null, but the callback always gets a non-null string.
        final String deviceId = id == null ? "" : id;
        // The callback runs on the UI thread, whichever thread called this.
        activity.runOnUiThread(() -> callback.accept(deviceId));
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(HSApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 手机设备号（IMEI）；没有读取权限或系统不允许读取时为空
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneDeviceId() {
        Context context = HSApplication.getAppContext();
        // Without READ_PHONE_STATE, it returns before TelephonyManager is touched.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = telephonyManager.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            // Android 10 起普通应用不能读取设备号
            return "";
        }
    }

    /**
     * 手机设备号，取不到时用 Android ID（可能为 null）
     */
    public static String getDeviceIdOrAndroidId() {
        String id = getPhoneDeviceId();
        // TextUtils.isEmpty treats null and "" alike.
        return TextUtils.isEmpty(id) ? getAndroidId() : id;
    }

    /**
     * OAID
     */
    public static String getRemoteId() {
        return OaidHelper.getOaid();
    }

    /**
     * 国家码：SIM 卡国家，其次网络国家，最后系统语言设置的国家（大写）
     */
    public static String getCountryCode(Context context) {
        String country = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // SIM and network ISO codes come in lower case, such as "cn"; the return line turns
            // them into "CN".
            country = telephonyManager.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = telephonyManager.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.ROOT keeps the upper-casing free of the rules of the device language.
        return country.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * 服务器确认归因之前（预览模式）为 true
     */
    public static boolean isAttributionPending() {
        return !AppPreferences.createDefault().getBoolean(PREF_ATTRIBUTION_CONFIRMED, false);
    }

    /**
     * 登录成功后向服务器确认归因；确认成功后不再是待确认状态，失败则下次登录再试
     */
    public static void attributionConfirm() {
        // Once attribution is confirmed, no further request is sent.
        if (!isAttributionPending()) {
            return;
        }
        ApiManager.getInstance().confirmAttribution(new Callback<AttributionConfirmBean>() {
            @Override
            public void onSuccess(AttributionConfirmBean data) {
                // Only success sets the flag; onFailure leaves it unset, so the next call asks the
                // server again.
                AppPreferences.createDefault().putBoolean2(PREF_ATTRIBUTION_CONFIRMED, true);
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }
}
