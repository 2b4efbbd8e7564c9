/*
 * Describes one request to refresh the remote config. It holds a numeric reason code, decides
 * whether that request may run now, and carries a snapshot of the stored refresh flags and
 * versions to RemoteConfig. submitRefreshRequest runs the check and takes the snapshot on a
 * TaskExecutor thread, then passes this object to RemoteConfig.refreshRemoteConfig.
 * clearPendingFlag later clears a stored flag only if its version still matches the snapshot.
 * Reason 1001 may run outside a session, and reasons 1003 and 1004 are throttled by intervals from
 * RemoteConfig.
 */
package app.autopilot.config;

import android.annotation.SuppressLint;
import android.content.Context;

import app.topic.resource.AndroidUtils;
import app.topic.resource.AutopilotPrefs;
import app.etl.params.Logger;

public class RefreshConfigRequest {

    /**
     * Holds the application context of whatever context is passed in, so the request does not keep
     * an Activity alive.
     */
    public Context appContext;
    public final int requestReason;

    public final boolean isAllowRequestOutOfSession;

    /**
     * Within this class these four snapshot fields are written only by submitRefreshRequest on the
     * executor thread. They keep their defaults until it runs.
     */
    public boolean hasUserRefreshRequest;
    public int userRequestVersion;
    public boolean hasServerRefreshRequest;
    public int serverRequestVersion;

    @SuppressLint("SwitchIntDef")
    public RefreshConfigRequest(Context appContext, int reason) {
        this.appContext = appContext.getApplicationContext();
        this.requestReason = reason;
        this.isAllowRequestOutOfSession = reason == 1001;
        switch (reason) {
            // For reason 1003, both the user and server pending flags are set in prefs at
            // construction, before any check runs.
            case 1003:
                this.resetRequestFlags();
                break;

            default:
                break;

        }
    }

    public static RefreshConfigRequest create(Context appContext, int reason) {
        return new RefreshConfigRequest(appContext, reason);
    }

    public static boolean canRequest(RefreshConfigRequest request) {
        return request.checkRequestAllowed();
    }

    /**
     * Refused outside a session unless out-of-session requests are allowed. Reasons 1003 and 1004
     * are also refused until their interval, given in seconds, has passed since their last trigger
     * time. For example, with a 600 s interval and a trigger 300 s ago, 300000 < 600000 ms, so the
     * request is refused and the trigger time is left as it is. A passing check stores now as the
     * new trigger time, restarting that window.
     */
    public final boolean checkRequestAllowed() {
        if (isAllowRequestOutOfSession || AppEvents.getInstance().isInSession()) {
            switch (this.requestReason) {
                case 1003:
                    long customAudienceChangedTriggerTime = AutopilotPrefs.getCustomAudienceChangedTriggerTime(appContext);
                    long customAudienceInterval = RemoteConfig.getInstance().getCustomAudienceTriggerInterval();
                    if ((System.currentTimeMillis() - customAudienceChangedTriggerTime) < customAudienceInterval * 1000) {
                        return false;
                    }
                    AutopilotPrefs.setCustomAudienceChangedTriggerTime(appContext);
                    break;

                case 1004:
                    long connectivityChangedTriggerTime = AutopilotPrefs.getConnectivityChangedTriggerTime(appContext);
                    long connectivityInterval = RemoteConfig.getInstance().getConnectivityTriggerInterval();
                    if ((System.currentTimeMillis() - connectivityChangedTriggerTime) < connectivityInterval * 1000) {
                        return false;
                    }
                    AutopilotPrefs.setConnectivityChangedTriggerTime(appContext);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * The last argument selects the kind: false for the user flag and true for the server flag, so
     * both are set.
     */
    public final void resetRequestFlags() {
        AutopilotPrefs.setUserRequestRefreshConfig(appContext, true, false);
        AutopilotPrefs.setUserRequestRefreshConfig(appContext, true, true);
    }

    /**
     * Reads only the snapshot, not prefs, so it returns false until submitRefreshRequest has
     * filled it.
     */
    public boolean hasRefreshRequest(boolean isRemote) {
        return (isRemote && hasServerRefreshRequest) || (!isRemote && hasUserRefreshRequest);
    }

    /**
     * Does nothing if the snapshot had no pending flag of that kind. The stored flag is cleared
     * only when the stored version still equals the one captured at submit. If the version has
     * changed since, the flag stays set.
     */
    public void clearPendingFlag(boolean isRemote) {
        boolean hasFlag = isRemote ? hasServerRefreshRequest : hasUserRefreshRequest;
        int version = isRemote ? serverRequestVersion : userRequestVersion;
        if (!hasFlag) {
            return;
        } else if (version == AutopilotPrefs.getRefreshConfigVersion(appContext, isRemote)) {
            AutopilotPrefs.setUserRequestRefreshConfig(appContext, false, isRemote);
        }

    }

    public void submitRefreshRequest() {
        TaskExecutor.postConcurrent(new Runnable() {
            @Override
            public void run() {
                // If the check fails, no snapshot is taken and RemoteConfig is not called.
                if (!canRequest(RefreshConfigRequest.this)) {
                    return;
                }
                userRequestVersion = AutopilotPrefs.getRefreshConfigVersion(appContext, false);
                serverRequestVersion = AutopilotPrefs.getRefreshConfigVersion(appContext, true);
                hasUserRefreshRequest = AutopilotPrefs.getUserRequestRefreshConfig(appContext, false);
                hasServerRefreshRequest = AutopilotPrefs.getUserRequestRefreshConfig(appContext, true);
                if (AndroidUtils.isDebuggable(appContext)) {
                    Logger.debug("Autopilot-Fetch-Request",
                            "RefreshConfigRequest: submit request isAllowRequestOutOfSession = "
                                    + isAllowRequestOutOfSession
                                    + "\n requestReason = " + requestReason
                                    + "\n userRequestVersion = " + userRequestVersion
                                    + "\n hasUserRefreshConfigRequest = " + hasUserRefreshRequest + "\n");
                }
                RemoteConfig.getInstance().refreshRemoteConfig(RefreshConfigRequest.this);
            }
        });
    }

}
