/*
 * Alert eligible only on first launch; show logs an analytics event tagged with the current
 * segment name, then opens the shared alert activity.
 */
package app.alerts.types;

import app.analytics.event.Analytics;
import app.info.AppVersionInfo;

public class FirstLaunchAlert extends BaseAlert {

    public FirstLaunchAlert() {
        super("FirstLaunchAlert");
    }

    @Override
    public boolean isEligible() {
        return AppVersionInfo.isFirstLaunch();
    }

    @Override
    public void show() {
        Analytics.trackEvent("HSFirstLaunchAlert_Showed", "AlertSegmentName", Segments.getCurrentSegment().getName());
        super.show();
    }
}
