package app.info;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionInfo {
    public int versionCode;
    public String appVersion;
    public String osVersion;

    public static String appVersionCodeKey = "appVersionCode";
    public static String appVersionKey = "appVersion";
    public static String osVersionKey = "osVersion";

    /**
     * Returns null for null or empty input, for malformed JSON, or when appVersion or osVersion is
     * absent; a missing appVersionCode alone is tolerated and yields -1.
     */
    public static AppVersionInfo parse(String data) {
        AppVersionInfo appVersionInfo = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                AppVersionInfo parsed = new AppVersionInfo();
                parsed.versionCode = jsonObject.optInt(appVersionCodeKey, -1);
                // getString throws when the key is missing, which discards the whole object rather
                // than leaving a field null.
                parsed.appVersion = jsonObject.getString(appVersionKey);
                parsed.osVersion = jsonObject.getString(osVersionKey);
                // Assigned only after every field is read, so a partial object is never returned.
                appVersionInfo = parsed;
            }catch (JSONException ignored){

            }

        }
        return appVersionInfo;
    }

    @Override
    public String toString() {
        // Stays empty if serialization fails, so callers see "" instead of an exception.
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
