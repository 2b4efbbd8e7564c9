package com.cyvovia.normetec.common.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text with an outline: each frame draws the text once as a stroke in the outline colour, then
 * once filled in the text colour on top of it.
 */
public class OutlineTextView extends AppCompatTextView {
    public int strokeColor;
    public int strokeWidth;
    /**
     * True only during the stroke pass in onDraw, so setTextColor there does not schedule another
     * frame.
     */
    public boolean drawingStroke;

    public OutlineTextView(Context context) {
        this(context, null);
    }

    /**
     * The width given here is in pixels and replaces the 2 dp default.
     */
    public OutlineTextView(Context context, int strokeColor, int strokeWidth) {
        this(context, null);
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    /**
     * The default width is 2 dp in pixels. For example, at density 2.75, round(5.5) gives 6 px.
     * strokeColor starts as 0, which is fully transparent.
     */
    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2 px unless the caller sets a width
        strokeWidth = Math.round(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    @Override
    public void invalidate() {
        // Changing the text colour for the stroke pass would request another frame each time.
        if (!drawingStroke) {
            super.invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With a zero or negative width, only the normal fill pass is drawn.
        if (strokeWidth > 0) {
            // The caller's colours are saved here and restored after the stroke pass, which
            // borrows setTextColor.
            ColorStateList textColors = getTextColors();
            Paint paint = getPaint();
            drawingStroke = true;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            // FILL must be restored before the second pass, or the text would be drawn as an
            // outline twice.
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColors);
            drawingStroke = false;
        }
        // The fill pass always runs last, so it covers the inner half of the stroke.
        super.onDraw(canvas);
    }
}
