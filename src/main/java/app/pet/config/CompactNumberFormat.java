/*
 * Formats numbers compactly by dividing by ten thousand or one hundred million and appending the
 * matching unit. formatCount first scales a coin count by a configured rate.
 */
package app.pet.config;

import app.normetec.config.GameConfigReader;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 数字的简短写法：一万以下原样，一万起用“万”，一亿起用“亿”，最多两位小数
 */
public class CompactNumberFormat {

    public static String format(double value) {
        double abs = Math.abs(value);
        // Compares the absolute value so negatives take the same unit: -25000 gives "-2.5万".
        if (abs >= 100000000d) {
            return decimal(value / 100000000d) + "亿";
        } else if (abs >= 10000d) {
            return decimal(value / 10000d) + "万";
        }
        return decimal(value);
    }

    /**
     * 金币数折合成的金额（元），按提现时的兑换比例换算
     */
    public static String formatCount(int coins) {
        return format(coins * GameConfigReader.getInstance().getMinProbabilityDelta());
    }

    public static String decimal(double value) {
        // At most two decimals, half-up, with trailing zeros dropped: 12345 becomes 1.2345 and
        // then "1.23万"; 15000 gives "1.5万".
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(value);
    }
}
