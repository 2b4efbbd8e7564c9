/*
 * Forwards the app's session steps to the autopilot provider as named provider calls, each with an
 * optional Bundle of extras. enterForeground records a timestamp that enterBackground later
 * measures against, so the two are meant to run in that order.
 */
package app.session2;

import android.app.Application;
import android.os.Bundle;

import app.info.ContentProviderUtils;

import net.vallara.autopilot.core.AutopilotProvider;

/**
 * Passes the session steps of the app process to the autopilot engine behind AutopilotProvider.
 */
public class ProviderSessionController implements SessionController {
    private final Application application;
    /**
     * Set by enterForeground and read by enterBackground, and never reset, so each background
     * report measures from the latest foreground step.
     */
    private long foregroundTime;

    public ProviderSessionController(Application application) {
        this.application = application;
    }

    @Override
    public void startSession() {
        call("CALL_MANUAL_SESSION_START", null);
    }

    @Override
    public void enterForeground() {
        foregroundTime = System.currentTimeMillis();
    }

    /**
     * Reports how long the app was in the foreground.
     */
    @Override
    public void enterBackground() {
        Bundle params = new Bundle();
        // Example: foreground at 1,000 ms and background at 61,000 ms reports 60,000.
        params.putLong("EXTRA_KEY_SESSION_DURATION_IN_MILLIS", System.currentTimeMillis() - foregroundTime);
        call("CALL_SET_SESSION_DURATION", params);
    }

    @Override
    public void endSession(long millis) {
        // Unlike enterBackground, the duration here is the caller's value, passed on unchanged.
        Bundle params = new Bundle();
        params.putLong("EXTRA_KEY_SESSION_DURATION_IN_MILLIS", millis);
        call("CALL_SET_SESSION_DURATION_END", params);
    }

    private void call(String method, Bundle params) {
        // Each step goes through here, with the provider URI built from the application;
        // startSession passes null extras.
        ContentProviderUtils.callAsync(application, AutopilotProvider.getProviderUri(application), method, null, params);
    }
}
