package ads.core;

import android.content.Context;
import android.os.Bundle;

import app.info.ContentProviderUtils;

import net.vallara.ads.base.FrequencyCapProvider;

public class LoadChecker {
    /**
     * Asks the frequency cap provider whether the ad may be loaded; the provider also records the loading ad.
     */
    public static boolean canLoadAd(Context context, FrequencyCap adapterConfig) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("adapterconfig", adapterConfig);
        Bundle mBundle = ContentProviderUtils.callWithRetry(context, FrequencyCapProvider.getProviderUri(context), "canLoadAdAndRecordLoadingAd", null, bundle);
        return (mBundle != null) && mBundle.getBoolean("CanLoadAd");
    }
}
