/*
 * Row view for one withdraw record. The constructor inflates the layout and looks up the three
 * text views. bindItem then formats the cash amount, the date and a status badge when the bound
 * item is a withdraw-record bean.
 */
package app.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.cyvovia.normetec.common.http.api.bean.WithdrawHistoryBean;
import com.cyvovia.normetec.common.list.BaseItemView;
import com.yqs.cn.jsb.R;

public class WithdrawHistoryItemView extends BaseItemView {

    public TextView amountView;
    public TextView timeView;
    public TextView statusView;

    public WithdrawHistoryItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.withdraw_history_item_view, this);
        amountView = (TextView) findViewById(R.id.tv_amount);
        timeView = (TextView) findViewById(R.id.tv_time);
        statusView = (TextView) findViewById(R.id.tv_status);
    }

    @Override
    public void bindItem() {
        if (item != null && item.getItem() != null && item.getItem() instanceof WithdrawHistoryBean.DataBean.WithdrawRecordBean) {
            WithdrawHistoryBean.DataBean.WithdrawRecordBean bean = (WithdrawHistoryBean.DataBean.WithdrawRecordBean) item.getItem();
            // The cash value is boxed as a Double before formatting, so the resource pattern
            // receives a floating-point argument.
            amountView.setText(String.format(getContext().getString(R.string.withdraw_history_amount), Double.valueOf(bean.getCash_num())));
            // the time is encoded as yyyyMMdd
            long date = bean.getWithdraw_time();
            // Division and modulo split the yyyyMMdd number, e.g. 12340506 gives 1234, 5 and 6 and
            // prints 1234.5.6, with no zero padding.
            timeView.setText(getContext().getString(R.string.withdraw_history_time) + date / 10000L + "." + date / 100L % 100L + "." + date % 100L);
            int status = bean.getWithdraw_status();
            statusView.setTextColor(status == 1 ? 0xff909090 : 0xffffffff);
            // Status 0 shows withdrawing, 1 withdrawn, and 2 or 3 failed; any other value falls
            // through to the checking badge. Only status 1 clears the background.
            if (status == 0) {
                statusView.setBackgroundResource(R.drawable.withdraw_histroy_status_withdrawing);
                statusView.setTextColor(0xffffffff);
                statusView.setText(R.string.withdraw_history_withdrawing);
            } else if (status == 1) {
                statusView.setBackground(null);
                statusView.setTextColor(0xff909090);
                statusView.setText(R.string.withdraw_history_withdrawed);
            } else if (status == 2 || status == 3) {
                statusView.setBackgroundResource(R.drawable.withdraw_histroy_status_failed);
                statusView.setTextColor(0xffffffff);
                statusView.setText(R.string.withdraw_history_failed);
            } else {
                statusView.setBackgroundResource(R.drawable.withdraw_histroy_status_checking);
                statusView.setTextColor(0xffffffff);
                statusView.setText(R.string.withdraw_history_checking);
            }
        }
    }
}
