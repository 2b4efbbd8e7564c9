/*
 * A FrameLayout whose public fields (context, ImageView, AdType and an init flag that starts true)
 * are assigned directly by callers, because the constructors only hand their arguments to
 * FrameLayout.
 */
package com.ad.adcaffe.adview.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.ads.util.AdType;

public class AdCaffeView extends FrameLayout {

    public Context mContext;

    public ImageView imageView;

    public AdType type;

    public boolean isInitSuccess = true;

    public AdCaffeView(Context context) {
        // Null attrs means no XML attributes are applied.
        this(context,null);
    }

    public AdCaffeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * FrameLayout's four-argument constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AdCaffeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public AdType getType() {
        return type;
    }
}
