package core.framework.commons.model;

import android.content.Context;
import android.text.TextUtils;

import app.util.AppPreferences;

/**
 * Where the install came from: the app market referrer stored by HuaweiReferrer, or "organic"
 * when none is known.
 */
public class InstallSource {

    public static String getInstallSource(Context context) {
        // A stored empty string counts as unknown, the same as a missing value.
        String referrer = AppPreferences.createDefault().getString("pref_huawei_referrer", "");
        return TextUtils.isEmpty(referrer) ? "organic" : referrer;
    }
}
