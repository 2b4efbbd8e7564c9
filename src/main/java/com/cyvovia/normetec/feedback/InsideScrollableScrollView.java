package com.cyvovia.normetec.feedback;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that leaves a touch to its scrollable descendant (the feedback text) while the touch
 * starts inside it and that view can still scroll vertically, so the text scrolls instead of the
 * page.
 */
public class InsideScrollableScrollView extends ScrollView {
    public View scrollableDescendant;
    public final Rect descendantRect = new Rect();

    public InsideScrollableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollableDescendant(View view) {
        scrollableDescendant = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the descendant's content fits and it cannot scroll either way, the page keeps
        // handling the touch.
        if (scrollableDescendant != null
                && (scrollableDescendant.canScrollVertically(1) || scrollableDescendant.canScrollVertically(-1))) {
            // The drawing rect is in the descendant's own coordinates. Offsetting converts it to
            // this view's content coordinates.
            scrollableDescendant.getDrawingRect(descendantRect);
            offsetDescendantRectToMyCoords(scrollableDescendant, descendantRect);
            // Event coordinates are relative to the visible area, so the scroll offset is added.
            // For example, touch y 100 at scrollY 300 is content y 400.
            if (descendantRect.contains((int) ev.getX() + getScrollX(), (int) ev.getY() + getScrollY())) {
                // Not intercepting lets the descendant receive the whole gesture.
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
