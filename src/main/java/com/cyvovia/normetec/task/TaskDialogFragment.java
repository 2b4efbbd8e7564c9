/*
 * Shows a dialog with a daily check-in strip and two tabbed task lists, and keeps the player's
 * coin total and claimable-task count in step with the server. onViewCreated sizes and inflates
 * the check-in strip, selects the daily tab and calls loadCheckInStatus. That call's success path
 * fills the strip and then calls loadTaskList, so the task lists load only after a successful
 * check-in response. Each task row gets a TaskData whose callbacks lead to showRewardDialog and
 * then collectReward. collectReward publishes the new coin total to NormeTecApplication and
 * UnityHttpSupport. doubleRewardIcon is shared state: the check-in rendering points it at the
 * newest checked slot, and showDoubleReward and the reward dialog's dismiss listener then change
 * that view.
 */
package com.cyvovia.normetec.task;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ad.strategy.RewardAdManager;
import app.analytics.event.Analytics;
import app.game.api.ApiManager;
import app.net.callable.Callback;
import app.list.TypedItem;
import app.pig.ValueNotifier;
import app.task.DailyCheckinAction;
import app.task.TaskAdapter;
import app.task.TaskData;
import app.util.DensityUtil;

import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.common.dialog.BaseDialogFragment;
import com.cyvovia.normetec.common.http.api.bean.CheckInStatusAndRewardBean;
import com.cyvovia.normetec.common.http.api.bean.PigStatusBean;
import com.cyvovia.normetec.common.http.api.bean.TaskListBean;
import com.cyvovia.normetec.common.http.api.bean.TaskRewardBean;
import com.cyvovia.normetec.common.reward.RewardDialogFragment;
import com.cyvovia.normetec.unity.support.UnityHttpSupport;
import com.yqs.cn.jsb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDialogFragment extends BaseDialogFragment {

    /**
     * Each tab has an "on" and an "off" image, and only one of each pair is visible at a time;
     * only the "off" images take clicks, so tapping the active tab does nothing.
     */
    public View dailyTabOnView;
    public View dailyTabOffView;
    public View gameTabOnView;
    public View gameTabOffView;

    public RecyclerView dailyTaskRecycler;
    public RecyclerView gameTaskRecycler;

    public TaskAdapter dailyTaskAdapter;
    public TaskAdapter gameTaskAdapter;

    /**
     * Holds days one to six; the seventh day is drawn by the separate gift views below, not by
     * this array.
     */
    public final View[] checkInDayViews = new View[6];

    public ImageView giftIcon;
    public TextView giftDayText;
    public ImageView giftMarkIcon;

    /**
     * Coin total passed in by newInstance; later replaced by server values in collectReward and in
     * the check-in reward branch.
     */
    public int coinValue;
    /**
     * Set only when showRewardDialog opens a dialog (reward type 1); collectReward uses it for
     * every reward type other than 2.
     */
    public RewardDialogFragment rewardDialog;
    /**
     * Counts tasks with status 2 as they are loaded, and goes down by one per collected reward;
     * each change is copied to NormeTecApplication.claimableTaskCount.
     */
    public int claimableCount;

    public View progressBar;

    public ImageView giftTitleIcon;
    public TextView giftRewardValueText;
    /**
     * Not found in the layout; it is assigned while check-in status is rendered, so it stays null
     * until then.
     */
    public ImageView doubleRewardIcon;

    /**
     * Sets coinValue before the dialog is shown, so it is in place when the view is created and
     * loadCheckInStatus runs.
     */
    public static TaskDialogFragment newInstance(FragmentManager fragmentManager, int coinValue) {
        TaskDialogFragment taskDialogFragment = new TaskDialogFragment();
        taskDialogFragment.coinValue = coinValue;
        showDialogSafely(taskDialogFragment, fragmentManager, "TaskDialogFragment");
        return taskDialogFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.task_dialogfragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismissWithAnimation());

        dailyTabOnView = view.findViewById(R.id.iv_task_tab_01_on);
        dailyTabOffView = view.findViewById(R.id.iv_task_tab_01_off);
        gameTabOnView = view.findViewById(R.id.iv_task_tab_02_on);
        gameTabOffView = view.findViewById(R.id.iv_task_tab_02_off);
        dailyTabOffView.setOnClickListener(v -> {
            showDailyTab();
            Analytics.trackEvent("Task_Tab_Change", "type", "dailytask");
        });
        gameTabOffView.setOnClickListener(v -> {
            showGameTab();
            Analytics.trackEvent("Task_Tab_Change", "type", "gametask");
        });
        dailyTaskRecycler = view.findViewById(R.id.daily_task_recycler_view);
        gameTaskRecycler = view.findViewById(R.id.game_task_recycler_view);
        dailyTaskAdapter = new TaskAdapter();
        gameTaskAdapter = new TaskAdapter();
        dailyTaskRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        gameTaskRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        dailyTaskRecycler.setAdapter(dailyTaskAdapter);
        gameTaskRecycler.setAdapter(gameTaskAdapter);

        giftIcon = view.findViewById(R.id.check_in_gift_icon);
        giftDayText = view.findViewById(R.id.check_in_gift_day);
        giftMarkIcon = view.findViewById(R.id.check_in_gift_mark_icon);

        giftTitleIcon = view.findViewById(R.id.check_in_gift_title_icon);
        giftRewardValueText = view.findViewById(R.id.check_in_gift_reward_value);

        // Starts with the gift's title icon showing and the reward text hidden; the seventh-day
        // branch of loadCheckInStatus swaps them.
        giftTitleIcon.setVisibility(View.VISIBLE);
        giftRewardValueText.setVisibility(View.GONE);

        // calculate the spacing between check-in day items
        int itemSize = 8;
        int itemMargin = 24;
        int containerMargin = 12;
        // Splits the screen width, minus 65dp and seven 24dp gaps, into eight equal parts. With
        // 1080px width and 3px per dp: 1080 - 195 - 7*72 = 381, and 381 / 8 = 47px by integer
        // division.
        int checkInItemMarginStart = getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(65) - DensityUtil.dpToPx(itemMargin) * (itemSize - 1);
        checkInItemMarginStart = checkInItemMarginStart / itemSize;

        View headerLine = view.findViewById(R.id.checkin_backline);
        View layoutGift = view.findViewById(R.id.layout_gift);
        ViewGroup.MarginLayoutParams lineParam = (ViewGroup.MarginLayoutParams) headerLine.getLayoutParams();
        // The connecting line is inset by one part plus 12dp on both sides; in the example 47 + 36
        // = 83px.
        lineParam.leftMargin = lineParam.rightMargin = checkInItemMarginStart + DensityUtil.dpToPx(containerMargin);
        headerLine.setLayoutParams(lineParam);

        ViewGroup.MarginLayoutParams layoutGiftParam = (ViewGroup.MarginLayoutParams) layoutGift.getLayoutParams();
        // The gift slot's right margin is one part minus 12dp, 47 - 36 = 11px in the example, and
        // it can go negative on narrow screens.
        layoutGiftParam.rightMargin = checkInItemMarginStart - DensityUtil.dpToPx(containerMargin);
        layoutGift.setLayoutParams(layoutGiftParam);

        // init six check-in day item
        LinearLayout checkInDaysLayout = view.findViewById(R.id.check_in_days_layout);
        // Inflates the six day slots in order, so index i is day i + 1; the label set here is
        // later replaced by the checked text once that day is checked in.
        for (int i = 0; i < 6; i++) {
            checkInDayViews[i] = LayoutInflater.from(getContext()).inflate(R.layout.check_in_day, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(40), LinearLayout.LayoutParams.MATCH_PARENT);

            // The first slot is pulled in by 8dp and the others by 16dp from the shared spacing,
            // so with the example numbers the margins are 47 - 24 = 23px and 47 - 48 = -1px.
            int margin = i == 0 ? 8 : 16;
            layoutParams.leftMargin = checkInItemMarginStart - DensityUtil.dpToPx(margin);
            checkInDaysLayout.addView(checkInDayViews[i], layoutParams);
            TextView dayCountText = checkInDayViews[i].findViewById(R.id.tv_checkin_day);
            dayCountText.setText((i + 1) + "天");
        }

        progressBar = view.findViewById(R.id.progressbar);
        // The spinner stays visible until loadTaskList gets a response; a failed check-in request
        // never reaches loadTaskList.
        progressBar.setVisibility(View.VISIBLE);

        // The daily tab is selected before any data arrives, so the game list starts hidden.
        showDailyTab();
        loadCheckInStatus();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    /**
     * Static accessor to doubleRewardIcon for callers that hold the fragment; it returns null
     * before check-in status has been rendered.
     */
    public static ImageView getDoubleRewardIcon(TaskDialogFragment fragment) {
        return fragment.doubleRewardIcon;
    }

    /**
     * Opens a reward dialog only for reward type 1; other types show nothing here. Daily tasks
     * (type 1) pass 1 and game tasks pass 20 as the third argument, and the expected new total is
     * the current coins plus the reward truncated to an int.
     */
    public final void showRewardDialog(TaskData data) {
        if (data.rewardType == 1) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            rewardDialog = RewardDialogFragment.newInstance(fragmentManager,
                    data.rewardType,
                    data.rewardValue,
                    data.type == 1 ? 1 : 20,
                    data.taskId,
                    coinValue + (int) data.rewardValue,
                    data.type == 1 ? "daily_task" : "game_task",
                    data.collectable);
        }
    }

    /**
     * Takes the server's coin total as the new coinValue whatever the reward type, so the local
     * value is never added to.
     */
    public final void collectReward(TaskRewardBean.DataBean dataBean) {
        coinValue = dataBean.getCurrent_coin_value();

        // Reward type 2 goes to ValueNotifier.sendPigValue with a toast; any other type updates
        // the coin listeners and the dialog opened by showRewardDialog.
        if (dataBean.getReward_type() == 2) {
            ValueNotifier.sendPigValue(dataBean.getReward_value());
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.task_collect_success, Toast.LENGTH_SHORT).show();
            }
        } else {
            ValueNotifier.sendCoinValue(coinValue);
            rewardDialog.updateReward(dataBean.getEvent_id(), dataBean.getReward_value(), dataBean.getCurrent_coin_value());
        }

        // Decremented once per successful collect, with no lower bound.
        claimableCount--;
        NormeTecApplication.claimableTaskCount = claimableCount;

        // Builds a status message holding only the coin value and sends it to the Unity side, so
        // the game there shows the same total.
        PigStatusBean pigStatusBean = new PigStatusBean();
        pigStatusBean.getData().setCoin_value(coinValue);
        NormeTecApplication.totalCoinValue = coinValue;
        UnityHttpSupport.instance.sendOutGameStatusMessageSuccess(pigStatusBean);
    }

    /**
     * Turns the given icon into a video button; each tap builds a new RewardAdManager whose
     * DailyCheckinAction gets this fragment, the scene and the reward values.
     */
    public final void showDoubleReward(String scene, int rewardType, double rewardValue) {
        doubleRewardIcon.setImageResource(R.drawable.task_ic_video);
        doubleRewardIcon.setOnClickListener(v -> {
            // Logs rewardType + 1 as the continuous_days value.
            Analytics.trackEvent("daily_reward_get", "continuous_days", rewardType + 1);
            RewardAdManager rewardAdManager = new RewardAdManager(Objects.requireNonNull(getActivity()), "daily_reward", new DailyCheckinAction(TaskDialogFragment.this, scene, rewardType, rewardValue));
            rewardAdManager.show();
        });
    }

    public final void onTaskStatusChanged(TaskData data) {
    }

    /**
     * Entry point for the dialog's data: renders check-in rewards and marks, may show today's
     * check-in reward, and chains into loadTaskList on success.
     */
    public final void loadCheckInStatus() {
        Callback<CheckInStatusAndRewardBean> callback = new Callback<CheckInStatusAndRewardBean>() {
            @Override
            public void onSuccess(CheckInStatusAndRewardBean bean) {
                // Returns early if the fragment is gone, so that no views are touched after it is
                // torn down.
                if (isDead()) {
                    return;
                }

                // A non-zero code goes through the same failure path as a network error, so the
                // user sees the failure toast and the task list is not loaded.
                if (bean.getCode() != 0) {
                    onFailure(bean.getMessage());
                    return;
                }

                // Writes the reward amount into the first six slots; a seventh entry is shown by
                // the gift branch below.
                List<Integer> dailyRewardConf = bean.getData().getDaily_rewards_config();
                for (int i = 0; i < 6 && i < dailyRewardConf.size(); i++) {
                    ((TextView) checkInDayViews[i].findViewById(R.id.tv_rewards_value)).setText("+" + dailyRewardConf.get(i));
                }

                List<Integer> checkInStatus = bean.getData().getCheck_in_status();
                // The status list's length is the number of days checked in; each of those slots
                // gets the checked label, a faded color and the check mark. Days past the reward
                // list's length are skipped.
                for (int i = 0; i < 6 && i < dailyRewardConf.size() && i < checkInStatus.size(); i++) {
                    ((TextView) checkInDayViews[i].findViewById(R.id.tv_checkin_day)).setText(R.string.task_daily_checked);
                    ((TextView) checkInDayViews[i].findViewById(R.id.tv_checkin_day)).setTextColor(0x804C2206);
                    ImageView markIcon = checkInDayViews[i].findViewById(R.id.iv_icon);
                    markIcon.setImageResource(R.drawable.task_ic_checkin_mark);

                    // Only the newest checked day becomes the double-reward target, and it gets a
                    // video button only when today's double status is 0.
                    if (i == (checkInStatus.size() - 1)) {
                        doubleRewardIcon = markIcon;
                        if (bean.getData().getToday_double_status() == 0) {
                            showDoubleReward(bean.getData().getEvent_id(), 1, dailyRewardConf.get(i));
                        }
                    }
                }

                // seventh day gift
                if (checkInStatus.size() == 7 && dailyRewardConf.size() == 7) {
                    // Runs only when both lists have exactly seven entries; it then moves
                    // doubleRewardIcon to the gift mark, replacing any target set by the loop
                    // above.
                    giftTitleIcon.setVisibility(View.GONE);
                    giftRewardValueText.setVisibility(View.VISIBLE);
                    giftRewardValueText.setText("+" + dailyRewardConf.get(6));
                    giftDayText.setText(R.string.task_daily_checked);
                    giftDayText.setTextColor(0x804C2206);
                    giftIcon.setVisibility(View.GONE);
                    giftMarkIcon.setVisibility(View.VISIBLE);
                    doubleRewardIcon = giftMarkIcon;
                    if (bean.getData().getToday_double_status() == 0) {
                        showDoubleReward(bean.getData().getEvent_id(), 1, dailyRewardConf.get(6));
                    }
                }

                // Called before the reward dialog below is built, so the task list loads whether
                // or not a check-in reward is shown.
                loadTaskList();

                double rewardValue = bean.getData().getReward_value();
                // A reward above 0.1 means one was just granted, so it is shown with the server's
                // event id, type and new coin total under the daily_reward scene.
                if (rewardValue > 0.1) {
                    RewardDialogFragment rewardDialogFragment = RewardDialogFragment.newInstanceForEvent(
                            getFragmentManager(),
                            bean.getData().getEvent_id(),
                            bean.getData().getReward_type(),
                            rewardValue,
                            16,
                            0,
                            bean.getData().getCurrent_coin_value(),
                            "daily_reward");
                    // When the dialog closes, a doubled reward turns the icon into a plain check
                    // mark with no click action; otherwise the icon stays a video button for the
                    // same event and amount.
                    rewardDialogFragment.setOnDismissListener(dialog -> {
                        if (rewardDialogFragment.isDoubled()) {
                            doubleRewardIcon.setImageResource(R.drawable.task_ic_checkin_mark);
                            doubleRewardIcon.setOnClickListener(null);
                        } else {
                            showDoubleReward(bean.getData().getEvent_id(), bean.getData().getReward_type(), rewardValue);
                        }
                    });

                    // Adopts the server's coin total and sends it to the Unity side, as
                    // collectReward does.
                    PigStatusBean pigStatusBean = new PigStatusBean();
                    coinValue = bean.getData().getCurrent_coin_value();
                    pigStatusBean.getData().setCoin_value(coinValue);
                    NormeTecApplication.totalCoinValue = coinValue;
                    UnityHttpSupport.instance.sendOutGameStatusMessageSuccess(pigStatusBean);
                }
            }

            @Override
            public void onFailure(String message) {
                if (isDead()) {
                    return;
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.task_failure, Toast.LENGTH_SHORT).show();
                }
            }
        };

        ApiManager.getInstance().getCheckInStatus(callback);
    }

    /**
     * Builds both task lists from one response; daily rows are appended to their adapter, while
     * game rows are set as the adapter's full contents.
     */
    public final void loadTaskList() {
        Callback<TaskListBean> callback = new Callback<TaskListBean>() {
            @Override
            public void onSuccess(TaskListBean bean) {

                // Hides the spinner before the isDead check, so it is hidden in every success
                // case.
                progressBar.setVisibility(View.GONE);

                if (isDead()) {
                    return;
                }

                // A non-zero code returns silently, with no toast and no Task_Show event.
                if (bean.getCode() != 0) {
                    return;
                }

                Analytics.trackEvent("Task_Show");

                List<TypedItem<TaskData>> items = new ArrayList<>();
                if (bean.getData() != null && bean.getData().getDaily_tasks() != null) {
                    for (TaskListBean.DataBean.DailyTasksBean dailyTasksBean : bean.getData().getDaily_tasks()) {
                        TaskData taskData = new TaskData() {
                            @Override
                            public void onCollectStarted(TaskData data) {
                                // At tap time, counts the daily items with status above 1 from the
                                // list captured here, and sends that count with the task id in the
                                // analytics event.
                                int count = 0;
                                for (TypedItem<TaskData> item : items) {
                                    if (item.getItem().status > 1) {
                                        count++;
                                    }
                                }
                                JSONObject _params = new JSONObject();
                                try {
                                    _params.put("daily_task_num", data.taskId);
                                    _params.put("taskcount", count);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Analytics.trackEvent("daily_task_get", _params);
                                showRewardDialog(data);
                            }

                            @Override
                            public void onCollectSucceeded(TaskRewardBean.DataBean data) {
                                collectReward(data);
                            }

                            @Override
                            public void onCollectFailed(TaskData data) {
                                onTaskStatusChanged(data);
                            }
                        };
                        taskData.activity = getActivity();
                        // Type 1 marks a daily task; showRewardDialog picks its source label and
                        // third argument from this value.
                        taskData.type = 1; // daily task
                        taskData.taskId = dailyTasksBean.getId();
                        taskData.title = dailyTasksBean.getName();
                        taskData.rewardType = dailyTasksBean.getReward_type();
                        taskData.rewardValue = dailyTasksBean.getReward_value();
                        taskData.goal = dailyTasksBean.getRequire_times();
                        taskData.progress = dailyTasksBean.getFinished_times();
                        taskData.status = dailyTasksBean.getStatus();
                        taskData.collectable = dailyTasksBean.isCan_double_reward();

                        // Status 2 counts as claimable; loading the list again keeps adding to
                        // claimableCount, because it is never reset here.
                        if (taskData.status == 2) {
                            claimableCount++;
                            NormeTecApplication.claimableTaskCount = claimableCount;
                        }

                        items.add(new TypedItem<>(taskData, 0));
                    }

                    dailyTaskAdapter.addItems(items);
                }

                List<TypedItem<TaskData>> gameItems = new ArrayList<>();
                if (bean.getData() != null && bean.getData().getGame_tasks() != null) {
                    for (TaskListBean.DataBean.GameTasksBean gameTasksBean : bean.getData().getGame_tasks()) {
                        TaskData taskData = new TaskData() {
                            @Override
                            public void onCollectStarted(TaskData data) {
                                Analytics.trackEvent("game_task_get", "game_task_num", data.taskId);
                                showRewardDialog(data);
                            }

                            @Override
                            public void onCollectSucceeded(TaskRewardBean.DataBean data) {
                                collectReward(data);
                            }

                            @Override
                            public void onCollectFailed(TaskData data) {
                                onTaskStatusChanged(data);
                            }
                        };
                        taskData.activity = getActivity();
                        taskData.type = 2; // game task
                        taskData.taskId = gameTasksBean.getId();
                        taskData.title = gameTasksBean.getName();
                        taskData.rewardType = gameTasksBean.getReward_type();
                        taskData.rewardValue = gameTasksBean.getReward_value();
                        // Game tasks are all-or-nothing: status 1 shows 0 of 1, and any other
                        // status shows 1 of 1.
                        taskData.goal = 1;
                        taskData.progress = gameTasksBean.getStatus() == 1 ? 0 : 1;
                        taskData.status = gameTasksBean.getStatus();

                        if (taskData.status == 2) {
                            claimableCount++;
                            NormeTecApplication.claimableTaskCount = claimableCount;
                        }

                        gameItems.add(new TypedItem<>(taskData, 0));
                    }

                    gameTaskAdapter.setItems(gameItems);
                }
            }

            @Override
            public void onFailure(String message) {
                progressBar.setVisibility(View.GONE);
                if (isDead()) {
                    return;
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.task_failure, Toast.LENGTH_SHORT).show();
                }
            }
        };

        ApiManager.getInstance().getTaskList(callback);
    }


    /**
     * Shows the daily list and the matching on/off tab images, and hides the game ones.
     */
    public final void showDailyTab() {
        gameTabOnView.setVisibility(View.GONE);
        gameTabOffView.setVisibility(View.VISIBLE);
        dailyTabOffView.setVisibility(View.GONE);
        dailyTabOnView.setVisibility(View.VISIBLE);

        dailyTaskRecycler.setVisibility(View.VISIBLE);
        gameTaskRecycler.setVisibility(View.GONE);
    }

    /**
     * Mirror of showDailyTab: shows the game list and its selected image, and hides the daily
     * ones.
     */
    public final void showGameTab() {
        dailyTabOnView.setVisibility(View.GONE);
        dailyTabOffView.setVisibility(View.VISIBLE);
        gameTabOffView.setVisibility(View.GONE);
        gameTabOnView.setVisibility(View.VISIBLE);

        dailyTaskRecycler.setVisibility(View.GONE);
        gameTaskRecycler.setVisibility(View.VISIBLE);
    }
}
