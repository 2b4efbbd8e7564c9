/*
 * Holds the ad service endpoint URLs as public non-final statics, so any code can reassign them at
 * runtime.
 */
package app.ads.config;

public class ServerUrls {
    public static String waterfallUrl = "http://config.example/adsconfig/v1/waterfall";
    public static String strategyUrl = "http://api.example/adsconfig/v1/strategy";
    public static String sapiUrl = "http://api.example/sapi";
    public static String eventUrl = "http://log.example/adsevent/v1/event?";
}
