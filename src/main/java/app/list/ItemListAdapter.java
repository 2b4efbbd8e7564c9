/*
 * Abstract RecyclerView adapter over a list of typed items: each item's int type becomes its view
 * type, subclasses build a BaseItemView for that type, and binding passes the item at a position
 * to that view's setItem.
 */
package app.list;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyvovia.normetec.common.list.BaseItemView;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    public List<TypedItem> items = new ArrayList<>();

    public abstract BaseItemView createItemView(ViewGroup parent, int viewType);

    /**
     * Appends the given items and reports them as inserted starting at position; addItems passes
     * the old size so the two agree. The parameter shadows the field, so items.size() here is the
     * count being added.
     */
    public void addItemsAt(int position, List<? extends TypedItem> items) {
        this.items.addAll(items);
        notifyItemRangeInserted(position, items.size());
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        TypedItem item = getItem(position);
        holder.getContent().setItem(item);
    }

    public void addItems(List<? extends TypedItem> items) {
        addItemsAt(this.items.size(), items);
    }

    public void setItems(List<? extends TypedItem> items) {
        // Keeps the caller's list itself rather than a copy, and redraws every row.
        this.items = (List<TypedItem>) items;
        notifyDataSetChanged();
    }

    public TypedItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Ids are positions, so an item's id changes whenever items before it shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        TypedItem item = getItem(position);
        return item.getType();
    }

    @Override
    public final ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseItemView itemView = createItemView(parent, viewType);
        return new ItemViewHolder(itemView);
    }
}
