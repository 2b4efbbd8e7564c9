/*
 * Static shortcuts that each build a fresh tracker from the Autopilot singleton, to flush events
 * or log an ad click named by the ad type followed by _Clicked.
 */
package autopilot;

import net.vallara.autopilot.AutopilotEvent;

@Deprecated
public class LegacyAutopilot {

    /**
     * 提交所有的埋点事件。
     */
    @Deprecated
    public static void flushEvents() {
        Autopilot.getInstance().createTracker().flush();
    }

    /**
     * 记录广告点击。
     */
    @Deprecated
    public static void onAdClick(AutopilotEvent.AdType adType, String vendor) {
        Autopilot.getInstance().createTracker().logEvent(adType + "_Clicked");
    }
}
