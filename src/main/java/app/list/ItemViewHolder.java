/*
 * Wraps a BaseItemView as the holder's root view so the adapter can hand it items; Listener
 * declares a setItem(TypedItem) callback.
 */
package app.list;

import android.support.v7.widget.RecyclerView;

import com.cyvovia.normetec.common.list.BaseItemView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public BaseItemView content;

    public ItemViewHolder(BaseItemView content) {
        super(content);
        this.content = content;
    }

    public BaseItemView getContent() {
        return content;
    }

    public interface Listener {
        void setItem(TypedItem item);
    }

}
