/*
 * Abstract list row view that receives a TypedItem through the holder's listener callback and
 * leaves the actual binding to subclasses through bindItem.
 */
package com.cyvovia.normetec.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.list.ItemViewHolder;
import app.list.TypedItem;

public abstract class BaseItemView extends RelativeLayout implements ItemViewHolder.Listener {

    public TypedItem item;

    public BaseItemView(Context context) {
        this(context, null);
    }

    public BaseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setItem(TypedItem value) {
        // Null values, or values with no inner item, are ignored, so the previously bound item
        // stays in place and bindItem only ever sees a non-null payload.
        if (value != null && value.getItem() != null) {
            item = value;
            bindItem();
        }
    }

    public abstract void bindItem();
}
