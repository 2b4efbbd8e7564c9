/*
 * Drives AdCaffe ads under Robolectric. Each show test requests a placement through
 * AdStrategyManager and expects exactly one loaded ad. It shows that ad, acts on the started
 * activity, view or dialog, then polls AdServer's per-path counters until the tracking calls
 * arrive. Other tests cover single pieces: failed and released bids on AdLoader adapters built
 * from a config map, the retry of a tracking URL that failed, the frequency check in LoadChecker,
 * the splash activity without an ad, and foreground tracking in AdCaffeManager. setUp runs before
 * every test. waitFor and idle drain the main looper while background work finishes.
 */
package com.ad.adcaffe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.interstitial.InterstitialActivity;
import com.ad.adcaffe.adview.interstitial.InterstitialView;
import com.ad.adcaffe.adview.rewardedvideo.RewardedVideoActivity;
import com.ad.adcaffe.adview.rewardedvideo.RewardedVideoView;
import com.ad.adcaffe.adview.splash.SplashAdActivity;
import com.ad.adcaffe.network.AdcaffeSdk;
import com.ad.adcaffe.network.AdCaffeManager;

import ad.waterfall.AdStrategyManager;
import ads.config.AdPlacementConfig;
import ads.config.AdType;
import ads.core.Ad2;
import ads.core.AdConfig;
import ads.core.AdLoadListener;
import ads.core.AdLoader;
import ads.core.FrequencyCap;
import ads.core.InterstitialAd;
import ads.core.LoadChecker;
import ads.core.RewardedAdAdapter;
import adserver.AdServer;
import app.adtrack.TrackPrefs;
import app.adtrack.TrackReporter;
import app.ads.config.AdRequestBuilder;
import app.ads.interstitial.InterstitialAdapter;
import app.ads.rewardedvideo.RewardedVideoAdapter;
import app.etl.params.AdError;
import lib.ads.sdk.adapter.nativead.NativeInterstitialAd;
import net.vallara.ads.adadapter.AdcaffepandaRewardedVideoAdapter.AdcaffepandaRewardedVideoAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The AdCaffe ads from the stand-in ad server (stubs/server/adserver), through the strategy request
 * of ad.waterfall.AdStrategyManager, the AdCaffe adapters and views, to their tracking calls.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCaffeAdsTest {

    /**
     * Set again in setUp before each test; activity is the host passed to each show call.
     */
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Started before every test; the tracking assertions count the requests it receives.
        AdServer.start();
        app = RuntimeEnvironment.getApplication();
        // A device always has one; Robolectric's has none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // setup() takes the activity through create, start and resume, so show() gets a resumed
        // host.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void rewardedVideoShowsGrantsItsRewardAndTracks() throws Exception {
        // Cast to the concrete adapter to reach its reward listener and its rewardedVideoView
        // field.
        RewardedVideoAdapter ad = (RewardedVideoAdapter) load(AdType.REWARDED_VIDEO).get(0);
        final int[] rewarded = {0};
        ad.setRewardListener(new RewardedAdAdapter.RewardedAdListener() {
            public void onFailed(AdError error) {
            }

            public void onComplete() {
            }

            // Amounts are summed, so a reward granted twice would show as 2 and fail the check
            // below.
            public void onRewarded(int amount) {
                rewarded[0] += amount;
            }

            public void onRewardedClick() {
            }

            public void onClose() {
            }
        });
        ad.show(activity, "test");
        idle();
        // show() only starts RewardedVideoActivity. Robolectric records the intent without
        // launching it, so the test builds the activity from that intent itself.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RewardedVideoActivity.class.getName(), started.getComponent().getClassName());
        RewardedVideoView view = ad.rewardedVideoView;
        Robolectric.buildActivity(RewardedVideoActivity.class, started).setup();
        // Read after the activity's setup, which puts the creative into the view's WebView.
        WebView webView = view.getImageWebView();
        // The creative calls the "adcaffejava" bridge as its video plays out.
        runBridgeCalls(shadowOf(webView).getJavascriptInterface("adcaffejava"), view.getAdDisplayed().adm);
        // Lets the reward and close-button updates posted by the bridge calls run before the
        // checks.
        idle();
        assertEquals(1, rewarded[0]);
        assertEquals(View.VISIBLE, view.getCloseButton().getVisibility());
        // Calls the WebView client directly with the ad's CTA URL, as a tap on a link in the
        // creative would, to produce the click report.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, view.getAdDisplayed().ad.ctaurl);
        // Each count must be exactly 1, so a duplicate impression, reward or click report also
        // fails the test.
        waitFor(() -> AdServer.count("imp/5") == 1 && AdServer.count("reward/5") == 1 && AdServer.count("click/5") == 1);
    }

    @Test
    public void interstitialShowsAndTracks() throws Exception {
        InterstitialAdapter ad = (InterstitialAdapter) load(AdType.INTERSTITIAL).get(0);
        ad.show(activity, "test");
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(InterstitialActivity.class, started).setup();
        // A click on the interstitial's image must send the click report along with the
        // impression.
        ad.interstitialView.imageView.performClick();
        waitFor(() -> AdServer.count("imp/2") == 1 && AdServer.count("click/2") == 1);
    }

    @Test
    public void interstitialClosedWithTheBackKeyIsDismissed() {
        Ad ad = new Ad();
        // A hand-built ad with inline markup needs no server round trip; an empty tracker list
        // keeps the view from sending impression reports.
        ad.isadm = 1;
        ad.adm = "<html></html>";
        ad.imptracers = new ArrayList<>();
        InterstitialView view = new InterstitialView(app);
        view.adDisplayed = ad;
        final int[] dismissed = {0};
        view.setInterstitialAdListener(new InterstitialView.InterstitialAdListener() {
            public void onLoaded(InterstitialView v) {}
            public void onNoAdAvailable(InterstitialView v) {}
            public void onShow(InterstitialView v) {}
            public void onClick(InterstitialView v) {}
            public void onDismiss(InterstitialView v) {
                dismissed[0]++;
            }
            public void onFail(Exception e) {}
        });
        // Set before the activity is built, which here gets no intent to carry the view.
        InterstitialActivity.pendingView = view;
        Robolectric.buildActivity(InterstitialActivity.class).setup().get().onBackPressed();
        // The back key must dismiss the ad exactly once.
        assertEquals(1, dismissed[0]);
    }

    @Test
    public void bidOfAPlacementWithoutIdsFails() {
        AdcaffeSdk.initialize(app, null, null);
        final AdError[] failed = {null};
        // A bidding banner entry with an empty id list.
        AdLoader loader = adapter("adcaffepandabanner", Collections.<String>emptyList());
        loader.setPriceListener(new AdLoadListener() {
            public void onPriceReceived(double price) {
            }

            public void onPriceFailed(AdError error) {
                failed[0] = error;
            }
        });
        loader.requestPrice();
        idle();
        // The failure only reaches onPriceFailed once the main looper has been idled.
        assertEquals(15, failed[0].getCode());
    }

    @Test
    public void rewardedVideoBidReleasedAfterItsSpanIsNotLoaded() throws Exception {
        AdcaffeSdk.initialize(app, null, null);
        Ad bid = new Ad();
        bid.adformat = 5;
        bid.buyertype = 1;
        // The bid is dispatched under "reward-1", the same id the adapter below is configured
        // with, so its price request finds this bid.
        AdRequestBuilder.dispatchAd("reward-1", bid, "");
        final AdLoader loader = adapter("adcaffepandarewardedvideo", Collections.singletonList("reward-1"));
        final AdError[] failed = {null};
        loader.setLoadCallback((l, ads, error) -> failed[0] = error);
        loader.requestPrice();
        // bidFinished is polled because the price request completes off the test thread.
        waitFor(() -> loader.bidFinished);
        // what the bid's delayed release runs once the span has passed
        ((AdcaffepandaRewardedVideoAdapter) loader).release();
        // A load after the release must fail through the load callback, here with code 1.
        loader.load();
        waitFor(() -> failed[0] != null);
        assertEquals(1, failed[0].getCode());
    }

    @Test
    public void nativeAdShowsAndTracks() throws Exception {
        NativeInterstitialAd ad = (NativeInterstitialAd) load(AdType.NATIVE).get(0);
        ad.show(activity, "test");
        idle();
        // The native ad shows as a dialog; its content view is searched for the button that
        // carries the ad's call-to-action text.
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        Button action = findButton(content, ad.nativeAd.getCall_to_action());
        assertNotNull(action);
        action.performClick();
        waitFor(() -> AdServer.count("imp/3") == 1 && AdServer.count("click/3") == 1);
    }

    @Test
    public void failedTrackingUrlIsKeptAndSentOnTheNextStart() throws Exception {
        AdcaffeSdk.initialize(app, null, null);
        AdServer.failTracking = true;
        // With tracking failing, the URL must end up stored in TrackPrefs instead of being
        // dropped.
        new TrackReporter(app).sendReport("http://track.example/imp/9?adid=x");
        waitFor(() -> TrackPrefs.getInstance(app).size() == 1);
        AdServer.failTracking = false;
        // Clearing the singleton makes the next initialize build a new manager, as a new app start
        // would, and that resends the stored URL.
        AdCaffeManager.mInstance = null;
        AdcaffeSdk.initialize(app, null, null);
        // Passes only when the stored URL has reached the server once and the store is empty
        // again.
        waitFor(() -> AdServer.count("imp/9") == 1 && TrackPrefs.getInstance(app).size() == 0);
    }

    @Test
    public void loadOverTheFrequencyCapIsRefused() {
        FrequencyCap cap = new FrequencyCap("adcaffepandatest");
        // With these settings two checks pass and the third is refused, so canLoadAd itself counts
        // each load it allows.
        cap.setTimes(1800, 2, 5);
        assertTrue(LoadChecker.canLoadAd(app, cap));
        assertTrue(LoadChecker.canLoadAd(app, cap));
        assertFalse(LoadChecker.canLoadAd(app, cap));
    }

    @Test
    public void splashActivityWithoutAdFinishesWithoutCrash() {
        // With no ad, the activity must finish on its own after setup and not crash.
        SplashAdActivity.splashAd = null;
        ActivityController<SplashAdActivity> splash = Robolectric.buildActivity(SplashAdActivity.class).setup();
        idle();
        assertTrue(splash.get().isFinishing());
        // Destroyed so the finished activity does not carry over into later tests.
        splash.destroy();
    }

    @Test
    public void appStaysForegroundWhenTheOldActivityStopsAfterTheNewOneStarts() {
        // A fresh manager counts only the activities started after it, so earlier tests do not
        // affect the foreground state.
        AdCaffeManager.mInstance = null;
        AdcaffeSdk.initialize(app, null, null);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The first activity stops while the second is still started, so the app must stay in the
        // foreground.
        first.pause().stop();
        assertFalse(AdCaffeManager.getInstance(app).isAppBackground());
        // Once no activity is started, the app counts as in the background.
        second.pause().stop();
        assertTrue(AdCaffeManager.getInstance(app).isAppBackground());
    }

    /** Runs the placement's strategy request against the stand-in; the loaded ads go into ads. */
    private AdStrategyManager request(AdType type, final List<Ad2> ads) throws Exception {
        Map<String, Object> cfg = new HashMap<>();
        // a bid-only placement of the app's ad config (the ad server fills no tag it doesn't know)
        cfg.put("tagid", type == AdType.REWARDED_VIDEO ? "reward" : "native");
        cfg.put("strategyId", "1");
        AdPlacementConfig placement = new AdPlacementConfig(type.getTypeTag(), "Test" + type.getTypeTag(), cfg);
        final boolean[] done = {false};
        AdStrategyManager manager = new AdStrategyManager(app, placement);
        // The listener may get a null list when nothing loads. done is set either way, so waitFor
        // returns and load() then fails on the size check instead of timing out.
        manager.setListener((loaded, error, list) -> {
            if (list != null) {
                ads.addAll(list);
            }
            done[0] = true;
        });
        manager.startRequest();
        waitFor(() -> done[0]);
        return manager;
    }

    /** An AdCaffe adapter for a bidding vendor entry with these ids. */
    private AdLoader adapter(String vendor, List<String> ids) {
        // A vendor entry marked for bidding, with its ad type and the ids to bid for.
        Map<String, Object> cfg = new HashMap<>();
        cfg.put("adType", vendor);
        cfg.put("bidding", "bidding");
        // the ids' key is hidden in the code
        cfg.put("", ids);
        // AdLoader.create returns the adapter matching adType; the rewarded-video bid test relies
        // on this when it casts the result to AdcaffepandaRewardedVideoAdapter.
        return AdLoader.create(app, AdConfig.fromMap(cfg, "Test", null));
    }

    /**
     * Fails the test unless the strategy request yields exactly one ad.
     */
    private List<Ad2> load(AdType type) throws Exception {
        List<Ad2> ads = new ArrayList<>();
        request(type, ads);
        assertEquals(1, ads.size());
        return ads;
    }

    /** Calls the bridge methods that the creative's script calls, in its order. */
    private static void runBridgeCalls(Object bridge, String html) throws Exception {
        // Matches calls written as adcaffejava.name() or adcaffejava.name(digits). A call written
        // adcaffejava.someMethod(1500) invokes someMethod(long) with 1500, while an empty argument
        // list invokes the no-argument overload. Calls with any other argument form do not match
        // and are skipped.
        Matcher call = Pattern.compile("adcaffejava\\.(\\w+)\\((\\d*)\\)").matcher(html);
        while (call.find()) {
            if (call.group(2).isEmpty()) {
                bridge.getClass().getMethod(call.group(1)).invoke(bridge);
            } else {
                Method method = bridge.getClass().getMethod(call.group(1), long.class);
                method.invoke(bridge, Long.parseLong(call.group(2)));
            }
        }
    }

    /**
     * Depth-first search that returns the first Button whose text equals text, or null when the
     * tree has none.
     */
    private static Button findButton(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = findButton((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs every task already queued on the main looper, including delayed ones the shadow clock
     * has reached.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms for up to 60 seconds, failing through an assertion on timeout. It idles
     * once more after the condition holds, so callbacks queued by the last step run before the
     * caller's checks.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        idle();
    }
}
