/*
 * Builds a TaskItemView for every row, whatever the view type; binding is left to the view.
 */
package app.task;

import android.view.ViewGroup;

import app.list.ItemListAdapter;

import com.cyvovia.normetec.common.list.BaseItemView;

public class TaskAdapter extends ItemListAdapter {
    @Override
    public BaseItemView createItemView(ViewGroup parent, int viewType) {
        return new TaskItemView(parent.getContext());
    }
}
