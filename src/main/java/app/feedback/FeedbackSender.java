/*
 * Builds a JSON feedback payload from the user's message, an email and app and device details,
 * then submits it through the shared API client. Device and app fields sit under "appdata" and the
 * message under "feedback", with platform, version and a millisecond timestamp at the top level.
 * The reply is ignored, since both callbacks are empty.
 */
package app.feedback;

import android.content.Context;
import android.os.Build;

import app.info.AppVersionInfo;

import com.tormerio.app.framework.HSApplication;
import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.common.http.api.bean.FeedbackBean;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.game.api.ApiManager;
import app.net.callable.Callback;

public class FeedbackSender {

    public static void sendFeedback(String msg, String email) {
        JSONObject jsonObject = new JSONObject();
        Context context = HSApplication.getAppContext();
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // Joins version name and code with an underscore, e.g. name 1.2.0 and code 15 give
        // 1.2.0_15; the string is sent both inside appdata and at the top level.
        String version = AppVersionInfo.getVersionName() + "_" + AppVersionInfo.getVersionCode();
        try {
            JSONObject appData = new JSONObject();
            appData.put("version_name", version);
            appData.put("os_version", Build.VERSION.RELEASE);
            // Falls back to an empty string so the key stays in the JSON; org.json drops a key
            // whose value is null.
            appData.put("device_model", Build.MODEL != null ? Build.MODEL : "");
            appData.put("country", Locale.getDefault().getCountry());
            appData.put("language", Locale.getDefault().getLanguage());
            appData.put("bundle_id", HSApplication.getAppContext().getPackageName());
            appData.put("app", appName);
            appData.put("user_id", NormeTecApplication.userId);
            appData.put("device_id", NormeTecApplication.deviceId);
            appData.put("email", email);
            JSONObject json = new JSONObject();
            json.put("message", msg);
            jsonObject.put("appdata", appData);
            jsonObject.put("feedback", json);
            jsonObject.put("platform", "android");
            jsonObject.put("version", version);
            jsonObject.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiManager.getInstance().submitFeedback(jsonObject, new Callback<FeedbackBean>() {
            @Override
            public void onSuccess(FeedbackBean feedbackBean) {
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }
}
