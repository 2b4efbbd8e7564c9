/*
 * Base for native ads that a container view renders from text and image assets. Subclasses supply
 * the asset values, the clip check and click registration. registerView binds title, body, action,
 * icon and image into an AdContainerView and then hands the click views to the subclass.
 * handleShow and handleClick notify both listeners on the main thread and send impression or click
 * analytics. Icon and image files can be downloaded in advance through the shared cache; every
 * task carries this instance's tag, so release can cancel them all at once.
 */
package ads.core;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.sdk.core.support.download.FileDownloadTask;
import app.analytics2.EventTracker;
import d.a.e.d.session.AdClickReporter;
import app.etl.params.AdError;
import app.etl.params.AppContext;
import app.etl.params.AppExecutors;
import app.etl.params.EtlParamsUtils;
import app.etl.params.Logger;
import app.etl.params.SystemUtils;
import ads.analytics.AdReporter;
import ads.container.AdContainerView;
import autopilot.LegacyAutopilot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.vallara.AcbAdsProvider;
import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.autopilot.AutopilotEvent;

public abstract class NativeAdAdapter2 extends Ad2 {
    /**
     * Bit flags for loadAssetsInternal that can be OR-ed together: ICON_FLAG | IMAGE_FLAG is 3 and
     * queues the icon and then the image.
     */
    public static int ICON_FLAG = 0x01;
    public static int IMAGE_FLAG = 0x02;
    /**
     * Set by doRelease and exposed through isReleased; nothing in this class clears it again.
     */
    public boolean released = false;
    // Overrides for the bound ad assets, only applied in debug mode
    public static String imageUrlOverride;
    public static String iconUrlOverride;
    public static String subtitleOverride = "";
    public static String titleOverride = "";
    public static String bodyOverride = "";
    public static String actionOverride = "";
    /**
     * Notified together with extraAdListener on show and click; each is called only when non-null,
     * and both are cleared on release.
     */
    public AdListener adListener;
    public AdListener extraAdListener;
    /**
     * Set by cancelResourceLoad. Once set, loadAssetsAsync stops delivering results to its
     * callback.
     */
    public boolean cancelled;
    // Where release was called, kept for the debug check when a released ad is filled again
    public Throwable releaseLocation;

    public NativeAdAdapter2(AdConfig cfg) {
        super(cfg);
    }

    /**
     * Static bridges to instance members, called from the anonymous classes further down.
     */
    public static void loadAssets(NativeAdAdapter2 ad, int type, boolean localFirst, final LoadCallback callback) {
        ad.loadAssetsInternal(type, localFirst, callback);
    }

    public static AdListener getAdListener(NativeAdAdapter2 ad) {
        return ad.adListener;
    }

    public static boolean isCancelled(NativeAdAdapter2 ad) {
        return ad.cancelled;
    }

    public static String instanceTagOf(NativeAdAdapter2 adapter) {
        return adapter.getInstanceTag();
    }

    public static AdListener getExtraAdListener(NativeAdAdapter2 ad) {
        return ad.extraAdListener;
    }

    public abstract void registerClickViews(View view, List<View> clickViews);

    /**
     * Builds a new list on each call, so a caller may change it without affecting other callers.
     */
    public List<String> getAssetKeys() {
        List<String> assets = new ArrayList<>();
        assets.add("image");
        assets.add("icon");
        assets.add("title");
        assets.add("body");
        assets.add("subtitle");
        assets.add("callToAction");
        assets.add("content");
        return assets;
    }

    /**
     * Fetches the requested assets whose URLs are non-empty and calls the callback once, after
     * every download has finished. preferLocal is accepted but not read here.
     */
    public final void loadAssetsInternal(int typeFlag, final boolean preferLocal, final LoadCallback callback) {
        final List<Pair<String, Integer>> toLoad = new ArrayList<>();
        if ((typeFlag & ICON_FLAG) == ICON_FLAG && !TextUtils.isEmpty(getIconUrl())) {
            toLoad.add(Pair.create(getIconUrl(), ICON_FLAG));
        }
        if ((typeFlag & IMAGE_FLAG) == IMAGE_FLAG && !TextUtils.isEmpty(getImageUrl())) {
            toLoad.add(Pair.create(getImageUrl(), IMAGE_FLAG));
        }
        // Nothing to fetch still counts as success. The no-argument Handler is bound to the
        // calling thread's Looper, so onLoaded runs later on that thread, never inside this call.
        if (toLoad.isEmpty()) {
            if (callback != null) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(NativeAdAdapter2.this);
                    }
                });
            }
            return;
        }

        // Holds state shared by all listeners of this call, since anonymous classes can only
        // capture final locals.
        class ResourceLoadState {
            int completedCount = 0;
            AdError lastResult = null;
        }

        final ResourceLoadState state = new ResourceLoadState();
        for (Pair<String, Integer> assetKey : toLoad) {
            final String url = assetKey.first;
            final int currentFlag = assetKey.second;
            final FileDownloadTask task = new FileDownloadTask(AppContext.getContext(), url, null);
            task.setListener(new FileDownloadTask.FileDownloadListener() {
                public final void onFinished(AdError result) {
                    // Success and failure both count toward completion. Example: with icon and
                    // image queued, if the icon fails and the image then succeeds, onLoadFailed
                    // fires once, after the second finish, with the icon's error.
                    state.completedCount++;
                    if (result != null) {
                        // Only the latest error is kept: if both downloads fail, the later one's
                        // error is reported.
                        state.lastResult = result;
                    }
                    if (state.completedCount == toLoad.size() && callback != null) {
                        if (state.lastResult == null) {
                            callback.onLoaded(NativeAdAdapter2.this);
                        } else {
                            callback.onLoadFailed(NativeAdAdapter2.this, state.lastResult);
                        }
                    }
                }

                @Override
                public void onComplete() {
                    onFinished(null);
                    Logger.debug("AdAdapter", "load resource(" + (currentFlag == ICON_FLAG ? "icon" : "image") + ") success");
                }

                @Override
                public void onError(AdError err) {
                    // A null error is replaced with a created AdError so that the failure still
                    // sets lastResult and is not reported as success.
                    AdError result = err == null ? AdError.create(21) : err;
                    onFinished(result);
                    if (Logger.isDebug()) {
                        Logger.debug("AdAdapter", "load resource(" + (currentFlag == ICON_FLAG ? "icon" : "image") + ") failed : " + err);
                    }
                }
            });
            // The tag lets cancelResourceLoad remove all of this ad's downloads with a single
            // cancelByTag call.
            task.setTag(getInstanceTag());
            DefaultAdHolder.getSharedCache().submit(task);
            Logger.debug("AdAdapter", "start load resource : " + (currentFlag == ICON_FLAG ? "icon" : "image"));
        }
    }

    public View wrapInLayout(AdContainerView containerView, Context context, View innerView) {
        FrameLayout wrapper = new FrameLayout(context);
        // The inner view keeps its own width and height; without layout params both become
        // WRAP_CONTENT.
        ViewGroup.LayoutParams params = innerView.getLayoutParams();
        wrapper.addView(innerView,
                params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width,
                params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapper.setVisibility(View.VISIBLE);
        return wrapper;
    }

    public void bindIconView(Context context, AcbNativeAdIconView iconView) {
        // The override URL is used only in debug mode and only when it is non-empty.
        String text = (Logger.isDebug() && !TextUtils.isEmpty(iconUrlOverride)) ? iconUrlOverride : getIconUrl();
        iconView.loadIcon(context, text);
    }

    public void bindPrimaryView(Context context, AcbNativeAdPrimaryView primaryView) {
        String text = (Logger.isDebug() && !TextUtils.isEmpty(imageUrlOverride)) ? imageUrlOverride : getImageUrl();
        primaryView.loadImage(context, text);
    }

    public abstract String getIconUrl();

    public abstract String getImageUrl();

    public abstract String getActionText();

    public abstract String getBody();

    public abstract String getSubtitle();

    public abstract String getTitle();

    public abstract void releaseResources();

    public void setAdListener(AdListener callback) {
        adListener = callback;
    }

    /**
     * Fills whichever asset views the container provides and makes them non-clickable, so that
     * clicks are handled only by the views later given to registerClickViews.
     */
    public void bindTextAndViews(AdContainerView container) {
        View titleView = container.getAdTitleView();
        if (titleView != null) {
            titleView.setClickable(false);
            if (titleView instanceof TextView) {
                ((TextView) titleView).setText((Logger.isDebug() && !TextUtils.isEmpty(titleOverride)) ? titleOverride : getTitle());
            }
        }
        titleView = container.getAdSubTitleView();
        if (titleView != null) {
            titleView.setClickable(false);
            if (titleView instanceof TextView) {
                ((TextView) titleView).setText((Logger.isDebug() && !TextUtils.isEmpty(subtitleOverride)) ? subtitleOverride : getSubtitle());
            }
        }
        titleView = container.getAdBodyView();
        if (titleView != null) {
            titleView.setClickable(false);
            if (titleView instanceof TextView) {
                ((TextView) titleView).setText((Logger.isDebug() && !TextUtils.isEmpty(bodyOverride)) ? bodyOverride : getBody());
            }
        }
        titleView = container.getAdActionView();
        if (titleView != null) {
            titleView.setClickable(false);
            // Button is tested before TextView because Button extends TextView. In both branches
            // an empty or null action hides the view with GONE rather than showing blank text.
            if (titleView instanceof Button) {
                String action = (Logger.isDebug() && !TextUtils.isEmpty(actionOverride)) ? actionOverride : getActionText();
                if (action == null || action.length() < 1) {
                    titleView.setVisibility(View.GONE);
                } else {
                    ((Button) titleView).setText(action);
                }
            } else if (titleView instanceof TextView) {
                String action = (Logger.isDebug() && !TextUtils.isEmpty(actionOverride)) ? actionOverride : getActionText();
                if (action == null || action.length() < 1) {
                    titleView.setVisibility(View.GONE);
                } else {
                    ((TextView) titleView).setText(action);
                }
            }
        }
        AcbNativeAdIconView iconView = container.getAdIconView();
        if (iconView != null) {
            iconView.setClickable(false);
            bindIconView(container.getContext(), iconView);
        }
        AcbNativeAdPrimaryView primaryView = container.getAdPrimaryView();
        if (primaryView != null) {
            primaryView.setClickable(false);
            // The primary view is cleared before loading, so a reused container does not keep the
            // previous ad's content.
            primaryView.removeAllViews();
            bindPrimaryView(container.getContext(), primaryView);
        }
        ViewGroup choiceContainer = container.getAdChoiceView();
        if (choiceContainer != null) {
            choiceContainer.removeAllViews();
            // INVISIBLE keeps the choice container's layout space but shows nothing.
            choiceContainer.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isReleased() {
        return released;
    }

    public Throwable getLoactionThrowable() {
        return releaseLocation;
    }

    public boolean shouldShowCorner() {
        return true;
    }

    public void unregisterViews() {
    }

    /**
     * With a null container it logs and returns early, reporting ad_show_failed unless silent;
     * adChance and showTime are left unchanged.
     */
    public void registerView(AdContainerView adContainerView, List<View> clickableAssets, boolean silent, String chance) {
        if (adContainerView == null) {
            Logger.error("registerView(), hsNativeAdContainerView is null, Return Null!");
            if (!silent) {
                Map<String, String> params = AdReporter.buildAdParams(getVendorConfig());
                params.put("reason", "hsNativeAdContainerView is empty");
                AdReporter.sendRepeated("ad_show_failed", params, 1);
            }
            return;
        }

        // Stored for later impression and click reports, which read adChance.
        adChance = chance;

        Map<String, String> adParams = AdReporter.buildAdParams(getVendorConfig());
        adParams.put("ui_tag", uiTag);
        adParams.put("ad_chance", chance);
        showTime = System.currentTimeMillis();

        bindTextAndViews(adContainerView);
        View contentView = adContainerView.getContentView();
        // The clip check only decides whether a debug toast appears when the policy mode is TOAST;
        // registration continues either way.
        if (isContentClipped(adContainerView)) {
            if (getVendorConfig().getSettingsFormat() != null
                && getVendorConfig().getSettingsFormat().getPolicyMode() == AdDisplayConfig.PolicyMode.TOAST
                && Logger.isDebug()) {
                Toast.makeText(contentView.getContext(), getVendor().getName() + "元素显示不全，不符合Policy", Toast.LENGTH_SHORT).show();
            }
        }

        // Runs after binding, so the subclass registers views that already hold this ad's content.
        registerClickViews(contentView, clickableAssets);

        String vendor = getVendor().getName().toLowerCase(Locale.ENGLISH);
        if (!TextUtils.isEmpty(vendor) && vendor.endsWith("native")) {
            Map<String, Object> props = new HashMap<>();
            props.put(getVendorConfig().getPlacement(), "");
        }
    }

    public abstract boolean isContentClipped(AdContainerView container);

    /**
     * Starts the download on the worker thread. Results are posted back through a Handler created
     * here, so the calling thread needs a Looper and receives the callback.
     */
    public void loadAssetsAsync(int typeFlag, boolean preferLocal, final LoadCallback callback) {
        final Handler handler = new Handler();
        AppExecutors.getInstance().getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                NativeAdAdapter2.loadAssets(
                        NativeAdAdapter2.this,
                        typeFlag,
                        preferLocal,
                        callback == null ? null : new LoadCallback() {
                            @Override
                            public void onLoaded(final NativeAdAdapter2 loadedAd) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Cancellation is checked when the result is delivered, so
                                        // results that arrive after cancelResourceLoad are
                                        // dropped.
                                        if (!NativeAdAdapter2.isCancelled(NativeAdAdapter2.this)) {
                                            callback.onLoaded(loadedAd);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onLoadFailed(final NativeAdAdapter2 failedAd, final AdError error) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!NativeAdAdapter2.isCancelled(NativeAdAdapter2.this)) {
                                            callback.onLoadFailed(failedAd, error);
                                        }
                                    }
                                });
                            }
                        }
                );
            }
        });
    }

    @Override
    public void doRelease() {
        super.doRelease();
        released = true;
        releaseLocation = new Throwable("released here");
        releaseResources();
        cancelResourceLoad();
        adListener = null;
        extraAdListener = null;
    }

    @Override
    public void preLoadIcon() {
        boolean localFirst = true;
        // Passes no callback: the download only warms the shared cache and its result is
        // discarded.
        loadAssetsAsync(ICON_FLAG, localFirst, null);
    }

    @Override
    public void preLoadImage() {
        boolean localFirst = true;
        loadAssetsAsync(IMAGE_FLAG, localFirst, null);
    }

    @Override
    public boolean equalsAd(Object otherAd) {
        if (!(otherAd instanceof NativeAdAdapter2)) {
            return false;
        }
        NativeAdAdapter2 other = (NativeAdAdapter2) otherAd;
        // When either side has no package name, title and body decide; e.g. two ads that both have
        // an empty package name, title "A" and body "B" are equal. Otherwise only the package
        // names are compared.
        if (TextUtils.isEmpty(getPackageName()) || TextUtils.isEmpty(other.getPackageName())) {
            return TextUtils.equals(getTitle(), other.getTitle())
                && TextUtils.equals(getBody(), other.getBody());
        }
        return TextUtils.equals(getPackageName(), other.getPackageName());
    }

    @Override
    public String getAdinfo() {
        return "vendor = " + getVendor() +
                ", packageName = " + getPackageName() +
                ", title = " + getTitle() +
                ", body = " + getBody() +
                ", cpm = " + getCpmInfo() +
                ", ecpm = " + getEcpm() +
                ", expireTime = " + (int) getExpiredTime();
    }

    public void cancelResourceLoad() {
        // Set synchronously before the cancel is posted, so pending deliveries in loadAssetsAsync
        // are suppressed even before the worker runs cancelByTag.
        cancelled = true;
        AppExecutors.getInstance().getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("AdAdapter", "cancelLoadResource");
                DefaultAdHolder.getSharedCache().cancelByTag(NativeAdAdapter2.instanceTagOf(NativeAdAdapter2.this));
            }
        });
    }

    public boolean needsRefresh() {
        return false;
    }

    /**
     * Exceptions are caught and printed, so a failure in the impression callback log cannot stop
     * handleShow.
     */
    public final void reportImpression() {
        try {
            Map<String, String> params = AdReporter.buildAdParams(getVendorConfig());
            params.put("ui_tag", uiTag);
            params.put("ad_chance", adChance);
            showTime = System.currentTimeMillis();
            EtlParamsUtils.logAdImpressionCallback(requestId, sessionId, adChance, getVendorConfig(), requestExtras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the impression callback first, then notifies the listeners on the main thread, then
     * logs the impression and counts it.
     */
    public void handleShow() {
        reportImpression();
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getAdListener(NativeAdAdapter2.this) != null) {
                    getAdListener(NativeAdAdapter2.this).onAdShow();
                }
                if (getExtraAdListener(NativeAdAdapter2.this) != null) {
                    getExtraAdListener(NativeAdAdapter2.this).onAdShow();
                }
            }
        });

        Map<String, String> params = AdReporter.buildAdParams(getVendorConfig());
        params.put("ui_tag", uiTag);
        params.put("ad_chance", adChance);
        showTime = System.currentTimeMillis();
        EtlParamsUtils.logAdImpression(requestId, sessionId, adChance, getVendorConfig(), requestExtras);
        AcbAdsProvider.countImpression();
    }

    /**
     * Listeners are notified on the main thread. Vendors whose lower-cased name ends in "native"
     * also get event tracking and an autopilot click, and then the click is reported and counted.
     */
    public void handleClick() {
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getAdListener(NativeAdAdapter2.this) != null) {
                    getAdListener(NativeAdAdapter2.this).onAdClick(NativeAdAdapter2.this);
                }
                if (getExtraAdListener(NativeAdAdapter2.this) != null) {
                    getExtraAdListener(NativeAdAdapter2.this).onAdClick(NativeAdAdapter2.this);
                }
            }
        });

        String vendor = getVendor().getName().toLowerCase(Locale.ENGLISH);
        if (!TextUtils.isEmpty(vendor) && vendor.endsWith("native")) {
            Logger.debug("AutopilotAdClick - " + vendor);
            Map<String, Object> props = new HashMap<>();
            props.put(getVendorConfig().getPlacement(), "");
            EventTracker.trackEvent("lib_3", props);
            EventTracker.trackEvent("lib_3", null);
            SystemUtils.runSafely(new Runnable() {
                @Override
                public void run() {
                    LegacyAutopilot.onAdClick(AutopilotEvent.AdType.NativeAds, getVendor().getName());
                }
            }, "Autopilot");
        }

        HashMap<String, String> params = AdReporter.buildAdParams(getVendorConfig());
        params.put("ui_tag", uiTag);
        params.put("ad_chance", adChance);
        // clickTime is set just before the reports that use it; logAdClick also receives showTime
        // from the last show.
        clickTime = System.currentTimeMillis();
        AdReporter.sendRepeated("ad_click", params, 1);
        EtlParamsUtils.logAdClick(requestId, adChance, sessionId, showTime, getVendorConfig(), requestExtras);
        AcbAdsProvider.countClick();
        AdClickReporter.report(params, getAdMetaInfo(), clickTime);
    }

    /**
     * Unique for each live instance, e.g. "ads.core.SomeAd@12345678"; it tags and cancels this
     * ad's download tasks.
     */
    public final String getInstanceTag() {
        return getClass().getName() + "@" + System.identityHashCode(this);
    }

    /**
     * Exactly one of these methods is called per load request that has a callback.
     */
    public interface LoadCallback {
        void onLoaded(NativeAdAdapter2 loadedAd);

        void onLoadFailed(NativeAdAdapter2 failedAd, AdError error);
    }

    public interface AdListener {
        void onAdShow();

        void onAdClick(Ad2 clickedAd);
    }
}
