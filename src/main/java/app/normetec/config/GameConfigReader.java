/*
 * Answers game-rule questions about box and prop coin rewards and per-grade pig data. The config
 * it reads is a ConfigBean that ConfigBeanCallback stores after ConfigManager accepts a server
 * answer. It also returns fixed values and icon lookups that need no config. The rule getters and
 * getPigInfo dereference config, so they throw until it has been set. getPigInfo joins a grade's
 * entry in the dog level list with its icon from getPigIconRes and a price from levelPrices. The
 * policy links come from LocalConfig.
 */
package app.normetec.config;

import android.support.annotation.DrawableRes;
import android.util.SparseArray;

import com.cyvovia.normetec.common.http.api.bean.ConfigBean;
import com.cyvovia.normetec.common.http.api.bean.ConfigBean.DataBean.DogLevelListBean;
import com.yqs.cn.jsb.R;

import java.util.List;

public class GameConfigReader {
    /**
     * Set from outside, as ConfigBeanCallback does; null until then.
     */
    public ConfigBean config;
    /**
     * Per-grade price overrides read by getPigInfo; a grade with no entry falls back to the
     * config's initial price.
     */
    public SparseArray<Double> levelPrices = new SparseArray<>();

    public static class GameConfigHolder {
        public final static GameConfigReader instance = new GameConfigReader();

        public static GameConfigReader get() {
            return instance;
        }
    }

    public GameConfigReader() {
    }

    public static GameConfigReader getInstance() {
        return GameConfigHolder.get();
    }

    /**
     * Grade id used for the coin prop item
     *
     * @return coin prop grade id
     */
    public int getCoinGradeId() {
        // Same value that getPigIconRes and getPigInfo treat as the coin prop.
        return -2;
    }

    /**
     * Grade id used for the pig value prop item
     *
     * @return pig value prop grade id
     */

    public int getPigValueGradeId() {
        // Same value that getPigIconRes and getPigInfo treat as the pig value prop.
        return -1;
    }

    public float getBoxCoinProbability() {
        return config.getData().getBox_rules().getCoin_probability();
    }
    public int getBoxMinCoin() {
        return config.getData().getBox_rules().getMin_coin();
    }

    public int getBoxMaxCoin() {
        return config.getData().getBox_rules().getMax_coin();
    }
    public float getPropCoinProbability() {
        return config.getData().getProp_rules().getCoin_probability();
    }

    public int getPropDailyTimes() {
        return config.getData().getProp_rules().getDaily_times();
    }

    public int getPropMinCoin() {
        return config.getData().getProp_rules().getMin_coin();
    }

    public int getPropMaxCoin() {
        return config.getData().getProp_rules().getMax_coin();
    }

    public int getPropNumOfSameTime() {
        return config.getData().getProp_rules().getNum_of_same_time();
    }

    public int getMaxLevel() {
        // Matches the highest grade that has an icon in getPigIconRes.
        return 50;
    }

    public int getDefaultCount() {
        return 10;
    }

    /**
     * @return  the minimum probability delta value
     */
    public float getMinProbabilityDelta() {
        return 0.0001f;
    }

    @DrawableRes
    public final int getPigIconRes(int pigGrade) {
        // Grades 1 to 50 map to the icon with the same number, and -2 and -1 map to the two prop
        // icons; anything else, such as 0 or 51, throws.
        switch (pigGrade) {
            case 50:
                return R.drawable.pig_50;
            case 49:
                return R.drawable.pig_49;
            case 48:
                return R.drawable.pig_48;
            case 47:
                return R.drawable.pig_47;
            case 46:
                return R.drawable.pig_46;
            case 45:
                return R.drawable.pig_45;
            case 44:
                return R.drawable.pig_44;
            case 43:
                return R.drawable.pig_43;
            case 42:
                return R.drawable.pig_42;
            case 41:
                return R.drawable.pig_41;
            case 40:
                return R.drawable.pig_40;
            case 39:
                return R.drawable.pig_39;
            case 38:
                return R.drawable.pig_38;
            case 37:
                return R.drawable.pig_37;
            case 36:
                return R.drawable.pig_36;
            case 35:
                return R.drawable.pig_35;
            case 34:
                return R.drawable.pig_34;
            case 33:
                return R.drawable.pig_33;
            case 32:
                return R.drawable.pig_32;
            case 31:
                return R.drawable.pig_31;
            case 30:
                return R.drawable.pig_30;
            case 29:
                return R.drawable.pig_29;
            case 28:
                return R.drawable.pig_28;
            case 27:
                return R.drawable.pig_27;
            case 26:
                return R.drawable.pig_26;
            case 25:
                return R.drawable.pig_25;
            case 24:
                return R.drawable.pig_24;
            case 23:
                return R.drawable.pig_23;
            case 22:
                return R.drawable.pig_22;
            case 21:
                return R.drawable.pig_21;
            case 20:
                return R.drawable.pig_20;
            case 19:
                return R.drawable.pig_19;
            case 18:
                return R.drawable.pig_18;
            case 17:
                return R.drawable.pig_17;
            case 16:
                return R.drawable.pig_16;
            case 15:
                return R.drawable.pig_15;
            case 14:
                return R.drawable.pig_14;
            case 13:
                return R.drawable.pig_13;
            case 12:
                return R.drawable.pig_12;
            case 11:
                return R.drawable.pig_11;
            case 10:
                return R.drawable.pig_10;
            case 9:
                return R.drawable.pig_9;
            case 8:
                return R.drawable.pig_8;
            case 7:
                return R.drawable.pig_7;
            case 6:
                return R.drawable.pig_6;
            case 5:
                return R.drawable.pig_5;
            case 4:
                return R.drawable.pig_4;
            case 3:
                return R.drawable.pig_3;
            case 2:
                return R.drawable.pig_2;
            case 1:
                return R.drawable.pig_1;
            case -2: {
                return R.drawable.prop_coin_icon;
            }
            case -1: {
                return R.drawable.prop_pig_value;
            }
            default: {
                throw new IllegalStateException("The grade of " + pigGrade + " is illegal!!!");
            }
        }
    }
    /**
     * Builds the level information for the given grade
     *
     * @param pigGrade the grade of the pig
     * @return the pig information object
     */
    public PigLevelInfo getPigInfo(int pigGrade) {
        PigLevelInfo levelInfo = new PigLevelInfo();
        levelInfo.setSpawnCount(pigGrade);
        // The two prop grades carry only an icon and are not looked up in the level list.
        if (pigGrade == -2 || pigGrade == -1) {
            levelInfo.setIconRes(getPigIconRes(pigGrade));
        } else {
            // Takes the first list entry whose level equals the grade; if none matches, the method
            // throws after the loop.
            List<DogLevelListBean> dog_list = config.getData().getDog_level_list();
            for (DogLevelListBean dog : dog_list) {
                if (dog.getLevel() == pigGrade) {
                    levelInfo.setName(dog.getName());
                    // Throws for a listed grade outside 1 to 50, because getPigIconRes has no icon
                    // for it.
                    levelInfo.setIconRes(getPigIconRes(pigGrade));
                    levelInfo.setCoinPrice(dog.getCoin_price());
                    levelInfo.setInitPrice(dog.getInit_dog_price());
                    levelInfo.setIncreaseRatio(dog.getIncrease_ratio());
                    levelInfo.setRecyclePrice(dog.getRecycle_price());
                    levelInfo.setGenerateSpeed(dog.getGenerate_speed());
                    levelInfo.setRewardCoinValue((int) dog.getReward_coin_value());
                    // The returned coin price is this grade's entry in levelPrices, or the initial
                    // price when there is none. With an initial price of 100.0 and no entry it is
                    // 100.0; with an entry of 250.0 it is 250.0.
                    Double price = levelPrices.get(pigGrade);
                    price = (price == null) ? dog.getInit_dog_price() : price;
                    levelInfo.setCoinPrice(price);
                    return levelInfo;
                }
            }
            throw new IllegalStateException("The grade of " + pigGrade + " is illegal!!!");
        }

        // Reached only for the two prop grades.
        return levelInfo;
    }
    /**
     * Looks up Application/Rules/UserCancel in the bundled local config, which LocalConfig loads
     * on first use; the two methods below do the same for their own keys.
     */
    public String getUserCancelUrl() {
        return LocalConfig.getString("Application", "Rules", "UserCancel");
    }

    public String getUserTermsUrl() {
        return LocalConfig.getString("Application", "Rules", "UserTermsUrl");
    }

    public String getPrivacyUrl() {
        return LocalConfig.getString("Application", "Rules", "PrivacyUrl");
    }
}
