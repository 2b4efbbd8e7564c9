/*
 * Row view for one wallet reward entry. The constructor inflates its layout once, and bindItem
 * fills in the name, the date and a signed amount when the bound item is a reward-list bean.
 */
package app.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.cyvovia.normetec.common.http.api.bean.WalletHistoryBean;
import com.cyvovia.normetec.common.list.BaseItemView;
import com.yqs.cn.jsb.R;

import java.text.SimpleDateFormat;

public class WalletHistoryItemView extends BaseItemView {

    public TextView nameView;
    public TextView dateView;
    public TextView valueView;

    public WalletHistoryItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.wallet_history_item_view, this);
        nameView = (TextView) findViewById(R.id.tv_name);
        dateView = (TextView) findViewById(R.id.tv_date);
        valueView = (TextView) findViewById(R.id.tv_value);
    }

    @Override
    public void bindItem() {
        // Items of any other type leave the three views as they were.
        if (item != null && item.getItem() != null && item.getItem() instanceof WalletHistoryBean.DataBean.RewardListBean) {
            WalletHistoryBean.DataBean.RewardListBean bean = (WalletHistoryBean.DataBean.RewardListBean) item.getItem();
            nameView.setText(bean.getName());
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            String dateString = String.valueOf(bean.getDate());
            try {
                // the date is given in seconds
                long dateLong  = Long.parseLong(dateString) * 1000L;
                // Seconds times 1000 gives epoch milliseconds, e.g. 1600000000 becomes
                // 1600000000000; it is formatted in the device's default time zone.
                dateView.setText(format.format(dateLong));
            } catch (Exception ignored) {
                dateView.setText(dateString);
            }
            // Positive amounts get a leading plus and the first colour; zero and negative amounts
            // are shown as plain numbers in the second colour.
            if (bean.getValue() > 0) {
                valueView.setText("+" + bean.getValue());
                valueView.setTextColor(0xffec7000);
            } else {
                valueView.setText(String.valueOf(bean.getValue()));
                valueView.setTextColor(0xff9aa5ad);
            }
        }
    }
}
