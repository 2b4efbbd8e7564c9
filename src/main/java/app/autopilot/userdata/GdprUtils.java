/*
 * Reads the stored GDPR consent and keeps a sticky marker recording that consent was refused at
 * least once.
 */
package app.autopilot.userdata;

import android.content.Context;
import android.content.SharedPreferences;

import app.topic.resource.AutopilotPrefs;

public class GdprUtils {

    // 若 getGdprConsent 为 false，记录为曾拒绝
    public static void migrateGdprDeclined(Context context) {
        SharedPreferences preferences = AutopilotPrefs.getPrefs(context);
        // Once the marker exists it is never rewritten here, so a later grant does not clear it.
        if (preferences.contains("prefs_key_gdpr_once_declined")) {
            return;
        }
        Boolean gdprConsent = GdprUtils.getGdprConsent(context);
        if (gdprConsent == null || gdprConsent) {
            return;
        }
        preferences.edit().putBoolean("prefs_key_gdpr_once_declined", true).apply();
    }

    /**
     * 获取 GDPR consent
     *
     * @return 可能是 null，如果从未设置过
     */
    public static Boolean getGdprConsent(Context context) {
        SharedPreferences preferences = AutopilotPrefs.getPrefs(context);
        if (!preferences.contains("prefs_key_is_gdpr_consent_granted")) {
            return null;
        }
        return preferences.getBoolean("prefs_key_is_gdpr_consent_granted", false);
    }

    public static boolean isGdprOnceDeclined(Context context) {
        // Migrating first means a current refusal counts even if no earlier call wrote the marker;
        // without the marker the answer is false.
        migrateGdprDeclined(context);
        return AutopilotPrefs.getPrefs(context).getBoolean("prefs_key_gdpr_once_declined", false);
    }
}
