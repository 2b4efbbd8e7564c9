/*
 * Declares what a pig card view supports: setting grade, value and reward details, resetting,
 * animating, showing and relayout.
 */
package app.pig.view;

public interface PigDisplay {
    void setGrade(int grade);

    void setGradeAndValue(int grade, double value);

    void setAll(int grade, int iconRes, int rewardType, double value, int rewardKind, double rewardValue);

    void reset();

    void startAnimation();

    void stopAnimation();

    void show();

    int getGrade();

    void showPig(int grade, double value);

    void updateLayout();
}
