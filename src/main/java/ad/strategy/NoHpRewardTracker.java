/*
 * Counts reward-ad requests made on the calendar day of the app's first open, in the device's
 * default time zone, skipping the add_power source. The count is kept in default preferences and
 * mirrored to Autopilot preferences.
 */
package ad.strategy;

import app.pet.config.DayUtil;
import app.util.AppPreferences;

import autopilot.Autopilot;
import autopilot.Preferences;

import com.cyvovia.normetec.NormeTecApplication;

import java.util.TimeZone;

public class NoHpRewardTracker {
    public static void recordNoHpReward(String source) {
        if (!source.equals("add_power")) {
            long currentTime = System.currentTimeMillis();
            boolean isSameDayAsFirst = DayUtil.isSameDay(
                    NormeTecApplication.firstOpenTime,
                    currentTime,
                    TimeZone.getDefault()
            );
            
            if (isSameDayAsFirst) {
                String rewardNohpKey = "reward_nohp_count";
                int count = AppPreferences.createDefault().getInt("pref_reward_nohp_count", 0);
                count++;

                // 提交 NoHpReward 信息给 AutoPilot
                try {
                    // The local count is saved after this block, so it advances even when the
                    // Autopilot write throws. Reaching exactly 2 also writes a boolean flag; later
                    // counts skip that write.
                    Preferences.Editor editor = Autopilot.getInstance().createPreferences().edit();
                    editor.putDouble(rewardNohpKey, count);
                    editor.apply();

                    // 达到 2 次时额外写入标记
                    if (count == 2) {
                        Preferences.Editor editor2 = Autopilot.getInstance().createPreferences().edit();
                        editor2.putBoolean("", true);
                        editor2.apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AppPreferences.createDefault().putInt("pref_reward_nohp_count", count);
            }
        }
    }
}
