/*
 * Wraps a NativeAdAdapter2 as an ExpressAd: vendor, price, expiry and release all go to the
 * adapter, and the adapter's clicks are reported as this ad's clicks. The image decode format and
 * target size are gathered in imageOptions. inflateView hands those options to the primary view
 * while it builds an AdContainerView from a layout and its view ids, then fills it with the
 * adapter's ad. showBubble pulses the action view of that container, so it does nothing until
 * inflateView has run.
 */
package app.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ads.config.AdPlacementConfig;
import ads.container.AdContainerIds;
import ads.container.AdContainerView;
import ads.core.Ad2;
import ads.core.AdConfig;
import ads.core.AdSource;
import ads.core.ExpressAd;
import ads.core.NativeAdAdapter2;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

/**
 * Shows a native ad as an express ad in a custom layout.
 */
public class NativeAdView extends ExpressAd {
    public final NativeAdAdapter2 adapter;
    public final AdPlacementConfig placementConfig;
    /**
     * How the ad's image is loaded; handed to its primary view when the view is inflated.
     */
    public RequestOptions imageOptions = new RequestOptions();
    public AdContainerView containerView;

    public NativeAdView(NativeAdAdapter2 adapter, AdPlacementConfig placementConfig) {
        super(adapter.getVendorConfig());
        this.adapter = adapter;
        this.placementConfig = placementConfig;
        // Clicks on the adapter's ad are forwarded as this express ad's clicks; show events are
        // ignored.
        adapter.setAdListener(new NativeAdAdapter2.AdListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClick(Ad2 clickedAd) {
                notifyAdClicked();
            }
        });
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        // Any config other than RGB_565, null included, maps to ARGB_8888.
        imageOptions = imageOptions.format(bitmapConfig == Bitmap.Config.RGB_565 ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * The icon sizes are not used: the layouts inflated here have no icon view.
     */
    public void setTargetSizes(int iconWidth, int iconHeight, int imageWidth, int imageHeight) {
        // Only the main image size is applied. A later call replaces an earlier size. Call this
        // before inflateView, which copies the options into the primary view.
        imageOptions = imageOptions.override(imageWidth, imageHeight);
    }

    /**
     * actionId holds the ad choice, arrowId the main image and subtitleId the button; these are
     * the same choice, primary and action views UnitySupportPlayerActivity binds by hand.
     */
    public View inflateView(Context context, AdContainerIds ids, String scene) {
        // Inflated with no parent; the view is attached only through the container's
        // setContentView.
        View content = LayoutInflater.from(context).inflate(ids.getLayoutId(), null, false);
        containerView = new AdContainerView(context);
        containerView.setContentView(content);
        // An id of 0 means the layout lacks that view, so that slot of the container stays unset.
        if (ids.getTitleId() != 0) {
            containerView.setAdTitleView((TextView) content.findViewById(ids.getTitleId()));
        }
        if (ids.getBodyId() != 0) {
            containerView.setAdBodyView((TextView) content.findViewById(ids.getBodyId()));
        }
        if (ids.getSubtitleId() != 0) {
            containerView.setAdActionView(content.findViewById(ids.getSubtitleId()));
        }
        if (ids.getActionId() != 0) {
            containerView.setAdChoiceView((ViewGroup) content.findViewById(ids.getActionId()));
        }
        if (ids.getArrowId() != 0) {
            // The view under arrowId must be an AcbNativeAdPrimaryView, otherwise this cast throws
            // ClassCastException.
            AcbNativeAdPrimaryView primaryView = (AcbNativeAdPrimaryView) content.findViewById(ids.getArrowId());
            primaryView.imageOptions = imageOptions;
            containerView.setAdPrimaryView(primaryView);
        }
        // The ad is filled only after every view is attached, so each attached view receives its
        // part of the ad.
        containerView.fillAd(adapter, scene);
        return containerView;
    }

    @Override
    public View createView(Context context, String scene) {
        return null;
    }

    /**
     * Flashes the action button once when the config asks for it.
     */
    public void showBubble() {
        // The flash settings are the vendor config's cache config, read only when the config has
        // settings.
        AdConfig.LoadOptions flashButton = getVendorConfig().getSettings() == null ? null : getVendorConfig().getCacheConfig();
        View actionView = containerView == null ? null : containerView.getAdActionView();
        // Nothing is animated unless the config is forced and inflateView has produced an action
        // view.
        if (flashButton == null || !flashButton.isForced() || actionView == null) {
            return;
        }
        final View button = actionView;
        // Scales up to 110% over half of getTimeoutMillis, then back to 100% at the default
        // duration; for example, 600 gives a 300 ms grow.
        button.animate().scaleX(1.1f).scaleY(1.1f).setDuration(flashButton.getTimeoutMillis() / 2).withEndAction(new Runnable() {
            @Override
            public void run() {
                button.animate().scaleX(1f).scaleY(1f);
            }
        });
    }

    @Override
    public AdSource getVendor() {
        return adapter.getVendor();
    }

    @Override
    public float getCpmInfo() {
        return adapter.getCpmInfo();
    }

    @Override
    public float getEcpm() {
        return adapter.getEcpm();
    }

    @Override
    public boolean isExpired() {
        return adapter.isExpired();
    }

    @Override
    public void doRelease() {
        // The base release runs first, then the adapter frees its ad.
        super.doRelease();
        adapter.release();
    }
}
