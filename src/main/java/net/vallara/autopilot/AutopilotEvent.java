package net.vallara.autopilot;

/**
 * 上报给 Autopilot 的事件类别
 */
public class AutopilotEvent {
    public enum AdType {
        NativeAds,
        RewardedVideoAds
    }
}
