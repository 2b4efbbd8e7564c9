/*
 * Singleton AdManager for the REWARDED_VIDEO type: it builds test ads as TestFullscreenAd, narrows
 * mixed ad lists to RewardedAdAdapter instances, and hands out one RewardedVideoRequest per
 * placement key.
 */
package ads.rewardedvideo;

import ads.config.AdManager;
import ads.config.AdType;
import ads.core.Ad2;
import ads.core.RewardedAdAdapter;
import app.testad.TestAdConfig;
import app.testad.TestFullscreenAd;

import java.util.ArrayList;
import java.util.List;

public class RewardedVideoLoader extends AdManager {
    public static RewardedVideoLoader instance;

    public RewardedVideoLoader() {
        super(AdType.REWARDED_VIDEO);
    }

    public static RewardedVideoLoader getInstance() {
        // Creates the instance lazily; the second null check inside the lock stops two threads
        // that both passed the first check from each building one.
        if (instance == null) {
            synchronized (RewardedVideoLoader.class) {
                if (instance == null) {
                    instance = new RewardedVideoLoader();
                }
            }
        }

        return instance;
    }

    @Override
    public Ad2 createTestAd(String key) {
        return new TestFullscreenAd(TestAdConfig.create(key));
    }

    @Override
    public <T extends Ad2> List<T> filterAds(List<Ad2> ads) {
        // Keeps only RewardedAdAdapter entries, in input order; the cast to T is unchecked.
        List<T> fs = new ArrayList<>();
        for (Ad2 ad : ads) {
            if (ad instanceof RewardedAdAdapter) fs.add((T) ad);
        }
        return fs;
    }

    public RewardedVideoRequest createRequest(String key) {
        return new RewardedVideoRequest(key);
    }
}
