/*
 * Clips its children to a rounded rectangle: onSizeChanged rebuilds the shared path for the new
 * size, and dispatchDraw clips the canvas to that path before the children draw.
 */
package com.selvivo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.graphics.CompatPath;

import com.selvivo.R;

/**
 * Draw a bounds and corners-rounded canvas
 */

public class RoundCornerContainer extends FrameLayout {
    public CompatPath path = new CompatPath();
    /**
     * These defaults apply only when no attributes are given; with attributes, a missing radius
     * falls back to 10 pixels.
     */
    public int radiusX = 30;
    public int radiusY = 30;

    public RoundCornerContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerContainer, 0,0);
            if (typedArray != null) {
                radiusX = typedArray.getDimensionPixelSize(R.styleable.RoundCornerContainer_radiusX, 10);
                radiusY = typedArray.getDimensionPixelSize(R.styleable.RoundCornerContainer_radiusY, 10);
                typedArray.recycle();
            }
        }
    }

    public void buildRoundRectPath(int w, int h, int dx, int dy) {
        int rx = radiusX;
        int ry = radiusY;
        //In case that w or h smaller than size of radius
        if (w < rx * 2) {
            // Example: w = 40 with radiusX = 30 gives rx = 20, so the two top arcs meet at the
            // middle of the edge.
            rx = w / 2;
        }
        if (h < ry * 2) {
            ry = h / 2;
        }

        path.reset();
        //Left top
        path.moveTo(0, ry);
        // Each arc sweeps 90 degrees clockwise, and with forceMoveTo false it is joined to the
        // previous point by a line, so the outline stays one contour.
        path.arcTo(0, 0, rx * 2, ry * 2, 180, 90, false);
        //Right top
        path.lineTo(w - rx, 0);
        path.arcTo(w - 2 * rx, 0, w, ry * 2, 270, 90, false);
        //Right bottom
        path.lineTo(w, h - ry);
        path.arcTo(w - 2 * rx, h - 2 * ry, w, h, 0, 90, false);
        //left bottom
        path.lineTo(rx, h);
        path.arcTo(0, h - 2 * ry, 2 * rx, h, 90, 90, false);
        path.lineTo(0, ry);
        // dx and dy shift the whole outline; onSizeChanged passes 0, 0.
        path.offset(dx, dy);
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Clipping before super.dispatchDraw limits every child to the rounded shape; the
        // container's own background is drawn before dispatchDraw and stays unclipped.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildRoundRectPath(w, h, 0, 0);
    }
}
