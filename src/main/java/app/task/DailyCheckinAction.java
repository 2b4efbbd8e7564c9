/*
 * Listens to a rewarded ad and acts only when the ad closes; its other callbacks are empty. On
 * close it marks the fragment's double-reward icon as checked in and clears its click listener. It
 * then reports the doubled reward to the server with the stored ad id, task id and amount. A
 * response with code 0 shows a toast and pushes the new value through ValueNotifier.
 */
package app.task;

import app.etl.params.AdError;
import ads.core.RewardedAdAdapter;
import app.util.ToastUtils;
import app.game.api.ApiManager;
import app.net.callable.Callback;
import app.pig.ValueNotifier;

import com.cyvovia.normetec.common.http.api.bean.RewardDoubleBean;
import com.cyvovia.normetec.task.TaskDialogFragment;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.yqs.cn.jsb.R;

public class DailyCheckinAction implements RewardedAdAdapter.RewardedAdListener {

    public final TaskDialogFragment fragment;
    public final String adId;
    public final int taskId;
    public final double rewardAmount;

    public DailyCheckinAction(TaskDialogFragment fragment, String adId,
                       int taskId, double rewardAmount) {
        this.fragment = fragment;
        this.adId = adId;
        this.taskId = taskId;
        this.rewardAmount = rewardAmount;
    }

    @Override
    public void onRewardedClick() {

    }

    @Override
    public void onRewarded(int value) {
    }

    @Override
    public void onFailed(AdError error) {

    }

    @Override
    public void onClose() {
        // The icon is swapped before the request and whatever its outcome; clearing the listener
        // makes further taps on it do nothing.
        TaskDialogFragment.getDoubleRewardIcon(fragment).setImageResource(R.drawable.task_ic_checkin_mark);
        TaskDialogFragment.getDoubleRewardIcon(fragment).setOnClickListener(null);
        ApiManager.getInstance().reportRewardDouble(adId, taskId, rewardAmount, 16, 0, new Callback<RewardDoubleBean>() {
            @Override
            public void onSuccess(RewardDoubleBean bean) {
                // The response can arrive after the fragment is gone, and nothing is touched then.
                if (fragment.isDead()) {
                    return;
                }
                if (bean.getCode() == 0) {
                    ToastUtils.showToastAsync(fragment.getString(R.string.task_video_toast_test));
                    RewardDoubleBean.DataBean data = bean.getData();

                    int totalCoinValue = data.getTotal_coin_value();
                    // Type 1 sends the server's total coin value and logs rewardAmount truncated
                    // to int; any other type sends the returned reward value as pig value.
                    if (data.getReward_type() == 1) {
                        ValueNotifier.sendCoinValue(totalCoinValue);
                        NativeAPI.logEventCoinAdd("daily_reward", (int) rewardAmount);
                    } else {
                        ValueNotifier.sendPigValue(data.getReward_value());
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });

    }

    @Override
    public void onComplete() {

    }
}
