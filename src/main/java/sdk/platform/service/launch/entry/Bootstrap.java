package sdk.platform.service.launch.entry;

import android.content.Context;

import app.analytics.event.Analytics;

import core.framework.commons.model.InstallSource;

/**
 * Launch entry of the install-attribution report.
 */
public class Bootstrap {

    /**
     * Reports this launch together with the install source.
     */
    public static void start(Context context) {
        Analytics.trackEvent("attribution_launch", "install_source", InstallSource.getInstallSource(context));
    }
}
