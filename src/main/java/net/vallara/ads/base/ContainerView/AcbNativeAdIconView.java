/*
 * A frame that holds the native ad's icon. loadIcon creates an ImageView that fills the frame and
 * has Glide load the URL into it. getImageView returns null until loadIcon has run.
 */
package net.vallara.ads.base.ContainerView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * The native ad's icon, loaded from its URL.
 */
public class AcbNativeAdIconView extends FrameLayout {

    public ImageView imageView;

    public AcbNativeAdIconView(Context context) {
        super(context);
    }

    public AcbNativeAdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadIcon(Context context, String url) {
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Glide binds the request to the given context, so it follows that context's lifecycle.
        Glide.with(context).load(url).into(imageView);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
