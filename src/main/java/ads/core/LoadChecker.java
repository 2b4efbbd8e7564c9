package ads.core;

import android.content.Context;
import android.os.Bundle;

import app.etl.params.ProviderClient;

import net.vallara.ads.base.FrequencyCapProvider;

public class LoadChecker {
    /**
     * Asks the frequency cap provider whether the ad may be loaded; the provider also records the loading ad.
     */
    public static boolean canLoadAd(Context context, FrequencyCap adapterConfig) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("adapterconfig", adapterConfig);
        Bundle mBundle = ProviderClient.call(context, FrequencyCapProvider.a(context), "canLoadAdAndRecordLoadingAd", null, bundle);
        return (mBundle != null) && mBundle.getBoolean("CanLoadAd");
    }
}
