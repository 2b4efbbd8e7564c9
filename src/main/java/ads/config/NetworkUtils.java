package ads.config;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import ads.core.AdSource;

import app.etl.params.AppContext;

import java.util.List;

public class NetworkUtils {

    /**
     * Any failure while querying connectivity is swallowed and reported as null, which isConnected
     * treats as offline.
     */
    public static NetworkInfo getActiveNetwork() {
        NetworkInfo activeNw = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNw = cm.getActiveNetworkInfo();
        } catch (Throwable t) {
        }

        return activeNw;
    }

    public static boolean isActivityFinished(Activity activity) {
        // A null activity counts as not finished.
        if (activity == null) {
            return false;
        }
        // isDestroyed exists only from API 17. Older versions can check only isFinishing.
        if (Build.VERSION.SDK_INT >= 17) {
            return activity.isDestroyed() || activity.isFinishing();
        }
        return activity.isFinishing();
    }

    public static boolean isConnected(NetworkInfo network) {
        // A network that is still connecting also counts as connected.
        return network != null && network.isConnectedOrConnecting();
    }

    public static boolean containsSource(List<AdSource> vendorList,
                                          AdSource vendor) {
        // Returns false when the list or the vendor is null. Matching uses equals, not identity.
        if (vendorList != null && vendor != null) {
            for (AdSource v : vendorList) {
                if (v.equals(vendor)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isNetworkConnected() {
        return isConnected(getActiveNetwork());
    }

}
