/*
 * Shows a wallet screen. It reads the avatar URL, user name and bind flag from the launching
 * intent, logs a show event tagged with the "from" extra, and sends two independent requests
 * through ApiManager. The history response fills a vertical list through WalletHistoryAdapter. The
 * wallet response writes the coin balance and the formatted red packet amount into two text views.
 * The three intent values are kept in fields so the withdraw button can pass them on to
 * WithdrawActivity.
 */
package com.cyvovia.normetec.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import app.analytics.event.Analytics;
import app.list.TypedItem;
import app.pet.config.ActivityHelper;
import app.wallet.WalletHistoryAdapter;

import app.game.api.ApiManager;
import app.net.callable.Callback;
import com.tormerio.app.framework.activity.HSAppCompatActivity;
import com.cyvovia.normetec.common.http.api.bean.WalletBean;
import com.cyvovia.normetec.common.http.api.bean.WalletHistoryBean;
import com.yqs.cn.jsb.R;

import java.util.ArrayList;
import java.util.List;

public class WalletActivity extends HSAppCompatActivity {

    public WalletHistoryAdapter adapter;
    public RecyclerView historyRecyclerView;
    /**
     * Copied from the launch intent in onCreate and sent unchanged as the same extras when
     * WithdrawActivity is opened.
     */
    public String headImageUrl;
    public String userName;
    public boolean isWeixinBind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.applyStatusBarStyle(this);
        final Intent intent = getIntent();
        headImageUrl = intent.getStringExtra("headImageUrl");
        userName = intent.getStringExtra("userName");
        // Falls back to false when the launching intent carries no such extra.
        isWeixinBind = intent.getBooleanExtra("isWeixinBind", false);
        final String from = intent.getStringExtra("from");
        Analytics.trackEvent("Pocket_Show", "from", from);
        // Must run before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_wallet);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        findViewById(R.id.tv_get_money).setOnClickListener(v -> {
            Intent intent1 = new Intent(this, WithdrawActivity.class);
            intent1.putExtra("headImageUrl", headImageUrl);
            intent1.putExtra("userName", userName);
            intent1.putExtra("isWeixinBind", isWeixinBind);
            startActivity(intent1);
            Analytics.trackEvent("Pocket_Withdraw_Click");
        });

        historyRecyclerView = findViewById(R.id.history_recycler_view);
        adapter = new WalletHistoryAdapter();

        //垂直方向显示
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyRecyclerView.setAdapter(adapter);

        final ApiManager apiManager = ApiManager.getInstance();
        //get reward history list info
        apiManager.getWalletHistory(new Callback<WalletHistoryBean>() {
            @Override
            public void onSuccess(WalletHistoryBean bean) {
                // Any code other than 0 is ignored, so the list keeps whatever it showed before.
                if (bean.getCode() != 0) {
                    return;
                }

                List<TypedItem> typed = new ArrayList<>();

                for (WalletHistoryBean.DataBean.RewardListBean temp : bean.getData().getReward_list()) {
                    // Every reward entry gets view type 0, so the adapter receives one row per
                    // entry in server order.
                    TypedItem item = new TypedItem<>(temp, 0);
                    typed.add(item);
                }
                adapter.setItems(typed);
            }

            @Override
            public void onFailure(String errMsg) {

            }
        });

        //get wallet info
        apiManager.getWallet(new Callback<WalletBean>() {
            @Override
            public void onSuccess(WalletBean bean) {
                if (bean.getCode() != 0) {
                    return;
                }
                TextView coinValue = findViewById(R.id.tv_coin_value);
                TextView redPacket = findViewById(R.id.tv_red_packet);
                // The coin balance is shown as a bare number, while the red packet value is
                // inserted into the wallet_current format string.
                coinValue.setText(String.valueOf(bean.getData().getCurrent_pig_coin()));
                redPacket.setText(String.format(getString(R.string.wallet_current), bean.getData().getRed_packet()));
            }

            @Override
            public void onFailure(String errMsg) {

            }
        });
    }
}
