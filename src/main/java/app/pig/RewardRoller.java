/*
 * Rolls random rewards for treasure boxes and random props, taking probabilities and ranges from
 * GameConfigReader. Each roll returns a Pair of award type, 1 for coins and 2 for pig value, and
 * the amount. Counters and timestamps persist in the prop.file preferences. Both paths take the
 * pig value from the level info for grade minus four, floored at level one, and rollRandomProp
 * also caps each reward kind per day.
 */
package app.pig;

import android.util.Pair;

import app.normetec.config.GameConfigReader;
import app.normetec.config.PigLevelInfo;
import app.util.AppPreferences;
import app.pet.config.DayUtil;

import java.util.Random;

public class RewardRoller {
    public static AppPreferences prefs = AppPreferences.getInstance("prop.file");


    public static Pair<Integer, Double> rollTreasureBox(int grade) {
        // Because the seed is the current time, two rolls in the same millisecond draw identical
        // sequences.
        Random random = new Random(System.currentTimeMillis());

        boolean isCoinAward;

        double value;
        isCoinAward = (random.nextFloat() <= GameConfigReader.getInstance().getBoxCoinProbability());

        if (isCoinAward) {
            // nextInt(max - min) yields 0 to max - min - 1, so with min 10 and max 20 the coins
            // fall in 10..19; max must exceed min or nextInt throws.
            value = GameConfigReader.getInstance().getBoxMinCoin() + random.nextInt(GameConfigReader.getInstance().getBoxMaxCoin() - GameConfigReader.getInstance().getBoxMinCoin());
        } else {
            // 丫的，这里要查表了
            PigLevelInfo pigLevelInfo;
            // Grades up to 4 use level 1; above that the level is grade minus 4, so grade 7 reads
            // level 3.
            if(grade<=4){
                pigLevelInfo = GameConfigReader.getInstance().getPigInfo(1);
            }else{
                pigLevelInfo = GameConfigReader.getInstance().getPigInfo(grade-4);
            }
            double initValue = pigLevelInfo.getInitPrice();
            value = initValue;
        }
        prefs.putInt2("floated_treasure_box_open_times_today", prefs.getInt("floated_treasure_box_open_times_today", 0) + 1);
        prefs.putLong2("floated_treasure_box_last_open_time", System.currentTimeMillis());
        int awardType = isCoinAward ? 1 : 2;
        return new Pair<>(awardType, value);
    }

    public static Pair<Integer, Double> rollRandomProp(int rollTimes, int grade) {
        if (rollTimes >= GameConfigReader.getInstance().getPropNumOfSameTime()) {
            return null;
        }

        long lastGetPropMillis = prefs.getLong("random_prop_last_obtain_prop_millis", 0L);//上一次r获取丹的时候、
        if(!DayUtil.isSameDay(System.currentTimeMillis(),lastGetPropMillis)){//不是同一天
            prefs.putInt2("random_prop_obtain_coin_times_today",0);//金币丹
            prefs.putInt2("random_pig_value_obtain_pig_value_times_today",0);
        }
        // Each kind gets half the daily limit by integer division, so a limit of 5 allows 2 coin
        // rewards and 2 pig-value rewards.
        int coinItemCountRemained = GameConfigReader.getInstance().getPropDailyTimes()/2 - prefs.getInt("random_prop_obtain_coin_times_today", 0);
        int pigValueItemCountRemained = GameConfigReader.getInstance().getPropDailyTimes()/2 - prefs.getInt("random_pig_value_obtain_pig_value_times_today", 0);

        if (coinItemCountRemained + pigValueItemCountRemained <= 0) {
            return null;
        }

        Random random = new Random(System.currentTimeMillis());
        double value;
        boolean isCoinAward;
        // When the draw is below the coin probability, a coin is chosen only if coin quota
        // remains; otherwise a coin is chosen only when the pig-value quota is used up. So with 1
        // coin left and 0 pig value left, any draw yields coins.
        isCoinAward = ((random.nextFloat() < GameConfigReader.getInstance().getPropCoinProbability()) ? coinItemCountRemained > 0 : pigValueItemCountRemained <= 0);

        if (isCoinAward) {
            value = GameConfigReader.getInstance().getPropMinCoin() + random.nextInt(GameConfigReader.getInstance().getPropMaxCoin() - GameConfigReader.getInstance().getPropMinCoin());
            prefs.putInt2("random_prop_obtain_coin_times_today", prefs.getInt("random_prop_obtain_coin_times_today",0)+1);
        } else {
            PigLevelInfo pigLevelInfo;
            if(grade<=4){
                pigLevelInfo = GameConfigReader.getInstance().getPigInfo(1);
            }else{
                pigLevelInfo = GameConfigReader.getInstance().getPigInfo(grade-4);
            }
            value = pigLevelInfo.getInitPrice();

            prefs.putInt2("random_pig_value_obtain_pig_value_times_today", prefs.getInt("random_pig_value_obtain_pig_value_times_today", 0)+1);
        }
        // This timestamp drives the new-day counter reset on the next call.
        prefs.putLong2("random_prop_last_obtain_prop_millis", System.currentTimeMillis());
        int awardType = isCoinAward ? 1 : 2;
        return new Pair<>(awardType, value);
    }

}
