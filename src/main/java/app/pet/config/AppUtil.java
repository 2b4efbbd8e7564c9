/*
 * Gives app-wide helpers: a first-seen timestamp persisted on first use, a check of this app's own
 * process importance, and a comparison of the current launch id with the install launch id.
 */
package app.pet.config;

import android.app.ActivityManager;
import android.content.Context;

import app.util.AppPreferences;

import com.tormerio.app.framework.HSApplication;

import java.util.List;

public class AppUtil {

    public static long installedTime;

    /**
     * 应用安装时间
     */
    public static long getInstalledTime() {
        // The static field caches the value, and anything 0 or below counts as not loaded, so
        // preferences are read only once per process.
        if (installedTime <= 0) {
            AppPreferences prefs = AppPreferences.createDefault();
            installedTime = prefs.getLong("pref_key_installed_time", 0L);
            // With nothing stored, the current time is saved and returned, so the result is the
            // first call's time and not a system install time.
            if (installedTime == 0) {
                installedTime = System.currentTimeMillis();
                prefs.putLong2("pref_key_installed_time", installedTime);
            }
        }
        return installedTime;
    }

    /**
     * 检查应用是否运行在前台
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // Only the entry named after this package decides the result; any importance other than
        // IMPORTANCE_FOREGROUND, or no matching entry, gives false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 本次启动信息与安装时的启动信息是否相同
     */
    public static boolean isMainProcess() {
        // True only when the current launch id equals the one recorded at the install launch.
        boolean isMainProcess = HSApplication.getInstallLaunchInfo().launchId == HSApplication.getCurrentLaunchInfo().launchId;
        return isMainProcess;
    }

}
