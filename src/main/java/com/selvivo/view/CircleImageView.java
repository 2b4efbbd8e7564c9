package com.selvivo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ShapeImageView that always draws its image as a circle, whatever the shape attribute says.
 */
public class CircleImageView extends ShapeImageView {

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after the super constructor so it overrides any shape read from attributes.
        shape = ShapeType.CIRCLE;
    }
}
