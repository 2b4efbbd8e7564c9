/*
 * Lists the user's withdraw records in a vertical list. After applying the bar styles and wiring
 * the back button, it sends one getWithdrawHistory request. The callback turns each record into a
 * TypedItem for WithdrawHistoryAdapter. A response with code 0 but no data or no record list shows
 * an empty-history toast instead. A nonzero code or a failure leaves the list blank.
 */
package com.cyvovia.normetec.profile;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.game.api.ApiManager;
import app.net.callable.Callback;
import app.list.TypedItem;
import app.pet.config.ActivityHelper;
import app.wallet.WithdrawHistoryAdapter;
import app.util.ToastUtils;

import com.tormerio.app.framework.activity.HSAppCompatActivity;
import com.cyvovia.normetec.common.http.api.bean.WithdrawHistoryBean;
import com.yqs.cn.jsb.R;

import java.util.ArrayList;
import java.util.List;

public class WithdrawHistoryActivity extends HSAppCompatActivity {

    public RecyclerView historyRecyclerView;
    public WithdrawHistoryAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.applyStatusBarStyle(this);
        ActivityHelper.applyNavigationBarStyle(this);
        setContentView(R.layout.activity_withdraw_history);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        historyRecyclerView = findViewById(R.id.history_recycler_view);
        adapter = new WithdrawHistoryAdapter();

        //垂直方向显示
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyRecyclerView.setAdapter(adapter);

        // The callback only touches adapter, which is already attached to the RecyclerView when
        // the request is sent.
        final Callback<WithdrawHistoryBean> callback = new Callback<WithdrawHistoryBean>() {
            @Override
            public void onSuccess(WithdrawHistoryBean bean) {
                if (bean.getCode() != 0) {
                    return;
                }
                // Null data or a null record list counts as empty history and shows the toast. An
                // empty but non-null list skips the toast and is caught by the isEmpty check
                // below.
                if (bean.getData() == null || bean.getData().getWithdraw_record() == null) {
                    ToastUtils.showToastRes(R.string.withdraw_history_empty);
                    return;
                }
                List<TypedItem> typed = new ArrayList<>();

                for (WithdrawHistoryBean.DataBean.WithdrawRecordBean temp : bean.getData().getWithdraw_record()) {
                    TypedItem item = new TypedItem<>(temp, 0);
                    typed.add(item);
                }
                // With zero records the adapter is left untouched, so nothing is drawn and no
                // toast appears.
                if (!typed.isEmpty()) {
                    adapter.setItems(typed);
                }
            }

            @Override
            public void onFailure(String errMsg) {

            }
        };
        ApiManager.getInstance().getWithdrawHistory(callback);
    }
}
