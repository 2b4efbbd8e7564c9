/*
 * Plain holder that getPigInfo fills with one grade's name, icon, prices and generation speed.
 */
package app.normetec.config;

import android.support.annotation.DrawableRes;

public class PigLevelInfo {
    public String name;
    /**
     * A drawable resource id, one of those chosen by getPigIconRes.
     */
    @DrawableRes
    public int iconRes;
    public int level;
    /**
     * After getPigInfo this holds the levelPrices entry for the grade, or the initial price when
     * there is none, rather than the list's coin price.
     */
    public double coinPrice;
    public double initPrice;
    public double generateSpeed;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIncreaseRatio(double ratio) {

    }

    public void setInitPrice(double initPrice) {
        this.initPrice = initPrice;
    }

    public void setRecyclePrice(double price) {

    }

    public void setGenerateSpeed(double speed) {
        this.generateSpeed = speed;
    }

    public void setSpawnCount(int count) {

    }

    public void setRewardCoinValue(int rewardValue) {

    }

    public double getInitPrice() {
        return initPrice;
    }

    public double getGenerateSpeed() {
        return generateSpeed;
    }

    public double getCoinPrice() {
        return coinPrice;
    }

    public void setCoinPrice(double coinPrice) {
        this.coinPrice = coinPrice;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
    }
}
