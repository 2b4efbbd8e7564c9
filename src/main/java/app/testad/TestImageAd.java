/*
 * Test express ad whose view is a plain gray image that reports clicks.
 */
package app.testad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import ads.core.AdConfig;
import ads.core.ExpressAd;

/**
 * Test image ad.
 */
public class TestImageAd extends ExpressAd {
    public TestImageAd(AdConfig cfg) {
        super(cfg);
    }

    /**
     * The scene argument is not used, and each call makes a new view.
     */
    @Override
    public View createView(Context context, String scene) {
        ImageView view = new ImageView(context);
        view.setBackgroundColor(Color.GRAY);
        // Each tap on the view reports one click through notifyAdClicked.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAdClicked();
            }
        });
        return view;
    }
}
