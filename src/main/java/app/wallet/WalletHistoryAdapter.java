/*
 * Creates a new wallet-history row view for each requested index using the parent's context; the
 * index itself is not used.
 */
package app.wallet;

import android.view.ViewGroup;

import app.list.ItemListAdapter;

import com.cyvovia.normetec.common.list.BaseItemView;

public class WalletHistoryAdapter extends ItemListAdapter {
    @Override
    public BaseItemView createItemView(ViewGroup parent, int index) {
        return new WalletHistoryItemView(parent.getContext());
    }
}
