/*
 * Forwards a named event and its values to the Analytics logger when isEnabled allows it, and
 * isEnabled always returns true.
 */
package app.analytics2;

import app.analytics.event.Analytics;

import java.util.Map;

public class EventTracker {
    public static void trackEvent(String eventName, Map<String, Object> eventValues) {
        if (!EventTracker.isEnabled()) {
            return;
        }
        Analytics.logAppsFlyerEvent(eventName, eventValues);
    }

    public static boolean isEnabled() {
        return true;

    }
}
