/*
 * A text view that swaps whatever typeface its attributes set for the custom regular font as soon
 * as it is constructed.
 */
package com.selvivo.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import app.util.FontUtils;

/**
 * TextView drawn in the app's custom regular font.
 */
public class TypefacedTextView extends AppCompatTextView {

    /**
     * Only the XML constructors exist, and each one applies the font after super has read the
     * attributes, so the font always wins.
     */
    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontUtils.getTypeface(FontUtils.FontType.CUSTOM_FONT_REGULAR));
    }

    public TypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontUtils.getTypeface(FontUtils.FontType.CUSTOM_FONT_REGULAR));
    }
}
