/*
 * Covers the task center. The first test starts the game screen, reports progress on daily task
 * 103 through ApiManager and opens the task page from NativeAPI. It then collects that task's
 * reward and checks the reward dialog and the app-wide coin total against the server's user
 * profile. The second test feeds TaskStatusCache two status lists to show that an action missing
 * from the unfinished list counts as done.
 */
package com.cyvovia.normetec.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import app.game.api.ApiManager;
import app.pet.config.TaskStatusCache;
import app.task.TaskData;
import app.task.TaskItemView;

import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.Screens;
import com.cyvovia.normetec.common.http.api.bean.PigStatusBean.DataBean.UnfinishTaskListBean;
import com.cyvovia.normetec.common.http.api.bean.UserProfileBean;
import com.cyvovia.normetec.common.reward.RewardDialogFragment;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yqs.cn.jsb.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskCenterTest {

    @Test
    public void theTaskPageChecksInAndCollectsAFinishedTask() throws Exception {
        UnitySupportPlayerActivity game = Screens.startGame();
        // the game reports one share: daily task 103 needs one
        Screens.call(cb -> ApiManager.getInstance().submitTaskProcess(103, cb));

        NativeAPI.startTaskPage(0);
        // The task page is hosted by TaskActivity, and its content is the fragment found by the
        // tag "TaskDialogFragment".
        TaskActivity host = Screens.open(game, TaskActivity.class);
        TaskDialogFragment dialog = (TaskDialogFragment) host.getSupportFragmentManager().findFragmentByTag("TaskDialogFragment");
        // The rows are bound asynchronously, so the test waits for all three before reading them.
        Screens.waitUntil(() -> dialog.dailyTaskRecycler.getChildCount() == 3);

        // today is the first day of the check-in strip
        assertEquals(host.getString(R.string.task_daily_checked), ((TextView) dialog.checkInDayViews[0].findViewById(R.id.tv_checkin_day)).getText().toString());

        TaskItemView row = null;
        // Keeps the last row whose task id is 103, or null when none matches.
        for (int i = 0; i < 3; i++) {
            TaskItemView view = (TaskItemView) dialog.dailyTaskRecycler.getChildAt(i);
            if (((TaskData) view.item.getItem()).taskId == 103) {
                row = view;
            }
        }
        assertNotNull(row);
        // The collect control is visible because the reported share has already met the task's
        // target.
        assertEquals(View.VISIBLE, row.collectView.getVisibility());
        row.collectView.performClick();
        TaskData task = (TaskData) row.item.getItem();
        // Collecting completes asynchronously; the test waits for status 3 before checking the row
        // and the reward.
        Screens.waitUntil(() -> task.status == 3);

        assertEquals(View.VISIBLE, row.collectedView.getVisibility());
        RewardDialogFragment reward = (RewardDialogFragment) host.getSupportFragmentManager().findFragmentByTag("RewardDialogFragment");
        // The reward dialog must show 50 coins for this task.
        assertEquals("50", ((TextView) reward.getView().findViewById(R.id.content_value)).getText().toString());
        UserProfileBean profile = Screens.call(cb -> ApiManager.getInstance().getUserProfile(cb));
        // The app-wide coin total must match the total that the server's profile now reports.
        assertEquals(profile.getData().getTotal_coin_value(), NormeTecApplication.totalCoinValue);
    }

    @Test
    public void aStatusWithNoUnfinishedTaskLeavesNoTaskToReport() {
        // the status after the last daily task was done lists none
        TaskStatusCache cache = TaskStatusCache.getInstance();
        // One unfinished task with action 14 means that action is not yet done.
        cache.updateTasks(new Gson().fromJson("[{\"action\":14,\"task_id\":101}]", new TypeToken<List<UnfinishTaskListBean>>() {}.getType()));
        assertFalse(cache.isTaskDone(14));
        // An empty list leaves no unfinished task, so action 14 now counts as done.
        cache.updateTasks(new ArrayList<>());
        assertTrue(cache.isTaskDone(14));
    }
}
