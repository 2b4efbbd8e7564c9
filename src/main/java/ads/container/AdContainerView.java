/*
 * A FrameLayout that shows a native ad inside a content view the caller supplies. The caller sets
 * the content view and the title, body, icon, image and other slot views, then calls fillAd; on
 * the main thread the container picks the clickable views from the ad's vendor extras or asset
 * keys, detaches the previous ad, may add a corner badge, registers the views with the adapter and
 * adds the adapter's wrapping of the content view as its child. currentAd, clickableViews and
 * cornerView carry over between fills, so a refill first unregisters and de-clicks the old ad.
 */
package ads.container;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ads.core.AdDisplayConfig.CornerMode;
import ads.core.NativeAdAdapter2;
import ads.analytics.AdReporter;
import app.etl.params.AdConfigReader;
import app.etl.params.AppExecutors;
import app.etl.params.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.ads.R;
import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

//The container views for ad data show.
//it is interaction point between our ad data and content view passed from caller.
public class AdContainerView extends FrameLayout {

    public AdContainerView(Context context) {
        super(context);
    }

    public View contentView;                        //The content view which is settled by caller with a layout which show ad data
    /**
     * The ad last filled; replaced on each successful fill, after the previous one is
     * unregistered.
     */
    public NativeAdAdapter2 currentAd;
    public View titleView;
    public View subtitleView;
    public View bodyView;
    public View actionView;
    public ViewGroup choiceView;
    public AcbNativeAdIconView iconView;
    public ViewGroup arrowView;
    public AcbNativeAdPrimaryView primaryView;
    public ImageView cornerView;
    /**
     * Cleared by disableCorner; while false no corner badge is added, whatever the vendor settings
     * say.
     */
    public boolean cornerEnabled = true;
    /**
     * Rebuilt on each fill, holding only the chosen slot views that are non-null.
     */
    public List<View> clickableViews;
    /**
     * Read only in debug mode, where a released adapter makes the fill throw unless this is false.
     */
    public boolean releaseCheckEnabled = true;

    /**
     * A view that already has a parent is refused with a warning and the old content view kept;
     * null is accepted and makes later fills fail for lack of content.
     */
    public void setContentView(View preInflatedContent) {
        if (preInflatedContent != null && preInflatedContent.getParent() != null) {
            Logger.warn("one Container can just one content, and content view shouldn't with parent");
        } else {
            contentView = preInflatedContent;
        }
    }

    /**
     * Passes false for isUsedByUser, so a missing content view is reported as an "ad_show_failed"
     * event.
     */
    public void fillAd(NativeAdAdapter2 nativeAdAdapter2, String pid) {
        fillAdInternal(nativeAdAdapter2, false, pid);
    }

    /**
     * All work runs in a Runnable posted to the main thread, so the container's state changes
     * after this method returns.
     */
    public void fillAdInternal(final NativeAdAdapter2 adapter, final boolean isUsedByUser, final String pid) {
        AppExecutors.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (Logger.isDebug() && adapter.isReleased() && AdContainerView.this.releaseCheckEnabled) {
                    throw new RuntimeException("" + adapter.getVendor().getName() + " has released", adapter.getLoactionThrowable());
                }
                // Returns before touching currentAd, so a previously shown ad stays registered.
                if (contentView == null) {
                    Logger.warn("fill ad need content view");

                    if (!isUsedByUser) {
                        Map<String, String> oaParams = AdReporter.buildAdParams(adapter.getVendorConfig());
                        oaParams.put("reason", "appContentView is empty");
                        AdReporter.sendRepeated("ad_show_failed", oaParams, 1);
                    }
                    return;
                }
                // The content view is handed to wrapInLayout again and a view can have only one
                // parent, so it is detached first.
                if (contentView.getParent() != null && contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                // Unregistering the old ad and stripping listeners from the whole content tree
                // keeps its clicks from reaching the new ad.
                if (currentAd != null) {
                    currentAd.unregisterViews();
                    disableClicks(contentView);
                }
                currentAd = adapter;
                List<String> fillViews = new ArrayList<>();
                // With a non-empty "clickableViews" map in the vendor extras, "all": true selects
                // every slot plus the content view; otherwise each slot key defaults to true, so
                // the map only needs to list slots to turn off, and "content" is never picked in
                // that branch. Without the map the adapter's asset keys decide.
                Map subViews = AdConfigReader.getMap(currentAd.getVendorConfig().getExtras(), "clickableViews");
                if (subViews != null && subViews.size() > 0) {
                    if (AdConfigReader.getBoolean(currentAd.getVendorConfig().getExtras(), false, new String[]{"clickableViews", "all"})) {
                        fillViews.add("image");
                        fillViews.add("icon");
                        fillViews.add("title");
                        fillViews.add("body");
                        fillViews.add("subtitle");
                        fillViews.add("callToAction");
                        fillViews.add("content");

                    } else {

                        if (AdConfigReader.getBoolean(currentAd.getVendorConfig().getExtras(), true, new String[]{"clickableViews", "image"})) {
                            fillViews.add("image");
                        }
                        if (AdConfigReader.getBoolean(currentAd.getVendorConfig().getExtras(), true, new String[]{"clickableViews", "icon"})) {
                            fillViews.add("icon");
                        }
                        if (AdConfigReader.getBoolean(currentAd.getVendorConfig().getExtras(), true, new String[]{"clickableViews", "title"})) {
                            fillViews.add("title");
                        }
                        if (AdConfigReader.getBoolean(currentAd.getVendorConfig().getExtras(), true, new String[]{"clickableViews", "body"})) {
                            fillViews.add("body");
                        }
                        if (AdConfigReader.getBoolean(currentAd.getVendorConfig().getExtras(), true, new String[]{"clickableViews", "subtitle"})) {
                            fillViews.add("subtitle");
                        }
                        if (AdConfigReader.getBoolean(currentAd.getVendorConfig().getExtras(), true, new String[]{"clickableViews", "callToAction"})) {
                            fillViews.add("callToAction");
                        }
                    }
                } else {
                    fillViews = currentAd.getAssetKeys();
                }
                clickableViews = new ArrayList<>();
                // Keys map to their slot views; a key whose view is null, or an unknown key, adds
                // nothing, so clickableViews may be shorter than fillViews.
                for (String str : fillViews) {
                    if ("content".equals(str) && contentView != null) {
                        clickableViews.add(contentView);
                    } else if ("image".equals(str) && primaryView != null) {
                        clickableViews.add(primaryView);
                    } else if ("title".equals(str) && titleView != null) {
                        clickableViews.add(titleView);
                    } else if ("subtitle".equals(str) && subtitleView != null) {
                        clickableViews.add(subtitleView);
                    } else if ("body".equals(str) && bodyView != null) {
                        clickableViews.add(bodyView);
                    } else if ("icon".equals(str) && iconView != null) {
                        clickableViews.add(iconView);
                    } else if ("callToAction".equals(str) && actionView != null) {
                        clickableViews.add(actionView);
                    }
                }
                // Drops the previous wrapper and corner badge before the new ones are added.
                removeAllViews();

                // With a vendor format whose corner mode is not POLICY, the badge shows only for
                // ALLSHOW; with no format or with POLICY the adapter's shouldShowCorner decides.
                // So ALLSHOW always adds it while cornerEnabled is true.
                if (cornerEnabled && (currentAd.getVendorConfig().getSettingsFormat() != null && currentAd.getVendorConfig().getSettingsFormat().getCornerMode() != CornerMode.POLICY ? currentAd.getVendorConfig().getSettingsFormat().getCornerMode() == CornerMode.ALLSHOW : currentAd.shouldShowCorner())) {
                    addCornerView();
                }

                // Registration comes before the wrapped view is added and uses the pid passed to
                // fillAd.
                currentAd.registerView(AdContainerView.this, clickableViews, isUsedByUser, pid);
                // The content view's own width and height carry over to the wrapper, with
                // WRAP_CONTENT when it has no layout params.
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                addView(currentAd.wrapInLayout(AdContainerView.this, getContext(), contentView), params == null ? LayoutParams.WRAP_CONTENT : params.width,
                        params == null ? LayoutParams.WRAP_CONTENT : params.height);
                // The corner was added before the wrapper, so it must be raised to stay on top.
                if (cornerView != null) {
                    cornerView.bringToFront();
                }
            }
        });
    }


    /**
     * The badge image is created once and reused; removeAllViews detaches it between fills so it
     * can be added again, pinned to the top-left corner.
     */
    public final void addCornerView() {
        if (cornerView == null) {
            cornerView = new ImageView(getContext());
            cornerView.setImageResource(R.drawable.lib_adcorner_lefttop);
        }
        addView(cornerView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutParams layoutParams = (LayoutParams) cornerView.getLayoutParams();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        cornerView.setLayoutParams(layoutParams);
    }

    /**
     * Recurses through every descendant, so no view in the tree keeps a click listener or stays
     * clickable; null is ignored.
     */
    public void disableClicks(View v) {
        if (v == null) {
            return;
        }
        v.setOnClickListener(null);
        v.setClickable(false);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                disableClicks(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    public View getAdActionView() {
        return actionView;
    }

    public ViewGroup getAdArrowView() {
        return arrowView;
    }

    public View getAdBodyView() {
        return bodyView;
    }

    public ViewGroup getAdChoiceView() {
        return choiceView;
    }

    public View getAdCornerView() {
        return cornerView;
    }

    public AcbNativeAdIconView getAdIconView() {
        return iconView;
    }

    public AcbNativeAdPrimaryView getAdPrimaryView() {
        return primaryView;
    }

    public View getAdSubTitleView() {
        return subtitleView;
    }

    public View getAdTitleView() {
        return titleView;
    }

    public View getContentView() {
        return contentView;
    }

    public void setAdActionView(View adActionView) {
        this.actionView = adActionView;
    }

    public void setAdArrowView(ViewGroup adArrowView) {
        this.arrowView = adArrowView;
    }

    public void setAdBodyView(TextView adBodyView) {
        this.bodyView = adBodyView;
    }

    public void setAdChoiceView(ViewGroup adChoiceView) {
        this.choiceView = adChoiceView;
    }

    public void setAdIconView(AcbNativeAdIconView adIconView) {
        this.iconView = adIconView;
    }

    public void setAdPrimaryView(AcbNativeAdPrimaryView adPrimaryView) {
        this.primaryView = adPrimaryView;
    }

    public void setAdSubTitleView(TextView adSubTitleView) {
        this.subtitleView = adSubTitleView;
    }

    public void setAdTitleView(TextView adTitleView) {
        this.titleView = adTitleView;
    }

    /**
     * Affects later fills only; a badge already shown stays until the next fill removes all views.
     */
    public void disableCorner() {
        this.cornerEnabled = false;
    }

    /**
     * Static accessors that read the container's flags or add its corner directly.
     */
    public static boolean isReleaseCheckEnabled(AdContainerView container) {
        return container.releaseCheckEnabled;
    }

    public static boolean isCornerEnabled(AdContainerView adContainerView) {
        return adContainerView.cornerEnabled;
    }

    public static void addCorner(AdContainerView adContainerView) {
        adContainerView.addCornerView();
    }
}
