/*
 * Describes a level by an enabled flag, an integer maximum, and a double minimum and amount.
 */
package app.pig;

public interface LevelConfig {
    boolean isEnabled();

    int getMaxValue();

    double getMinValue();

    double getAmount();
}
