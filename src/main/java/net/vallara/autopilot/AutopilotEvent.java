package net.vallara.autopilot;

/**
 * Event categories reported to Autopilot.
 */
public class AutopilotEvent {
    /**
     * The ad kinds an Autopilot event can name.
     */
    public enum AdType {
        NativeAds,
        RewardedVideoAds
    }
}
