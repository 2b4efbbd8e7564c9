/*
 * Member-less marker interface, implemented by AnalyticsModule.
 */
package app.analytics.event;

public interface EventTarget {
}
