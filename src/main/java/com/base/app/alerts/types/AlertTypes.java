package com.base.app.alerts.types;

import app.alerts.types.BaseAlert;
import app.alerts.types.FirstLaunchAlert;
import app.remoteconfig.RemoteConfigAccess;

import java.util.HashMap;
import java.util.Map;

/**
 * The built-in alerts by name, each with its config from remote config "libCommons/Alerts/<name>".
 */
public class AlertTypes {

    public static final Map<String, BaseAlert> alerts = new HashMap<>();

    public static void init() {
        register(new FirstLaunchAlert());
    }

    public static void register(BaseAlert alert) {
        // Config is fetched once, at registration, from libCommons/Alerts/<name>.
        alert.setConfig(RemoteConfigAccess.getMap("libCommons", "Alerts", alert.name));
        // Registering another alert under the same name replaces the earlier one.
        alerts.put(alert.name, alert);
    }
}
