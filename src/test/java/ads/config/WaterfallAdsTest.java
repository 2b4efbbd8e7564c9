package ads.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.ImageView;

import ad.strategy.AdStrategy;
import ad.strategy.InterstitialAdManager;
import ad.waterfall.StrategyCache;
import ads.interstitial.InterstitialManager;
import adserver.AdServer;
import app.pet.config.DeviceUtil;
import app.util.AppPreferences;

import com.ad.adcaffe.adview.interstitial.InterstitialActivity;
import com.cyvovia.normetec.Screens;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import gameserver.GameServer;

/**
 * An ad placement whose strategy is a waterfall: the strategy service names its tiers, the
 * waterfall service gives their vendors, the placement loads through them, and its download ad's
 * click starts the download.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterfallAdsTest {

    @Test
    public void interstitialLoadsThroughItsWaterfallAndItsClickDownloads() throws Exception {
        GameServer.start();
        AdServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AppPreferences.createDefault().putBoolean2(DeviceUtil.PREF_ATTRIBUTION_CONFIRMED, true);
        UnitySupportPlayerActivity game = Robolectric.buildActivity(UnitySupportPlayerActivity.class).setup().get();
        // a low reward click rate lets a started game request interstitials
        for (int i = 0; i < 20; i++) {
            AdStrategy.getInstance().recordRewardShow();
        }
        InterstitialAdManager.getInstance().requestAdIfEligible();
        Screens.waitUntil(() -> InterstitialManager.getInstance().getController(game, "Interstitial_Strategy").getPoolSize() == 1);
        assertEquals(2, StrategyCache.getCachedStrategy("Interstitial_Strategy").getContent().length());

        NativeAPI.showInterstitialForRewardPage("refuse_double");
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        InterstitialActivity screen = Robolectric.buildActivity(InterstitialActivity.class, shown).setup().get();
        Screens.idle(200);
        // an Android 9 phone (the app's target SDK): on SDK 29 and later DownloadManager refuses
        // the app's download folder "download" (README, known limits)
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        Screens.find(screen.view, ImageView.class).performClick();
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Screens.waitUntil(() -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals(1, AdServer.count("download"));
    }

    @Test
    public void aTierVendorWithoutAdIdsIsLeftOut() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Map<String, Object> withIds = new HashMap<>();
        withIds.put("adType", "adcaffepandainterstitial");
        // the ad ids, under the key the app's config reader takes them from (hidden in the code)
        withIds.put("", Collections.singletonList("interstitial-t1"));
        Map<String, Object> tier = new HashMap<>();
        tier.put("priority", 1);
        tier.put("vendorIds", Arrays.asList(withIds, Collections.singletonMap("adType", "adcaffepandainterstitial")));
        AdPlacementConfig placement = AdPlacementConfig.fromMap(AdType.INTERSTITIAL.getTypeTag(), "Interstitial_Strategy",
                Collections.singletonMap("waterfall", Collections.singletonList(tier)));
        assertEquals(1, placement.getPoolConfig().getItems().get(0).getVendors().size());
    }
}
