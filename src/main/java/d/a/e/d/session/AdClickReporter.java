/*
 * Passes an ad click to AdClickSender while holding the class lock; the volatile enabled flag is
 * only read through isEnabled, and report does not check it.
 */
package d.a.e.d.session;

import java.util.HashMap;

/**
 * 广告点击报告程序
 */
public class AdClickReporter {
    public static volatile boolean enabled;

    /**
     * 报告
     * @param eventInfo
     * @param adMeta
     * @param clickTime
     */
    public static synchronized void report(HashMap<String, String> eventInfo, String adMeta, long clickTime) {
        AdClickSender.sendAdClick(eventInfo, adMeta, clickTime);
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
