/*
 * Keeps an in-memory map from action to task id for unfinished tasks, replaced as a whole by
 * updateTasks. reportTaskProgress looks an action up, submits progress for its task id through
 * ApiManager, and drops the action once the server reports a status other than 1, so later calls
 * for it do nothing. One shared instance is reached through the holder class.
 */
package app.pet.config;

import android.util.SparseIntArray;

import app.game.api.ApiManager;
import app.net.callable.Callback;
import app.util.AppPreferences;

import com.cyvovia.normetec.common.http.api.bean.PigStatusBean;
import com.cyvovia.normetec.common.http.api.bean.TaskProcessBean;

import java.util.List;

/**
 * 任务状态缓存
 */
public class TaskStatusCache {

    public SparseIntArray taskIds = new SparseIntArray();

    public TaskStatusCache() {
        AppPreferences.createDefault();
    }

    public static TaskStatusCache getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 该任务是否已完成的状态
     */
    public boolean isTaskDone(int taskId) {
        // 缓存中没有该 action 时视为已完成
        return taskIds.get(taskId) == 0;
    }

    /**
     * 按 action 缓存未完成任务的 task_id
     */
    public void updateTasks(List<PigStatusBean.DataBean.UnfinishTaskListBean> unfinishTaskList) {
        // A null list leaves the cache as it was; an empty list clears it.
        if (unfinishTaskList != null) {
            if (taskIds == null) {
                taskIds = new SparseIntArray();
            } else {
                taskIds.clear();
            }
            for (PigStatusBean.DataBean.UnfinishTaskListBean bean: unfinishTaskList) {
                // append falls back to put when a key is not above the last key, so a repeated
                // action keeps its later task_id.
                taskIds.append(bean.getAction(), bean.getTask_id());
            }
        }
    }

    public int getTaskId(int taskId) {
        // The argument is used as an action key; an unknown action gives 0.
        return taskIds.get(taskId);
    }

    public void reportTaskProgress(int action) {
        if (!isTaskDone(action)) {
            ApiManager.getInstance().submitTaskProcess(getTaskId(action), new Callback<TaskProcessBean>() {
                @Override
                public void onSuccess(TaskProcessBean bean) {
                    // Only a code of 0 with a status other than 1 removes the action; status 1
                    // keeps it for further reports, and any other code goes to onFailure, which
                    // does nothing.
                    if (bean.getCode() == 0) {
                        if (bean.getData().getStatus() != 1) {
                            removeTask(action);
                        }
                    } else {
                        onFailure(bean.getMessage());
                    }
                }

                @Override
                public void onFailure(String msg) {

                }
            });
        }
    }

    public void removeTask(int action) {
        if (taskIds == null) {
            return;
        }
        // Keys are unique, so the loop stops after the first hit; an action not in the map is a
        // no-op.
        for (int i = 0; i < taskIds.size(); i++) {
            if (taskIds.keyAt(i) == action) {
                // 不让这种类型的任务再进行 taskProcess 上报。
                taskIds.removeAt(i);
                break;
            }
        }
    }

    public static class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized, and class initialization makes sure
         * only one instance is built.
         */
        public static final TaskStatusCache INSTANCE = new TaskStatusCache();

        public static TaskStatusCache getInstance() {
            return INSTANCE;
        }
    }
}
