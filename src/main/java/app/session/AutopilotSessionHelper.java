/*
 * Bridges manual session broadcasts to a content provider whose authority is the app package name
 * plus an Autopilot provider suffix. register installs the shared static receiver only when the
 * Autopilot metadata lookup succeeds, and only senders holding the framework permission reach it.
 * Each of the two session actions becomes a retrying provider call, and sendEnableBroadcast makes
 * the enable call directly.
 */
package app.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.tormerio.app.framework.HSApplication;

import app.info.AppVersionInfo;
import app.info.ContentProviderUtils;
import app.security.PermissionNames;

public class AutopilotSessionHelper {
    /**
     * Held statically so one instance serves the whole process. Actions other than the two session
     * actions fall through the switch with no call.
     */
    public static BroadcastReceiver manualSessionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Uri uri = getProviderUri();

            if(intent.getAction() == null) {
                return;
            }

            switch (intent.getAction()) {
                case "hs.app.session.SESSION_START":
                    ContentProviderUtils.callWithRetry(context, uri, "CALL_MANUAL_SESSION_START", null, null);
                    break;
                case "hs.app.session.SESSION_END":
                    ContentProviderUtils.callWithRetry(context, uri, "CALL_MANUAL_SESSION_END", null, null);
                    break;
            }
        }
    };

    public static Uri getProviderUri() {
        Uri uri = buildProviderUri();
        return uri;
    }

    public static void register(Context context) {
        if (!isSupported(context)) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("hs.app.session.SESSION_START");
        intentFilter.addAction("hs.app.session.SESSION_END");

        // Passing this permission means a broadcast is delivered here only if its sender holds it.
        final String permissionName = PermissionNames.getFrameworkPermission(context);
        context.registerReceiver(manualSessionReceiver, intentFilter, permissionName, null);
    }

    public static void sendEnableBroadcast() {
        // Takes the application context itself, so it needs no caller context.
        Context context = HSApplication.getAppContext().getApplicationContext();
        Uri uri = buildProviderUri();
        ContentProviderUtils.callWithRetry(context, uri, "CALL_MANUAL_SESSION_ENABLE", null, null);
    }

    // Autopilot SDK 不在时调用会抛出Error
    public static boolean isSupported(Context context) {
        try {
            AppVersionInfo.getMetaDataValue(context);
        } catch(Error error) {
            return false;
        }

        return true;
    }

    public static Uri buildProviderUri() {
        // For package com.example the authority is com.example followed by the provider suffix, so
        // each app targets its own provider.
        String uriString = "content://".concat(HSApplication.getAppContext().getPackageName()).concat(".net.vallara.autopilot.AutopilotProvider");

        Uri uri = Uri.parse(uriString);
        return uri;
    }
}
