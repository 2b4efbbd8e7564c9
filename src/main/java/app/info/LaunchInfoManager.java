/*
 * Keeps the first, previous and current launch records, stored as JSON strings in the preferences
 * file named prefix + "_launch_info". init calls loadLaunchInfo once per process. loadLaunchInfo
 * runs a one-time copy from the older "_preferences" file, loads both stored records and fills in
 * whichever one is missing from the other. It then builds the current record with the next launch
 * id and saves it as the new last launch.
 */
package app.info;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage the Launch Records
 */
public class LaunchInfoManager {
    /**
     * Once set, later init calls do nothing, even with a different Application.
     */
    public static boolean initialized;
    public static String appInfo = "";
    public static LaunchRecord currentLaunch;
    public static LaunchRecord firstLaunch;
    /**
     * During the process this keeps the launch before the current one, although storage already
     * holds the current one.
     */
    public static LaunchRecord lastLaunch;

    public static String getAppInfo() {
        return appInfo;
    }

    public static void init(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;

        // Records are loaded only if no current launch exists yet.
        if (currentLaunch == null) {
            loadLaunchInfo(application);
        }
    }

    public static void initAppInfo(Application application, String appProvidedInfo) {
        setAppInfo(appProvidedInfo);
    }

    public static void setAppInfo(String appInfo) {
        LaunchInfoManager.appInfo = appInfo;
    }

    public static LaunchRecord getCurrentLaunch() {
        return currentLaunch;
    }

    public static void loadLaunchInfo(Application application) {

        SharedPreferences preferences = application.getSharedPreferences(AppIdentity.getPreferencesPrefix(application) + "_launch_info", Context.MODE_PRIVATE);

        // The marker file's existence means the copy from the old preferences has already run.
        File okf = new File(application.getFilesDir() + "launchinfoupdateflag");

        // One-time migration of the launch records from the old preferences file
        if (!okf.exists()) {
            SharedPreferences oldPreferences = application.getSharedPreferences(AppIdentity.getPreferencesPrefix(application) +
                    "_preferences", Context.MODE_PRIVATE);
            SharedPreferences newPreferences = application.getSharedPreferences(AppIdentity.getPreferencesPrefix(application) + "_launch_info", Context.MODE_PRIVATE);
            // commit writes synchronously, so the copied values are stored before they are read
            // back below. An absent old value is written as null.
            newPreferences.edit()
                    .putString("hs.app.application.first_launch_info",
                            oldPreferences.getString("hs.app.application.first_launch_info", null))
                    .commit();
            newPreferences.edit()
                    .putString("hs.app.application.last_launch_info",
                            oldPreferences.getString("hs.app.application.last_launch_info", null))
                    .commit();
            try {
                // If creating the marker fails, the copy runs again on the next load.
                okf.createNewFile();
            } catch (Exception e) {
                //ignored
            }

        }

        // fromJson gives null for a missing or malformed entry, so either record may be absent
        // here.
        firstLaunch = LaunchRecord.fromJson(preferences.getString("hs.app.application.first_launch_info", null));
        lastLaunch = LaunchRecord.fromJson(preferences.getString("hs.app.application.last_launch_info", null));

        // When only one record survives, it stands in for the other and is saved, so both are null
        // or both are set after this block.
        if (firstLaunch == null && lastLaunch != null) {
            firstLaunch = lastLaunch;
            preferences.edit()
                    .putString("hs.app.application.first_launch_info", firstLaunch.toString())
                    .apply();
        } else if (firstLaunch != null && lastLaunch == null) {
            lastLaunch = firstLaunch;
            preferences.edit()
                    .putString("hs.app.application.last_launch_info", lastLaunch.toString())
                    .apply();
        }

        currentLaunch = new LaunchRecord();
        currentLaunch.appVersionCode = AppVersionInfo.getVersionCode(application);
        currentLaunch.appVersion = AppVersionInfo.getVersionName(application);
        currentLaunch.osVersion = AppVersionInfo.getOsVersion();

        // First launch ever: id 1, and first, last and current all refer to the same object.
        if (firstLaunch == null && lastLaunch == null) {
            currentLaunch.launchId = 1;
            preferences.edit().putString("hs.app.application.last_launch_info", currentLaunch.toString()).apply();
            firstLaunch = currentLaunch;
            preferences.edit().putString("hs.app.application.first_launch_info", firstLaunch.toString()).apply();
            lastLaunch = currentLaunch;
        } else if (firstLaunch != null && lastLaunch != null) {
            // With a stored last id of 7, this launch gets 8 and is saved as last, while the
            // lastLaunch field still holds record 7.
            currentLaunch.launchId = lastLaunch.launchId + 1;
            preferences.edit().putString("hs.app.application.last_launch_info", currentLaunch.toString()).apply();
        }


    }

    public static LaunchRecord getFirstLaunch() {
        return firstLaunch;
    }


    public static LaunchRecord getLastLaunch() {
        return lastLaunch;
    }


    /**
     * One launch's id, app version code and name, and OS version, stored as a JSON object.
     */
    public static class LaunchRecord {
        public static String KEY_LAUNCH_ID = "launchId";
        public static String KEY_APP_VERSION_CODE = "appVersionCode";
        public static String KEY_APP_VERSION = "appVersion";
        public static String KEY_OS_VERSION = "osVersion";

        public int launchId;
        public int appVersionCode;
        public String appVersion;
        public String osVersion;

        /**
         * launchId, appVersion and osVersion are required: if any is missing, a JSONException is
         * thrown and null is returned. A missing appVersionCode becomes -1.
         */
        public static LaunchRecord fromJson(String jsonStr) {
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(jsonStr);

                LaunchRecord rec = new LaunchRecord();

                rec.launchId = json.getInt(KEY_LAUNCH_ID);
                rec.appVersionCode = json.optInt(KEY_APP_VERSION_CODE, -1);
                rec.appVersion = json.getString(KEY_APP_VERSION);
                rec.osVersion = json.getString(KEY_OS_VERSION);

                return rec;
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            String ret;
            try {
                json.put(KEY_LAUNCH_ID, launchId);
                json.put(KEY_APP_VERSION_CODE, appVersionCode);
                json.put(KEY_APP_VERSION, appVersion);
                json.put(KEY_OS_VERSION, osVersion);

                ret = json.toString();
            } catch (JSONException e) {
                // An empty string here reads back as null through fromJson.
                ret = "";
            }
            return ret;
        }
    }

}
