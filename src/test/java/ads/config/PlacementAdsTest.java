package ads.config;

import static com.cyvovia.normetec.Screens.idle;
import static com.cyvovia.normetec.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import ad.express.view.ExpressAdManager;
import ad.strategy.AdCounter;
import ad.strategy.AdStrategy;
import ad.strategy.InterstitialAdManager;
import ads.core.Ad2;
import ads.interstitial.InterstitialManager;
import ads.rewardedvideo.RewardedVideoLoader;
import adserver.AdServer;
import app.ads.nativead2.NativeAdManager2;
import app.pet.config.DeviceUtil;
import app.testad.TestAdConfig;
import app.testad.TestImageAd;
import app.util.AppPreferences;

import com.ad.adcaffe.adview.banner.BannerView;
import com.ad.adcaffe.adview.interstitial.InterstitialActivity;
import com.ad.adcaffe.adview.rewardedvideo.RewardedVideoView;
import com.cyvovia.normetec.common.reward.RewardVideoActivity;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import gameserver.GameServer;
import standin.LocalHost;

/**
 * The ad placements as the game uses them: each loads from the ad-server stand-in through its
 * placement controller, shows, and reports back; a no-fill and a timeout end in the code's own
 * fall-back paths.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacementAdsTest {

    private UnitySupportPlayerActivity game;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        AdServer.start();
        // a device has an Android id; the ad SDK uses it when there is no advertising id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // the player's install attribution was confirmed at an earlier login; until then no
        // express ad is requested
        AppPreferences.createDefault().putBoolean2(DeviceUtil.PREF_ATTRIBUTION_CONFIRMED, true);
        UnityPlayer.sentMessages.clear();
        // the managers keep their placements for the process; each test starts a new app
        RewardedVideoLoader.instance = null;
        InterstitialManager.instance = null;
        ExpressAdManager.instance = null;
        NativeAdManager2.instance = null;
    }

    /** The game activity, which preloads its placements as it starts. */
    private void startGame() {
        game = Robolectric.buildActivity(UnitySupportPlayerActivity.class).setup().get();
    }

    @Test
    public void rewardVideoFromTheGameGrantsTheReward() throws Exception {
        int tracked = AdServer.count("reward/5");
        startGame();
        int chances = AdCounter.getInstance().getRewardChanceCount();
        int shows = AdCounter.getInstance().getRewardDisplayCount();
        int finishes = AdCounter.getInstance().getRewardFinishCount();
        NativeAPI.showRewardVideo("add_power");
        openNext(RewardVideoActivity.class);
        ActivityController<com.ad.adcaffe.adview.rewardedvideo.RewardedVideoActivity> player = start(com.ad.adcaffe.adview.rewardedvideo.RewardedVideoActivity.class);
        RewardedVideoView video = player.get().view;
        runBridgeCalls(shadowOf(video.getImageWebView()).getJavascriptInterface("adcaffejava"), video.getAdDisplayed().adm);
        idle(200);
        video.getCloseButton().performClick();
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
        waitUntil(() -> lastMessage("RewardVideoClosed") != null);
        assertEquals("1", lastMessage("RewardVideoClosed"));
        assertEquals(chances + 1, AdCounter.getInstance().getRewardChanceCount());
        assertEquals(shows + 1, AdCounter.getInstance().getRewardDisplayCount());
        assertEquals(finishes + 1, AdCounter.getInstance().getRewardFinishCount());
        waitUntil(() -> AdServer.count("reward/5") == tracked + 1);
    }

    @Test
    public void rewardVideoNoFillTellsTheGameNoReward() throws Exception {
        // the strategy service answers a strategy without an ad
        rewardVideoWithStrategyAnswer("{\"strategy\":{\"flag\":0,\"strategy_id\":1,\"strategy_ts\":1,\"waterfall\":\"[]\"},\"waterfall_ts\":0,\"refresh_config\":0}");
        assertEquals("0", lastMessage("RewardVideoClosed"));
    }

    @Test
    public void rewardVideoBidAnswerWithoutImpressionEndsTheStrategyRequest() throws Exception {
        // the strategy service answers a strategy and a bid response that holds no impression
        PlacementController controller = rewardVideoWithStrategyAnswer("{\"strategy\":{\"flag\":0,\"strategy_id\":1,\"strategy_ts\":1,\"waterfall\":\"[]\"},\"waterfall_ts\":0,\"refresh_config\":0,\"adResp\":{\"id\":\"r1\",\"imp\":[]}}");
        assertEquals("0", lastMessage("RewardVideoClosed"));
        // the answer was taken: the strategy request is over and a later one may start
        assertFalse(controller.getAdLoader().isRunning());
    }

    @Test
    public void rewardVideoWaterfallStrategyOnAFreshDeviceEndsTheStrategyRequest() throws Exception {
        // the strategy service answers a new waterfall (flag 2) that needs no config fetch, while
        // the device holds no strategy record yet
        PlacementController controller = rewardVideoWithStrategyAnswer("{\"strategy\":{\"flag\":2,\"strategy_id\":7,\"strategy_ts\":1,\"waterfall\":\"[{\\\"priority\\\":1,\\\"pc\\\":1,\\\"vendorIds\\\":[{\\\"vendor\\\":\\\"adcaffepanda\\\"}]}]\"},\"waterfall_ts\":1,\"refresh_config\":0}");
        assertFalse(controller.getAdLoader().isRunning());
    }

    /** The game asks for a reward video while the strategy service gives this answer; returns once the game is told. */
    private PlacementController rewardVideoWithStrategyAnswer(String answer) throws Exception {
        LocalHost.serve("api.example", exchange -> {
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        startGame();
        PlacementController controller = RewardedVideoLoader.getInstance().getController(game, AdStrategy.getInstance().getRewardStrategy());
        NativeAPI.showRewardVideo("add_power");
        openNext(RewardVideoActivity.class);
        waitUntil(() -> lastMessage("RewardVideoClosed") != null);
        return controller;
    }

    @Test
    public void rewardVideoLoadThatGetsNoRewardedAdTellsTheGameNoReward() throws Exception {
        // two image ads: the show takes one, its load the other
        rewardVideoFromPool(new TestImageAd(TestAdConfig.create("reward")), new TestImageAd(TestAdConfig.create("reward")));
        assertEquals("0", lastMessage("RewardVideoClosed"));
    }

    /** The game asks for a reward video while the strategy service has no ad and the placement's pool holds just these; returns once the game is told. */
    private void rewardVideoFromPool(Ad2... pooled) throws Exception {
        LocalHost.serve("api.example", exchange -> {
            byte[] body = "{\"strategy\":{\"flag\":0,\"strategy_id\":1,\"strategy_ts\":1,\"waterfall\":\"[]\"},\"waterfall_ts\":0,\"refresh_config\":0}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        startGame();
        RewardedVideoLoader.getInstance().getController(game, AdStrategy.getInstance().getRewardStrategy()).refreshInventory(Arrays.asList(pooled));
        idle(200);
        NativeAPI.showRewardVideo("add_power");
        openNext(RewardVideoActivity.class);
        waitUntil(() -> lastMessage("RewardVideoClosed") != null);
    }

    @Test
    public void placementWithoutStrategyIdStillGetsItsStrategyResult() throws Exception {
        // a placement whose config names no strategy id, and no strategy service call (timeout 0)
        java.util.Map<String, Object> cfg = new java.util.HashMap<>();
        cfg.put("tagid", "reward");
        cfg.put("adServerTimeoutInMillisecond", 0);
        PlacementController controller = new PlacementController(RuntimeEnvironment.getApplication(),
                AdPlacementConfig.fromMap(AdType.REWARDED_VIDEO.getTypeTag(), "Reward_No_Id", cfg));
        boolean[] told = {false};
        controller.getAdLoader().setListener((loaded, error, ads) -> {
            told[0] = true;
            controller.onStrategyResult(loaded, error, ads);
        });
        controller.getAdLoader().startRequest();
        idle(200);
        assertTrue(told[0]);
        assertFalse(controller.getAdLoader().isRunning());
    }

    @Test
    public void rewardVideoTimeoutTellsTheGameNoReward() throws Exception {
        // the strategy service does not answer within the placement's 5 s
        LocalHost.serve("api.example", exchange -> {
            try {
                Thread.sleep(8000);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        startGame();
        NativeAPI.showRewardVideo("add_power");
        RewardVideoActivity screen = openNext(RewardVideoActivity.class);
        idle(3000);
        assertTrue(lastMessage("RewardVideoClosed") == null);
        waitUntil(() -> lastMessage("RewardVideoClosed") != null);
        assertEquals("0", lastMessage("RewardVideoClosed"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void interstitialForTheRewardPageShowsAndTellsTheGame() throws Exception {
        int tracked = AdServer.count("imp/2");
        startGame();
        // a low reward click rate lets a started game request interstitials
        for (int i = 0; i < 20; i++) {
            AdStrategy.getInstance().recordRewardShow();
        }
        InterstitialAdManager.getInstance().requestAdIfEligible();
        waitUntil(() -> InterstitialManager.getInstance().getController(game, "Interstitial_Strategy").getPoolSize() == 1);
        NativeAPI.showInterstitialForRewardPage("refuse_double");
        start(InterstitialActivity.class);
        waitUntil(() -> lastMessage("InterstitialAdShowSuccess") != null);
        waitUntil(() -> AdServer.count("imp/2") == tracked + 1);
        // the counts are kept for the next start; a click rate of 5% or more leaves the low
        // strategy, and with it the interstitials
        assertTrue(new AdStrategy().isLowStrategy());
        AdStrategy.getInstance().recordRewardClick();
        AdStrategy.getInstance().recordRewardClick();
        assertFalse(InterstitialAdManager.getInstance().shouldShowFromStrategy());
    }

    @Test
    public void gameRoundAdShowsAnExpressAdAndLogsItsRefresh() throws Exception {
        int tracked = AdServer.count("imp/1");
        startGame();
        NativeAPI.showGameRoundAd("game_start");
        waitUntil(() -> game.expressAdView != null && find(game.expressAdView, BannerView.class) != null);
        waitUntil(() -> AdServer.count("imp/1") == tracked + 1);
        // the view's refresh is handed to the analytics host
        List<Pair<String, Bundle>> logged = FirebaseAnalytics.getInstance(game).loggedEvents;
        waitUntil(() -> !logged.isEmpty());
        assertEquals("AcbAds_Info_ExpressAdViewRefresh", logged.get(0).first);
        assertTrue(logged.get(0).second.getString("refresh").startsWith(AdStrategy.getInstance().getExpressStrategy() + "$&"));
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String lastMessage(String method) {
        String found = null;
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) {
                if (method.equals(message[1])) {
                    found = message[2];
                }
            }
        }
        return found;
    }

    private <T extends Activity> T openNext(Class<T> cls) throws Exception {
        return start(cls).get();
    }

    /** Creates the activity of that class that the app started, from its intent. */
    private <T extends Activity> ActivityController<T> start(Class<T> cls) throws Exception {
        final Intent[] intent = new Intent[1];
        waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && cls.getName().equals(next.getComponent().getClassName())) {
                intent[0] = next;
            }
            return intent[0] != null;
        });
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent[0]).setup();
        idle(200);
        return controller;
    }

    /** Calls the bridge methods that the creative's script calls, in its order. */
    private static void runBridgeCalls(Object bridge, String html) throws Exception {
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
}
