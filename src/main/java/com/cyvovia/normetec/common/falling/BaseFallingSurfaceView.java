package com.cyvovia.normetec.common.falling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import app.falling.OnStopListener;

/**
 * Surface of falling items, with the listener told when the falling stops.
 */
public abstract class BaseFallingSurfaceView extends SurfaceView {
    /**
     * Public and possibly null; nothing here sets it.
     */
    public OnStopListener onStopListener;

    public BaseFallingSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the field directly; a null view throws NullPointerException.
     */
    public static OnStopListener getOnStopListener(BaseFallingSurfaceView view) {
        return view.onStopListener;
    }
}
