/*
 * Shows one task row and collects its reward. bindItem reads a TaskData to set the title, reward
 * and progress bar, and shows exactly one of three state views; only the collectable state gets a
 * CollectClickListener. That listener checks connectivity, notifies the task and requests the
 * reward by task type. Its CollectCallback then updates the model and the same row's views and
 * reports the outcome through the task's hooks.
 */
package app.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.DensityUtil;
import ads.config.NetworkUtils;
import app.game.api.ApiManager;
import app.net.callable.Callback;

import com.cyvovia.normetec.common.http.api.bean.TaskRewardBean;
import com.cyvovia.normetec.common.list.BaseItemView;
import com.cyvovia.normetec.farm.NetworkErrorDialogFragment;
import com.yqs.cn.jsb.R;

public class TaskItemView extends BaseItemView {
    public TextView nameView;
    public TextView rewardView;
    public ImageView iconView;
    public TextView progressView;

    public View progressFullView;
    public View progressForeView;
    public View uncollectedView;
    public View collectView;
    public View collectedView;

    public TaskItemView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.task_item_view, this);

        nameView = findViewById(R.id.tv_name);
        rewardView = findViewById(R.id.tv_rewards_value);
        iconView = findViewById(R.id.iv_icon);
        progressView = findViewById(R.id.tv_progress);
        progressFullView = findViewById(R.id.task_progress_full_view);
        progressForeView = findViewById(R.id.task_progress_fore_view);
        findViewById(R.id.task_progress_back_view);
        uncollectedView = findViewById(R.id.iv_uncollected);
        collectView = findViewById(R.id.iv_collect);
        collectedView = findViewById(R.id.tv_collected);

    }

    @Override
    public void bindItem() {
        if (item == null || item.getItem() == null || !(item.getItem() instanceof TaskData)) {
            return;
        }

        TaskData taskItem = (TaskData) item.getItem();
        nameView.setText(taskItem.title);
        progressView.setText(taskItem.progress + "/" + taskItem.goal);
        // All three state views are hidden first because the view is reused across rows; the
        // status branch then shows one.
        uncollectedView.setVisibility(View.GONE);
        collectView.setVisibility(View.GONE);
        collectedView.setVisibility(View.GONE);

        if (taskItem.rewardType == 1) {
            iconView.setBackgroundResource(R.drawable.task_ic_coin_small);
            // The reward is cast to int, so 2.9 displays as +2.
            rewardView.setText("+" + (int) taskItem.rewardValue + getContext().getString(R.string.coin));
            rewardView.setTextColor(0xFFFC6A12);
        } else {
            iconView.setBackgroundResource(R.drawable.store_pig_list_item_diamond_blue);
            rewardView.setText("+" + (int) taskItem.rewardValue + getContext().getString(R.string.pig_value));
            rewardView.setTextColor(0xFF0C7EFF);
        }

        // Only 1 and 3 are fixed states; every other value, such as 0 or 2, counts as collectable.
        if (taskItem.status == 1) {   // not complete
            uncollectedView.setVisibility(View.VISIBLE);
        } else if (taskItem.status != 3) {    // complete but not collected
            collectView.setVisibility(View.VISIBLE);
            collectView.setOnClickListener(new CollectClickListener(this, taskItem));
        } else {    // collected
            collectedView.setVisibility(View.VISIBLE);
        }

        // When goal and progress are both 0 this branch is taken, so no division happens.
        if (taskItem.goal == taskItem.progress) {     // complete
            progressFullView.setVisibility(View.VISIBLE);
            progressForeView.setVisibility(View.GONE);
        } else {    // not complete
            progressFullView.setVisibility(View.GONE);
            progressForeView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = progressForeView.getLayoutParams();
            // The width is the screen width minus 200 dp, scaled by progress/goal; it multiplies
            // before dividing so integer division keeps precision. Example: with a 1080 px screen
            // and 200 dp converting to 600 px, progress 3 of 10 gives 480 * 3 / 10 = 144 px.
            layoutParams.width = (getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(200.0f)) *
                    taskItem.progress / taskItem.goal;
            progressForeView.setLayoutParams(layoutParams);
        }
    }

    public static class CollectClickListener implements OnClickListener {
        public final TaskItemView taskItemView;
        public final TaskData task;

        public CollectClickListener(TaskItemView taskItemView, TaskData task) {
            this.taskItemView = taskItemView;
            this.task = task;
        }

        @Override
        public void onClick(View v) {
            // When offline nothing is requested; the dialog's submit reruns this same onClick,
            // which checks the network again.
            if (!NetworkUtils.isNetworkConnected()) {
                NetworkErrorDialogFragment.show(task.activity.getSupportFragmentManager()).setSubmitListener(new NetworkErrorDialogFragment.SubmitListener() {
                    @Override
                    public void onSubmit() {
                        onClick(v);
                    }
                });
                return;
            }

            // onCollectStarted runs before the type check, so a type other than 1 or 2 gets the
            // start hook but no request and no later success or failure call.
            task.onCollectStarted(task);
            Callback<TaskRewardBean> callback = new CollectCallback(this);
            if (task.type == 1) {
                ApiManager.getInstance().getTaskRewardById(task.taskId, callback);
            } else if (task.type == 2) {
                ApiManager.getInstance().getTaskReward(task.taskId, callback);
            }
        }

        /**
         * Holds the click listener so it can reach both the task model and the row view that
         * started the request.
         */
        public static class CollectCallback implements Callback<TaskRewardBean> {
            public final CollectClickListener clickListener;

            public CollectCallback(CollectClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onSuccess(TaskRewardBean bean) {
                if (bean.getCode() == 0) {
                    // Setting status 3 makes a later bindItem show the collected state; the views
                    // are also switched here so the row updates without a rebind.
                    clickListener.task.status = 3;
                    clickListener.taskItemView.collectView.setVisibility(View.GONE);
                    clickListener.taskItemView.collectedView.setVisibility(View.VISIBLE);
                    clickListener.task.onCollectSucceeded(bean.getData());
                } else {
                    // A non-zero code shows the server's own message instead of the generic
                    // failure text used in onFailure.
                    Toast.makeText(clickListener.taskItemView.getContext(), bean.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                    clickListener.task.onCollectFailed(clickListener.task);
                }
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(clickListener.taskItemView.getContext(), R.string.task_collect_failure,
                        Toast.LENGTH_SHORT).show();
                clickListener.task.onCollectFailed(clickListener.task);
            }
        }
    }

}
