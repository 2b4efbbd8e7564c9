/*
 * Mutable model of one task row, read by TaskItemView; the three collect hooks are empty here and
 * are called by its collect click flow at start, success and failure.
 */
package app.task;

import android.support.v4.app.FragmentActivity;

import com.cyvovia.normetec.common.http.api.bean.TaskRewardBean;

public class TaskData {
    public FragmentActivity activity;
    public int type;
    public int taskId;
    public String title;
    public int status;  // 1 - not completed, 3 - collected, otherwise collectable
    public int goal;
    public int progress;
    public int rewardType; // 1 - coin, otherwise pig value
    public double rewardValue;
    public boolean collectable;

    public void onCollectStarted(TaskData item) {
    }

    public void onCollectSucceeded(TaskRewardBean.DataBean bean) {
    }

    public void onCollectFailed(TaskData item) {
    }
}
