/*
 * Test native ad with fixed text assets and empty image URLs, where registering the click views
 * also counts as showing the ad.
 */
package app.testad;

import android.view.View;

import ads.container.AdContainerView;
import ads.core.AdConfig;
import ads.core.NativeAdAdapter2;

import java.util.List;

/**
 * Test native ad: text assets, no images.
 */
public class TestNativeAd extends NativeAdAdapter2 {
    public TestNativeAd(AdConfig cfg) {
        super(cfg);
    }

    @Override
    public void registerClickViews(View view, List<View> clickViews) {
        // Each given view gets a listener that reports a click, and an empty list leaves only the
        // show report.
        for (View clickView : clickViews) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick();
                }
            });
        }
        // The show is reported once per registerClickViews call, after the listeners are set.
        handleShow();
    }

    /**
     * The content counts as never clipped, whatever the container is.
     */
    @Override
    public boolean isContentClipped(AdContainerView container) {
        return false;
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public String getActionText() {
        return "Test";
    }

    @Override
    public String getBody() {
        return "Test ad";
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getTitle() {
        return "Test ad";
    }

    /**
     * Nothing is held, so there is nothing to release.
     */
    @Override
    public void releaseResources() {
    }
}
