/*
 * Hands an ad click to a content provider of this app on the worker thread. sendAdClick returns
 * right away; the posted task packs the event map, meta string and click time into a Bundle and
 * calls the provider method at the URI that getAdClickUri builds from the app's package name.
 */
package d.a.e.d.session;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.etl.params.AppContext;
import app.etl.params.AppExecutors;
import app.info.ContentProviderUtils;

import java.util.HashMap;

/**
 * 通过内容提供者发送广告点击事件
 */
public class AdClickSender {

    public static Uri getAdClickUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".acb_ads_common");
    }

    public static void sendAdClick(final HashMap<String, String> eventInfo, final String meta,
            final long clickTime) {
        AppExecutors.getInstance().getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_AD_EVENT_INFO", eventInfo);
                bundle.putString("EXTRA_AD_META", meta);
                bundle.putLong("EXTRA_AD_CLICK_TIME", clickTime);
                Uri insertUri = getAdClickUri(AppContext.getContext());
                ContentProviderUtils.callProvider(insertUri, "METHOD_UPDATE_AD_CLICK_TIME", null, bundle);
            }
        });
    }
}
