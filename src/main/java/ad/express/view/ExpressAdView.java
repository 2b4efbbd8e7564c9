/*
 * Shows one express ad at a time and replaces it when an app call, a refresh timer, a visibility
 * change or a pricier pooled ad asks for it. Every request goes through refreshAd or requestAd,
 * which merge the source and reason into shared fields, reuse an unexpired loadedAd or start one
 * ExpressAdLoader, then run a finish step that calls switchAd. switchAd wraps the ad's view, runs
 * a TransitionStyle from the old view to the new one, and only then releases the previous ad and
 * calls finishSwitch to rearm the refresh timer. The switching flag keeps switches from
 * overlapping, and ShownAd enforces the vendor's minimum show time. destroy must be called to
 * unregister listeners, stop timers and release ads.
 */
package ad.express.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.AdPoolManager;
import ads.core.Ad2;
import ads.core.ExpressAd;
import ads.core.AdConfig;
import app.sdk.core.config.values.AppFacade;
import ads.container.AdContainerIds;
import ads.analytics.FirebaseEventLogger;
import app.nativead.NativeAdView;
import app.transition.TransitionStyle;
import ads.config.AdPlacementConfig;
import ads.config.AdType;
import ads.config.PlacementController;
import app.analytics2.EventTracker;
import app.etl.params.AdError;
import app.etl.params.AppExecutors;
import app.etl.params.Logger;
import app.etl.params.SystemUtils;
import app.task2.DelayedRunnable;
import gartatia.config.ConfigMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.vallara.ads.expressad.SingleExpressAdView;
import net.vallara.canary.Canary;

/**
 * 支持无缝切换和支持动画的 Express 广告位，可以支持最基本的样式定制。
 */
public class ExpressAdView extends RelativeLayout implements PlacementController.PriorityListener, ExpressVisibilityChecker.VisibilityListener {
	private static final String TAG = "AcbExpressAdView";

	private final String placementId;
	private String scene;
	/**
	 * Set as the last step of destroy; the posted app runnables, shouldSwitch, onUpdate and
	 * finishSwitch all check it so nothing starts after teardown.
	 */
	private boolean destroyed;

	/**
	 * Ordered by priority; requestAd keeps the highest source seen until the finish step resets it
	 * to None, and a non-forced cancelAdLoad leaves the load running while it is App.
	 */
	public enum RefreshSource {
		None (0),
		// 自动刷新
		Auto (1),
		// App 调用 prepareAd() 或 refreshAdNow()
		App (2);

		private int priority;

		RefreshSource(int priority) {
			this.priority = priority;
		}

		public boolean hasHigherPriorityThan(RefreshSource other) {
			return this.priority > other.priority;
		}
	}

	private RefreshSource refreshSource = RefreshSource.None;

	/**
	 * Ordered by priority; shouldSwitch lets reasons ranked above AutoSwitch (VisibilityChange,
	 * InitiativeSwitch) skip the minimum show time when the config is not strict.
	 */
	public enum SwitchReason {
		None (0),
		// 广告超时或窗口可见性变化
		AutoSwitch (1),
		// 窗口可见性变化
		VisibilityChange (2),
		// App 调用 refreshAdNow()
		InitiativeSwitch (3),
		;

		private int priority;

		SwitchReason(int priority) {
			this.priority = priority;
		}

		public boolean hasHigherPriorityThan(SwitchReason other) {
			return this.priority > other.priority;
		}
	}

	private SwitchReason switchReason = SwitchReason.None;

	/**
	 * Copied from the shown ad after each transition, and only while an ExpressAdViewListener is
	 * set; both stay 0 until then.
	 */
	private float displayedEcpm = 0;
	private float displayedCpmInfo = 0;

	private PrepareListener prepareListener;
	private AdReadyListener readyListener;
	private AdChanceListener adChanceListener;
	private ExpressAdViewListener listener;
	/**
	 * shownAd is the ad on screen, loadedAd the next one waiting to be shown, and switching is
	 * true from the start of switchAd until finishSwitch.
	 */
	private ShownAd shownAd;
	private ExpressAd loadedAd;
	private boolean switching;
	/**
	 * Error from the latest load, reported to the PrepareListener when no ad is ready.
	 */
	private AdError lastError;
	private AdPlacementConfig adConfig;
	private int priority;

	private DelayedRunnable refreshTimer;
	private ExpressAdLoader adLoader;
	/**
	 * Non-null while a preemption attempt is waiting, so onUpdate arms at most one at a time.
	 */
	private DelayedRunnable preemptTimer = null;

	/**
	 * Bit 0 turns on timed refresh and bit 1 switches on visibility changes; at 0, shouldSwitch
	 * accepts only InitiativeSwitch.
	 */
	private int autoSwitchMode = 0;
	private ExpressVisibilityChecker visibilityMonitor;

	/**
	 * Keyed by lower-cased vendor name with a "default" fallback; setCustomLayout writes only the
	 * "default" key.
	 */
	private Map<String, AdContainerIds> customLayouts = new HashMap<>();
	/**
	 * Shown before the first ad and used as the outgoing view of the first transition.
	 */
	private View defaultView;

	/**
	 * Copied onto each new ad wrapper in switchAd.
	 */
	private int gravity = Gravity.CENTER;

	public ExpressAdView(@NonNull Context context, String placementId, String scene) {
		this(context, placementId, scene, 0);
	}

	/**
	 * Loads the placement config before any request can read it, then registers with the
	 * placement's controller so onUpdate fires when its pool changes. With no controller there are
	 * no preemption callbacks. destroy undoes both registrations.
	 */
	public ExpressAdView(@NonNull Context context, String placementId, String scene, int priority) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setGravity(Gravity.CENTER);

		this.scene = scene;
		this.placementId = placementId;

		initAdConfig(this.placementId);
		autoSwitchMode = 0;

		visibilityMonitor = new ExpressVisibilityChecker(this, this);
		this.priority = priority;

		AppFacade.addListener(lifecycleObserver);
		PlacementController controller = ExpressAdManager.getInstance().getController(getContext(), this.placementId);
		if (controller != null) {
			controller.addPriorityListener(this);
		}
		Logger.info(TAG, "new AcbExpressAdView");
	}

	private ConfigMarker lifecycleObserver = new ConfigMarker() {

	};

	/**
	 * 请求广告并等待广告加载完成，结果通过回调通知。
	 *
	 * @param prepareCallback 回调
	 */
	public void prepareAd(final PrepareListener prepareCallback) {

		// Posted to the main handler so all state changes happen on one thread. A new callback
		// replaces an earlier one that has not been answered. With SwitchReason.None and mode 0,
		// shouldSwitch refuses the switch, so the ad is only loaded and held in loadedAd.
		AppExecutors.getInstance().getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				prepareListener = prepareCallback;
				requestAd(RefreshSource.App, SwitchReason.None);
			}
		});
	}

	private void initAdConfig(String placementId) {
		// Reads the values under the express config key and the placement id; the code that uses
		// adConfig checks it for null.
		Map<String, ?> allAdConfigs = AppFacade.getValues(new String[]{AdType.EXPRESS.getConfigKey(), placementId});
		adConfig = AdPlacementConfig.fromMap(AdType.EXPRESS.getTypeTag(), placementId, allAdConfigs);
	}

	/**
	 * 以主动切换的原因立即发起广告请求并切换广告
	 */
	public void refreshAdNow() {
		// Unlike prepareAd, this goes through refreshAd, so shouldSwitch can refuse it before any
		// load starts.
		AppExecutors.getInstance().getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				refreshAd(RefreshSource.App, SwitchReason.InitiativeSwitch);
			}
		});
	}

	private int getRefreshIntervalInMs() {
		// The config interval is in seconds, so 30 gives 30000 ms; with no config the result is 0.
		return adConfig == null ? 0 : adConfig.getAutoRefresh().getInterval() * 1000;
	}

	private void cancelAdLoad(boolean force) {
		// A non-forced cancel skips a request started by the app, so prepareAd and refreshAdNow
		// still get their result; after a cancel, a preload is asked for when auto switching is
		// on.
		if (!force && refreshSource == RefreshSource.App) {
			return;
		}
		if (adLoader != null) {
			adLoader.cancel();
			adLoader = null;
			preloadIfAutoSwitch();
		}
	}

	/**
	 * Preempts only when the new CPM is above the shown CPM and at least shown CPM times the
	 * vendor's ratio. With shown CPM 2 and ratio 1.5, a request of 3 passes and 2.5 fails. An
	 * empty slot always passes.
	 */
	private boolean canPreempt(float requestedCpm) {
		if (shownAd == null) {
			return true;
		}
		Logger.debug(TAG, "Can Preempt Show Ad = " + shownAd.ad.getCpmInfo());
		if (shownAd.ad.getCpmInfo() < requestedCpm) {
			AdConfig vendorConfig = shownAd.ad.getVendorConfig();
			if (shownAd.ad.getCpmInfo() * vendorConfig.getShowPreemptionRatio() <= requestedCpm) {
				return true;
			}
		}
		Logger.info(TAG, "Can not preempt show because CPM is not high enough");
		return false;
	}

	private boolean shouldSwitch(SwitchReason reason) {
		if (destroyed) {
			Logger.info(TAG, "Already Destroyed, should NOT.");
			return false;
		}
		// In mode 0 only an InitiativeSwitch can replace the ad; otherwise an invisible view
		// refuses every reason but InitiativeSwitch.
		if (autoSwitchMode == 0) {
			if (reason == SwitchReason.InitiativeSwitch) {
				if (shownAd == null) {
					Logger.info(TAG, "No Ads showing, should SWITCH.");
					return true;
				}
				// Here the reason is always InitiativeSwitch, so the priority test passes and only
				// a non-strict config can skip the minimum show time.
				if ((adConfig != null && !adConfig.isStrictMinShowTime() && reason.hasHigherPriorityThan(SwitchReason.AutoSwitch)) ||
						shownAd.isShownLongEnough()) {
					Logger.info(TAG, "ShownLongEnough, should SWITCH.");
					return true;
				}
				Logger.info(TAG, "Not ShownLongEnough, should NOT.");
				return false;
			}
			Logger.info(TAG, "Not InitiativeRefreshAd, should NOT.");
			return false;
		}
		if (!visibilityMonitor.isVisible() && reason != SwitchReason.InitiativeSwitch) {
			Logger.info(TAG, "Not visible, should NOT.");
			return false;
		}
		if (shownAd == null) {
			Logger.info(TAG, "No Ads showing, should SWITCH.");
			return true;
		}
		if ((adConfig != null && !adConfig.isStrictMinShowTime() && reason.hasHigherPriorityThan(SwitchReason.AutoSwitch)) ||
				shownAd.isShownLongEnough()) {
			Logger.info(TAG, "ShownLongEnough, should SWITCH.");
			return true;
		}
		Logger.info(TAG, "Not ShownLongEnough, should NOT.");
		return false;
	}

	/**
	 * 延时尝试从广告池中取出更高价的广告预占显示。
	 */
	@Override
	public void onUpdate() {
		// An ongoing load takes precedence, and only one delayed attempt is kept at a time.
		if (adLoader != null) {
			Logger.info(TAG, "is loading ad，so not showPreemption");
			return;
		}
		if (destroyed) {
			Logger.info(TAG, "The expressAdView is destroyed, so not showPreemption");
			return;
		}
		if (preemptTimer != null) {
			Logger.info(TAG, "already delay showPreemption");
			return;
		}

		// Waits out the rest of the minimum show time. With a 30 s minimum and 12 s already shown,
		// the delay is 18000 ms; an empty slot tries at once.
		int delayInMs = (shownAd == null || shownAd.isShownLongEnough()) ? 0 : shownAd.getRemainingMs();
		Logger.info(TAG, "delay " + delayInMs + "ms to preemptShow");
		preemptTimer = new DelayedRunnable();
		preemptTimer.postDelayed(new Runnable() {
			@Override
			public void run() {
				Logger.info(TAG, "try showPreemption");
				// Clear the handle first so that a later onUpdate can arm a new timer
				// even if this run returns early.
				preemptTimer = null;
				// A load started during the delay takes over, and this attempt is dropped.
				if (adLoader != null) {
					return;
				}
				// Proceeds when the slot is empty and visible, or when preemption is on, a switch
				// is allowed and the controller's first CPM beats the shown ad.
				if ((shownAd == null && visibilityMonitor.isVisible()) ||
						(isRefreshEnabled() && shouldSwitch(SwitchReason.AutoSwitch) && canPreemptShow())) {
					PlacementController controller = ExpressAdManager.getInstance().getController(getContext(), placementId);
					// fetchAds takes one ad out of the pool; if it is rejected below,
					// refreshInventory puts it back.
					List<Ad2> fetchadList = controller == null ? null : controller.fetchAds(1, null, placementId);
					if (fetchadList == null || fetchadList.isEmpty()) {
						return;
					}
					notifyReadyListener();
					ExpressAd adtoShow = ExpressAdLoader.createAd(fetchadList.get(0), controller.getPlacement());
					Logger.info(TAG, "Fetch Ad from controller and try showPreemption");
					Logger.info(TAG, "On New Ads Loaded = " + adtoShow.getCpmInfo());
					// Checks again with the CPM of the ad actually fetched, which can differ from
					// the controller's first CPM.
					if (shownAd != null && !canPreempt(adtoShow.getCpmInfo())) {
						Logger.info(TAG, "Put ad back into pool");
						controller.refreshInventory(fetchadList);
						return;
					}
					Logger.info(TAG, "Do showPreemption");
					// A waiting loadedAd is pushed out: an expired one is released and a fresh one
					// goes back to the pool.
					if (loadedAd != null) {
						if (loadedAd.isExpired()) {
							loadedAd.release();
						} else {
							controller.refreshInventory(Collections.singletonList((Ad2) loadedAd));
						}
					}
					loadedAd = adtoShow;
					logAdState();
					// switchAd runs shouldSwitch again; in mode 0 an AutoSwitch is refused and the
					// fetched ad stays in loadedAd.
					switchAd(SwitchReason.AutoSwitch);
				}
			}
		}, delayInMs);
	}

	private void refreshAd(RefreshSource source, SwitchReason reason) {
		// A refused switch still goes through finishSwitch, so the refresh timer keeps being
		// rearmed.
		if (!shouldSwitch(reason)) {
			finishSwitch();
			return;
		}

		// The event value joins placement and reason, such as "p1$&AutoSwitch".
		FirebaseEventLogger.logFirebaseEvent("AcbAds_Info_ExpressAdViewRefresh", "refresh", placementId + "$&" + reason.toString());
		if (adChanceListener != null) {
			adChanceListener.onAdChance();
		}
		Logger.info(TAG, "start switchAd");
		requestAd(source, reason);
	}

	private void requestAd(RefreshSource requestSource, SwitchReason requestReason) {
		// Requests made before a load finishes are merged: if Auto/AutoSwitch is waiting and
		// App/InitiativeSwitch arrives, the fields become App/InitiativeSwitch. The one finish
		// step reads them when it runs and then resets both to None.
		if (requestReason.hasHigherPriorityThan(switchReason)) {
			switchReason = requestReason;
		}
		if (requestSource.hasHigherPriorityThan(refreshSource)) {
			refreshSource = requestSource;
		}
		final Runnable finish = new Runnable() {
			@Override
			public void run() {
				notifyPrepareResult();
				notifyReadyListener();
				switchAd(switchReason);
				switchReason = SwitchReason.None;
				refreshSource = RefreshSource.None;
			}
		};

		if (loadedAd != null && !loadedAd.isExpired()) {
			// A fresh loadedAd is used without loading, but finish is still posted so the callback
			// order matches the load path.
			new Handler().post(finish);
		} else {
			if (loadedAd != null && loadedAd.isExpired()) {
				loadedAd.release();
				loadedAd = null;
			}
			// While a load is running, a later request only merges its source and reason; the
			// running load's finish step serves it.
			if (adLoader == null) {
				adLoader = ExpressAdManager.getInstance().createLoader(placementId);
				Logger.info(TAG, "start load ad");
				// Asks for one ad; onAdsLoaded may fire more than once, so results are collected
				// and only the first is kept.
				adLoader.loadAds(1, new ExpressAdLoader.LoadListener() {
					private List<ExpressAd> ads = new ArrayList<>();

					@Override
					public void onAdsLoaded(ExpressAdLoader loader, List<ExpressAd> ads) {
						if (ads != null) {
							this.ads.addAll(ads);
						}
					}

					@Override
					public void onLoadFinished(ExpressAdLoader loader, AdError adError) {
						Logger.info(TAG, "load ad finished : " + adError);
						lastError = adError;
						// Cleared before finish runs so a later request or onUpdate can start new
						// work.
						adLoader = null;
						if (!this.ads.isEmpty()) {
							// Check runs only in debug builds.
							if (Logger.isDebug()) {
								if (null != loadedAd) {
									throw new AssertionError("toShowExpressAd should be null");
								}
							}
							loadedAd = this.ads.get(0);
							logAdState();
						}
						finish.run();
					}
				});
			}
		}
	}

	private void notifyPrepareResult() {
		// One-shot: reports the waiting ad's CPM or lastError, then drops the callback.
		if (prepareListener != null) {
			if (loadedAd != null) {
				prepareListener.onAdReady(this, loadedAd.getCpmInfo());
			} else {
				prepareListener.onPrepareAdFailed(this, lastError);
			}
			prepareListener = null;
		}
	}

	private void notifyReadyListener() {
		// One-shot: cleared even when no ad is ready, in which case it is never called.
		if (readyListener != null) {
			if (loadedAd != null) {
				readyListener.onAdReady(this, loadedAd.getCpmInfo());
			}
			readyListener = null;
		}
	}

	/**
	 * Called at the end of every switch attempt, successful or not.
	 */
	private void restartRefresh() {
		preloadIfAutoSwitch();
		scheduleRefresh();
	}

	private void switchAd(SwitchReason switchReason) {
		// Steps: guard against overlap, check shouldSwitch, build the ad view, wrap and add it,
		// hand loadedAd over to shownAd, then animate. Every early return goes through
		// finishSwitch so switching is cleared.
		if (switching) {
			return;
		}
		switching = true;

		if (loadedAd == null) {
			finishSwitch();
			return;
		}

		if (!shouldSwitch(switchReason)) {
			finishSwitch();
			return;
		}
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. On a 1080 px wide screen with
		// density 3, the icon target is 240 px and the image height is capped at 568 px (1080 /
		// 1.9).
		if (adConfig != null && adConfig.isNeedCompressImage()) {
			if (loadedAd instanceof NativeAdView) {
				((NativeAdView) loadedAd).setBitmapConfig(Bitmap.Config.RGB_565);
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int width = dm.widthPixels;
				int scaledPx16 = (int) (dm.density * 80f);
				int maxHeight = (int) (width / 1.9);
				((NativeAdView) loadedAd).setTargetSizes(scaledPx16, scaledPx16, width, maxHeight);
			}
		}

		View view;

		if (loadedAd instanceof NativeAdView) {
			// Lower-cased with Locale.ENGLISH so keys match on any device locale; vendors with no
			// entry use the "default" layout.
			AdContainerIds layout = customLayouts.get(loadedAd.getVendor().getName().toLowerCase(Locale.ENGLISH));
			if (layout == null) {
				layout = customLayouts.get("default");
			}
			view = ((NativeAdView) loadedAd).inflateView(getContext(), layout, scene);
		} else {
			view = loadedAd.createView(getContext(), scene);
		}

		// An ad that cannot build a view is dropped, and the current ad stays on screen.
		if (view == null) {
			loadedAd.release();
			loadedAd = null;
			finishSwitch();
			return;
		}

		RelativeLayout wrapper = ExpressAdManager.getInstance().isEnabled() ? new SingleExpressAdView(getContext(), loadedAd.getVendorConfig()) : new RelativeLayout(getContext());
		wrapper.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		wrapper.setGravity(gravity);
		wrapper.addView(view);
		// The new wrapper is added on top while the old view is still in place, so the transition
		// can run between them.
		addView(wrapper);

		final ShownAd previous = shownAd;
		shownAd = new ShownAd(loadedAd, wrapper);
		List<Ad2> ads = new ArrayList<>();
		ads.add(loadedAd);
		AdPoolManager.getInstance().addAds(placementId, ads);
		// A click calls forceSwitch, so the next switch no longer waits for the minimum show time.
		shownAd.ad.setClickListener(new ExpressAd.AdClickListener() {
			@Override
			public void onAdClick(ExpressAd expressAd) {
				if (listener != null) {
					listener.onAdClicked(ExpressAdView.this);
				}
				shownAd.forceSwitch();

				String vendorName = shownAd.ad.getVendor().getName().toLowerCase(Locale.ENGLISH);
				if (!TextUtils.isEmpty(vendorName) && (vendorName.endsWith("express") || vendorName.endsWith("banner"))) {
					Map<String, Object> fa = new HashMap<>();
					fa.put(shownAd.ad.getVendorConfig().getPlacement(), "");
					EventTracker.trackEvent("lib_3", fa);
					EventTracker.trackEvent("lib_3", null);

				}
			}
		});
		// From here on, shownAd owns the ad.
		loadedAd = null;
		logAdState();

		if (Logger.isDebug()) {
			Toast.makeText(getContext(), "ExpressAd Switching:[" + placementId + "]", Toast.LENGTH_SHORT).show();
		}

		String vendorName = shownAd.ad.getVendor().getName().toLowerCase(Locale.ENGLISH);
		if (!TextUtils.isEmpty(vendorName) && (vendorName.endsWith("express") || vendorName.endsWith("banner"))) {
			Map<String, Object> fa = new HashMap<>();
			fa.put(shownAd.ad.getVendorConfig().getPlacement(), "");
		}

		// Starts the minimum-show-time clock; it is recorded only once per ShownAd.
		shownAd.recordShowTime();

		// After this, setDefaultView stores its view without adding it.
		hasShownAd = true;

		// Runs after the transition. The previous ad is released only here, so its view stays
		// valid while it animates out.
		final Runnable onShown = new Runnable() {
			@Override
			public void run() {
				if (shownAd.ad instanceof NativeAdView) {
					((NativeAdView) shownAd.ad).showBubble();
				}

				if (previous != null) {
					previous.ad.release();
					previous.adView.animate().setListener(null);
				}

				if (listener != null) {
					try {
						if (shownAd != null) {
							if (shownAd.ad != null) {
								displayedEcpm = shownAd.ad.getEcpm();
								displayedCpmInfo = shownAd.ad.getCpmInfo();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();

					}
					listener.onAdShown(ExpressAdView.this);
				}
				finishSwitch();
			}
		};
		TransitionStyle style = TransitionStyle.fromValue(adConfig != null ? adConfig.getSwitchAnimationStyle() : null);
		// Before the first measure, the transition waits for the next global layout and removes
		// its listener after one call.
		if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
			style.perform(this, previous == null ? defaultView : previous.adView, shownAd.adView, onShown);
		} else {
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						shownAd.adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						shownAd.adView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					style.perform(ExpressAdView.this, previous == null ? defaultView : previous.adView, shownAd.adView, onShown);
				}
			});
		}

	}

	/**
	 * Clears the guard that switchAd sets, then rearms the refresh unless the view is destroyed.
	 */
	private void finishSwitch() {
		switching = false;
		if (!destroyed) {
			restartRefresh();
		}
	}

	// 开启自动切换时，请求管理器预加载广告
	private void preloadIfAutoSwitch() {
		// Asks the manager to preload one ad whenever auto switching is on.
		if (autoSwitchMode != 0) {
			ExpressAdManager.getInstance().preload(1, placementId);
		}
	}

	/**
	 * With no controller the threshold is 0, so canPreempt fails whenever an ad with a
	 * non-negative CPM is shown.
	 */
	private boolean canPreemptShow() {
		PlacementController controller = ExpressAdManager.getInstance().getController(getContext(), placementId);
		float threshold = (controller == null ? 0 : controller.getFirstCpm());
		return canPreempt(threshold);
	}

	/**
	 * 预占接口会延时调用，所以在某些场景下会导致在 acbExpressAdView 不可见的情况下显示广告，
	 * 所以当不需要在 expressAd 不可见的情况加载广告时，调用@see #cancelPreemptTimer
	 */
	private void cancelPreemptTimer() {
		if (preemptTimer != null) {
			preemptTimer.cancel();
			preemptTimer = null;
		}
	}

	/**
	 * Forced cancel also stops loads started by the app. Each timer and monitor is stopped before
	 * the ads are released, and destroyed is set last.
	 */
	public void destroy() {
		removeAllViews();

		cancelRefresh();
		cancelAdLoad(true);

		visibilityMonitor.stop();
		visibilityMonitor.clearActivity();
		cancelPreemptTimer();
		if (shownAd != null) {
			shownAd.ad.release();
			shownAd.adView.animate().setListener(null);
		}
		if (loadedAd != null) {
			loadedAd.release();
		}
		listener = null;
		AppFacade.removeListener(lifecycleObserver);
		PlacementController controller = ExpressAdManager.getInstance().getController(getContext(), placementId);
		if (controller != null) {
			controller.removePriorityListener(this);
		}
		SystemUtils.runSafely(new Runnable() {
			@Override
			public void run() {
				Canary.refWatcher.watch(ExpressAdView.this);
			}
		}, "Canary");
		destroyed = true;
	}

	/**
	 * @return 配置中是否开启了预占显示
	 */
	public boolean isRefreshEnabled() {
		// True only when the config has a showPreemption section that is enabled; onUpdate uses it
		// to gate preemption.
		return adConfig != null && adConfig.getShowPreemption() != null && adConfig.getShowPreemption().isEnabled();
	}

	public float getAdDisplayedCpmInfo() {
		return displayedCpmInfo;
	}

	public float getAdDisplayedEcpm() {
		return displayedEcpm;
	}

	/**
	 * The priority given to the constructor, reported to PlacementController through
	 * PriorityListener.
	 */
	@Override
	public int getPriority() {
		return priority;
	}

	/**
	 * Each prepareAd gets one of these calls at most, after which the callback is cleared.
	 */
	public interface PrepareListener {
		void onAdReady(ExpressAdView adView, float cpm);

		void onPrepareAdFailed(ExpressAdView adView, AdError error);
	}

	public interface AdReadyListener {
		void onAdReady(ExpressAdView adView, float cpm);
	}

	public interface ExpressAdViewListener {
		void onAdShown(ExpressAdView adView);

		void onAdClicked(ExpressAdView adView);
	}

	public interface AdChanceListener {
		void onAdChance();
	}

	public void setAdChanceListener(AdChanceListener adChanceListener) {
		this.adChanceListener = adChanceListener;
	}

	/**
	 * shownTimeMs is -1 until recordShowTime runs.
	 */
	private static class ShownAd {
		private ExpressAd ad;
		private View adView;
		private long shownTimeMs;
		private boolean switchForced = false;

		ShownAd(ExpressAd ad, View adView) {
			this.ad = ad;
			this.adView = adView;
			shownTimeMs = -1;
		}

		private void forceSwitch() {
			switchForced = true;
		}

		/**
		 * With a 30 s minimum, it returns false 20000 ms after showing and true from 30000 ms, or
		 * at once after a click.
		 */
		private boolean isShownLongEnough() {
			if (shownTimeMs == -1) {
				return false;
			}
			return switchForced || System.currentTimeMillis() - shownTimeMs >= ad.getVendor().getMinShowTimeSeconds() * 1000;
		}

		private void recordShowTime() {
			if (shownTimeMs == -1) {
				shownTimeMs = System.currentTimeMillis();
			}
		}

		/**
		 * Gives the full minimum when no time is recorded; 12 s into a 30 s minimum it returns
		 * 18000.
		 */
		private int getRemainingMs() {
			long base = shownTimeMs;
			int timeoutMs = ad.getVendor().getMinShowTimeSeconds() * 1000;
			return base == -1 ? timeoutMs : (int) (timeoutMs - (System.currentTimeMillis() - shownTimeMs));
		}
	}

	/**
	 * Before any ad has been shown, the view is added at once; after that it is only kept for
	 * later transitions.
	 */
	public void setDefaultView(View defaultView) {
		this.defaultView = defaultView;
		if (!hasShownAd) {
			this.defaultView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			addView(this.defaultView);
		}
	}

	private boolean hasShownAd;

	private void scheduleRefresh() {
		// Any earlier timer is cancelled first; the runnable checks bit 0 again because the mode
		// may have changed during the delay.
		if (adConfig != null && adConfig.getAutoRefresh().isEnabled() && (autoSwitchMode & 1) != 0) {
			cancelRefresh();
			refreshTimer = new DelayedRunnable();
			refreshTimer.postDelayed(new Runnable() {
				@Override
				public void run() {
					if ((autoSwitchMode & 1) == 0) {
						return;
					}
					refreshAd(RefreshSource.Auto, SwitchReason.AutoSwitch);
				}
			}, getRefreshIntervalInMs());
		}
	}

	private void cancelRefresh() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}

	/**
	 * 设置自动切换模式：第 0 位开启定时自动刷新，第 1 位在可见性变化时切换广告；为 0 时停止可见性监听。
	 * @param autoSwitchMode 自动切换模式
	 */
	public void setAutoSwitchAd(int autoSwitchMode) {
		// Repeating the current mode does nothing; a change cancels any load not started by the
		// app, then starts or stops the refresh timer and the visibility monitor.
		if (this.autoSwitchMode == autoSwitchMode) {
			return;
		}
		this.autoSwitchMode = autoSwitchMode;
		cancelAdLoad(false);
		if ((autoSwitchMode & 1) == 0) {
			// stop auto refresh
			cancelRefresh();
		} else {
			// start auto refresh
			scheduleRefresh();
		}
		if (autoSwitchMode != 0) {
			visibilityMonitor.start();
		} else {
			visibilityMonitor.stop();
		}
	}

	/**
	 * In mode 3 both bits act when the view becomes visible: it switches for the visibility
	 * change, rearms the timer and refreshes if the slot is empty. When hidden, the timer, any
	 * non-app load and any waiting preemption are all cancelled.
	 */
	@Override
	public void onVisibilityChanged() {
		if (visibilityMonitor.isVisible()) {
			if ((autoSwitchMode & 2) == 2) {
				refreshAd(RefreshSource.Auto, SwitchReason.VisibilityChange);
			}
			if ((autoSwitchMode & 1) == 1) {
				scheduleRefresh();
				if (shownAd == null) { // 定时刷新模式下，如果没有显示中的广告，也触发一次自动切换
					refreshAd(RefreshSource.Auto, SwitchReason.AutoSwitch);
				}
			}
		} else {
			cancelRefresh();
			cancelAdLoad(false);

			cancelPreemptTimer();
		}
	}

	/**
	 * Tells the monitor that the view's activity may have changed after attaching.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		visibilityMonitor.onActivityChanged();
	}

	/**
	 * Stored only under the fallback key, so it applies to every vendor without its own layout.
	 */
	public void setCustomLayout(@NonNull AdContainerIds layout) {
		customLayouts.put("default", layout);
	}

	/**
	 * Does nothing outside debug builds.
	 */
	private void logAdState() {
		if (!Logger.isDebug()) {
			return;
		}
		String adViewer = shownAd != null ?
				String.format("Showing ad : (vendor = %s, CPM = %f)", shownAd.ad.getVendor().getName(), shownAd.ad.getCpmInfo())
				: "Showing ad : ";
		Logger.info(TAG, adViewer);
		adViewer = loadedAd != null ?
				String.format("toShow ad : (vendor = %s, CPM = %f)", loadedAd.getVendor().getName(), loadedAd.getCpmInfo())
				: "toShow ad : ";
		Logger.info(TAG, adViewer);
	}

	public void setExpressAdViewListener(ExpressAdView.ExpressAdViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Recorded so wrappers created later use it; wrappers already added keep their old gravity.
	 */
	@Override
	public void setGravity(int gravity) {
		super.setGravity(gravity);
		this.gravity = gravity;
	}

}
