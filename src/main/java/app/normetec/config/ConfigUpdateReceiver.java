/*
 * Listens for the CONFIG_FETCH_FINISHED broadcast and acts on the update topics it lists. Two
 * topics lead to reportUserConfigIfChanged, which tells the server about a new config version once
 * and reloads ConfigManager on success. A third topic rebinds the push token.
 */
package app.normetec.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.Log;

import app.game.api.ApiManager;
import app.net.callable.Callback;
import app.pet.config.RemoteConfig;

import com.tormerio.app.framework.HSApplication;
import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.common.http.api.bean.ReportUserConfigChangeBean;

import java.util.Arrays;
import java.util.List;

public class ConfigUpdateReceiver {
    public Context appContext;

    public ConfigUpdateReceiver(Context context) {
        // Registers on the application context, so the receiver does not keep the passed Context,
        // which may be an activity.
        appContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.vallara.autopilot.CONFIG_FETCH_FINISHED");
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                    handleConfigUpdate(intent);
                }
            }
        }, filter);
    }

    /**
     * Returns false when there is no user token or the version equals the stored one, and true
     * once a report is sent.
     */
    public static boolean reportUserConfigIfChanged() {
        String token = ApiManager.getInstance().getUserToken();
        if (TextUtils.isEmpty(token)) {
            Log.e("NormeTecApplication", "[AP] token not exist");
            return false;
        }
        Log.e("NormeTecApplication", "[AP] token exist and report to server");
        int version = RemoteConfig.getFormattedConfigName();
        if (ConfigManager.getInstance().getConfigVersion() != version) {
            // The version is stored before the request, so a later call with the same version
            // returns false even if this report fails.
            ConfigManager.getInstance().saveConfigVersion(version);
            ApiManager.getInstance().reportUserConfigChange(version, new Callback<ReportUserConfigChangeBean>() {
                @Override
                public void onSuccess(ReportUserConfigChangeBean reportUserConfigChangeBean) {
                    // Reloads the server config only after the server has recorded the new
                    // version.
                    ConfigManager.getInstance().refreshConfig();
                }

                @Override
                public void onFailure(String msg) {
                }
            });
            return true;
        }
        return false;
    }

    @MainThread
    public final void handleConfigUpdate(Intent intent) {
        String[] updateTopics = intent.getStringArrayExtra("EXTRA_UPDATE_TOPICS");
        if (updateTopics == null || updateTopics.length == 0) {
            return;
        }
        List<String> topicList = Arrays.asList(updateTopics);
        // The push token is bound only when neither of the first two topics is present.
        if (topicList.contains("topic-7jamaa9ff")
                || topicList.contains("topic-7lhhmri7o")) {
            reportUserConfigIfChanged();
        } else if (topicList.contains("topic-7m6x8nr0b")) {
            ((NormeTecApplication) HSApplication.instance).bindPushToken();
        }

    }
}
