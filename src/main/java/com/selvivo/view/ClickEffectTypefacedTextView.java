/*
 * A typefaced text view that switches its text color between two color resources as its pressed
 * state changes, and reports each change to one optional listener before recoloring.
 */
package com.selvivo.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.selvivo.R;

public class ClickEffectTypefacedTextView extends TypefacedTextView {
    public static interface DispatchSetPressedListener {
        public void onPressedChanged(boolean pressed);
    }

    public DispatchSetPressedListener dispatchSetPressedListener;

    public final int defaultPressedColor = R.color.default_text_select_color;

    public final int defaultNormalColor = R.color.default_text_normal_color;

    /**
     * pressedColor and normalColor hold color resource ids, not color values; they are resolved
     * with getColor on every pressed change, so assigning one takes effect only at the next press
     * or release.
     */
    public int pressedColor = defaultPressedColor;

    public int normalColor = defaultNormalColor;

    public ClickEffectTypefacedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickEffectTypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // The listener hears the new state before the text color is set; with no listener only the
        // color changes.
        if (dispatchSetPressedListener != null) {
            dispatchSetPressedListener.onPressedChanged(pressed);
        }
        Resources resources = getResources();
        if (pressed) {
            setTextColor(resources.getColor(pressedColor));
        } else {
            setTextColor(resources.getColor(normalColor));
        }
    }

    public void setDispatchSetPressedListener(DispatchSetPressedListener listener) {
        dispatchSetPressedListener = listener;
    }

}
