/*
 * Supplies store pig rows, each a PigItemView that holds this adapter and reads the shared
 * LevelConfig and ShowCallback through it. The store is read on every buy click and when binding a
 * row that is not sold out, so it must be set before rows are shown.
 */
package app.store.pig;

import android.view.ViewGroup;

import app.list.ItemListAdapter;
import app.pig.LevelConfig;

import com.cyvovia.normetec.common.list.BaseItemView;
import com.cyvovia.normetec.store.StoreDialogFragment;

public class PigAdapter extends ItemListAdapter {

    public LevelConfig store;
    public StoreDialogFragment.ShowCallback dialogCallback;

    @Override
    public BaseItemView createItemView(ViewGroup parent, int viewType) {
        return new PigItemView(parent.getContext(), this);
    }

    public LevelConfig getStore() {
        return store;
    }

    public void setStore(LevelConfig store) {
        this.store = store;
    }

    public void setDialogCallback(StoreDialogFragment.ShowCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    public StoreDialogFragment.ShowCallback getDialogCallback() {
        return dialogCallback;
    }
}
