/*
 * Holds one pig's grade, value, icon and reward fields, filling the icon and default value from
 * GameConfigReader level info. The two setup methods set reward type 2 with kind 1 or 2 and use
 * the grade configured for coin or pig-value rewards. upgrade raises the grade by one, clamped at
 * the maximum level, and resets the value to that level's generate speed.
 */
package app.pig.view;

import android.support.annotation.DrawableRes;

import app.normetec.config.GameConfigReader;
import app.normetec.config.PigLevelInfo;

public class PigState {

    public int grade;
    public double value;
    public @DrawableRes
    int iconRes;
    public int rewardKind = 0;
    public int rewardType = 0;

    public int getIconRes() {
        return iconRes;
    }

    public void setupFirstReward(double value) {

        rewardType = 2;
        rewardKind = 1;
        int gradeId = GameConfigReader.getInstance().getCoinGradeId();
        setGrade(gradeId, value);
    }

    public final void setGrade(int grade, double value) {
        this.grade = grade;

        PigLevelInfo info = GameConfigReader.getInstance().getPigInfo(grade);
        iconRes = info.getIconRes();
        // Only a positive value is kept; zero or a negative value falls back to the level's
        // generate speed, so setGrade(3, 0) takes level 3's speed.
        if(value>0){
            this.value = value;
        }else{
            this.value = info.getGenerateSpeed();
        }
    }

    public int getGrade() {
        return grade;
    }

    public void setupSecondReward(double value) {
        rewardType = 2;
        rewardKind = 2;
        int gradeId = GameConfigReader.getInstance().getPigValueGradeId();
        setGrade(gradeId,value);
    }

    public int getRewardKind() {
        return rewardKind;
    }

    public int getRewardType() {
        return rewardType;
    }

    public double getValue() {
        return value;
    }

    public void upgrade() {
        grade = grade + 1;
        if (grade > GameConfigReader.getInstance().getMaxLevel()) {
            grade = GameConfigReader.getInstance().getMaxLevel();
        }
        PigLevelInfo info = GameConfigReader.getInstance().getPigInfo(grade);
        iconRes = info.getIconRes();
        this.value = info.getGenerateSpeed();
    }
}
