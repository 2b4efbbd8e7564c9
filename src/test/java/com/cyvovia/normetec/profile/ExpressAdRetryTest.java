package com.cyvovia.normetec.profile;

import android.view.View;

import ad.express.view.ExpressAdManager;
import adserver.AdServer;
import app.pet.config.DeviceUtil;
import app.util.AppPreferences;

import com.ad.adcaffe.adview.banner.BannerView;
import com.cyvovia.normetec.Screens;
import com.cyvovia.normetec.ShowScreen;
import com.cyvovia.normetec.common.reward.RewardActivity;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;
import com.yqs.cn.jsb.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LocalHost;

/** A tap on the express ad's error view, after a no-fill, loads and shows an ad. */
@RunWith(RobolectricTestRunner.class)
public class ExpressAdRetryTest {

    @BeforeClass
    public static void standIns() throws Exception {
        ShowScreen.startStandIns();
    }

    @Test
    public void profileRetryAfterNoFillShowsTheAd() throws Exception {
        UnitySupportPlayerActivity game = startWithoutFill();
        NativeAPI.startProfilePage();
        ProfileActivity profile = Screens.open(game, ProfileActivity.class);
        // The activity's content root, so that the search covers the whole screen.
        retryShowsTheAd(profile.findViewById(android.R.id.content));
    }

    @Test
    public void rewardPageRetryAfterNoFillShowsTheAd() throws Exception {
        UnitySupportPlayerActivity game = startWithoutFill();
        NativeAPI.startRewardPage("ev1", 20, 0, 0, 120, "game_round", false);
        RewardActivity host = Screens.open(game, RewardActivity.class);
        // On the reward page the ad sits inside the dialog's view.
        retryShowsTheAd(host.getSupportFragmentManager().findFragmentByTag("RewardDialogFragment").getView());
    }

    /** The game started while the strategy service answers a strategy without an ad. */
    private static UnitySupportPlayerActivity startWithoutFill() {
        ShowScreen.setUpDevice();
        // the install's attribution was confirmed at an earlier login; until then no express ad is requested
        AppPreferences.createDefault().putBoolean2(DeviceUtil.PREF_ATTRIBUTION_CONFIRMED, true);
        // the ad managers keep their placements for the process; each test starts a new app
        ExpressAdManager.instance = null;
        // An empty waterfall, "[]", means no ad can fill, so the error view appears.
        LocalHost.serve("api.example", exchange -> {
            // Encoded once, so that the length sent in the header is the byte count, not the
            // character count.
            byte[] body = "{\"strategy\":{\"flag\":0,\"strategy_id\":1,\"strategy_ts\":1,\"waterfall\":\"[]\"},\"waterfall_ts\":0,\"refresh_config\":0}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Built last, so that startup sees both the preference and the no-fill strategy.
        return Robolectric.buildActivity(UnitySupportPlayerActivity.class).setup().get();
    }

    /** The error view shows; once the service has ads again, a tap on it shows an ad. */
    private static void retryShowsTheAd(View screen) throws Exception {
        View error = screen.findViewById(R.id.ad_error_view);
        Screens.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // Started only once the error view shows, so the first load has no fill and only the retry
        // gets one.
        AdServer.start();
        error.performClick();
        // The banner may be added at any depth below the screen.
        Screens.waitUntil(() -> Screens.find(screen, BannerView.class) != null);
    }
}
