/*
 * Click listener that captures one withdraw option's position, amount, wallet data and config when
 * it is created. On a click it forwards them, with the clicked view, to the owning adapter's
 * onOptionClick, so each option button carries its own values.
 */
package app.wallet;

import android.view.View;

import com.cyvovia.normetec.common.http.api.bean.WalletBean;
import com.cyvovia.normetec.profile.WithdrawActivity.OptionAdapter;

public final class WithdrawClickListener implements View.OnClickListener {

    private final OptionAdapter host;
    private final int index;
    private final float amount;
    private final WalletBean wallet;
    private final WalletBean.DataBean.WithdrawConfigBean config;

    public WithdrawClickListener(OptionAdapter host, int index, float amount, WalletBean wallet, WalletBean.DataBean.WithdrawConfigBean config) {
        this.host = host;
        this.index = index;
        this.amount = amount;
        this.wallet = wallet;
        this.config = config;
    }

    @Override
    public final void onClick(View view) {
        host.onOptionClick(index,amount,wallet,config,view);
    }
}
