/*
 * Reads version, install-time and manifest metadata for the running package through
 * PackageManager, with overloads that use the application context from HSApplication. It also
 * turns a version snapshot into JSON and back. Lookups that hit NameNotFoundException return
 * fallback values (-1, empty string, 0 or null) instead of throwing, so callers must check for
 * them. parse and toString use the same three static key names, so a string written by toString
 * reads back through parse when both strings are set.
 */
package app.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerio.app.framework.HSApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one snapshot of version code, app version and OS version; instances come from parse or are
 * filled in by hand.
 */
public class AppVersionInfo {
    public int versionCode;
    public String appVersion;
    public String osVersion;

    /**
     * These keys are public, mutable statics; changing one at runtime changes both what toString
     * writes and what parse expects.
     */
    public static String appVersionCodeKey = "appVersionCode";
    public static String appVersionKey = "appVersion";
    public static String osVersionKey = "osVersion";

    public static int getVersionCode() {
        return getVersionCode(HSApplication.getAppContext());
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // -1 marks that the package info could not be read.
        return packageInfo != null ? packageInfo.versionCode : -1;
    }

    public static String getVersionName() {
        return getVersionName(HSApplication.getAppContext());
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionName : "";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The channel the application declares (HSApplication.getChannel(), kept in HSApplication.channel).
     */
    public static String getChannel(Context context) {
        return HSApplication.channel;
    }

    /**
     * 0 when the package info cannot be read.
     */
    public static long getFirstInstallTime(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.firstInstallTime : 0;
    }

    /**
     * The meta-data of the application tag of the manifest.
     */
    public static Bundle getMetaDataValue(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }
    }

    /**
     * True on the first launch after install: the current launch record is the first one.
     */
    public static boolean isFirstLaunch() {
        LaunchInfoManager.LaunchRecord currentLaunch = LaunchInfoManager.getCurrentLaunch();
        // A null current record counts as not a first launch.
        return currentLaunch != null && currentLaunch.launchId == 1;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 is enough for the version fields and the first install time.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }
    }

    public static AppVersionInfo parse(String data) {
        AppVersionInfo appVersionInfo = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                AppVersionInfo parsed = new AppVersionInfo();
                // A missing code falls back to -1, but getString throws on a missing app or OS
                // version, and the catch below then leaves the result null. Example:
                // {"appVersionCode":5,"appVersion":"1.2"} lacks osVersion, so parse returns null.
                parsed.versionCode = jsonObject.optInt(appVersionCodeKey, -1);
                parsed.appVersion = jsonObject.getString(appVersionKey);
                parsed.osVersion = jsonObject.getString(osVersionKey);
                appVersionInfo = parsed;
            }catch (JSONException ignored){

            }

        }
        return appVersionInfo;
    }

    @Override
    public String toString() {
        // Stays empty if put throws a JSONException.
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(appVersionCodeKey, versionCode);
            jsonObject.put(appVersionKey, appVersion);
            jsonObject.put(osVersionKey, osVersion);
            json = jsonObject.toString();
        } catch (JSONException ignored) {
        }
        return json;
    }
}
