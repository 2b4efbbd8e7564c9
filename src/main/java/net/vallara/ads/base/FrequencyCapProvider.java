package net.vallara.ads.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import ads.core.FrequencyCap;
import app.etl.params.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The ad load frequency cap of every process, kept in the main process: "canLoadAdAndRecordLoadingAd"
 * answers whether the vendor named by the FrequencyCap in "adapterconfig" has loaded fewer than
 * getFrequencyCap() ads in the last getFrequencyTime() minutes, and if so counts this load. A cap
 * of 0 or less means no cap. No ad loads once the ads shown or clicked (AcbAdsProvider's counts)
 * reach AppContext's limits.
 */
public class FrequencyCapProvider extends ContentProvider {

    /**
     * Load times per vendor name, held only in memory, so they start empty after a process
     * restart. Only canLoadAndRecord touches them, under its lock.
     */
    public final Map<String, List<Long>> loadTimes = new HashMap<>();

    public static Uri getProviderUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".net.vallara.ads.base.FrequencyCapProvider");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Any other method, or missing extras, gives null rather than a false answer.
        if (!"canLoadAdAndRecordLoadingAd".equals(method) || extras == null) {
            return null;
        }
        // Lets the FrequencyCap inside extras be deserialized with this provider's class loader.
        extras.setClassLoader(FrequencyCap.class.getClassLoader());
        FrequencyCap cap = (FrequencyCap) extras.getSerializable("adapterconfig");
        Bundle result = new Bundle();
        // A null cap gives false. The show and click limits are checked first, so a load refused
        // by them is not recorded.
        result.putBoolean("CanLoadAd", cap != null && belowAdLimits() && canLoadAndRecord(cap));
        return result;
    }

    /**
     * A limit of 0 or less (not read from the config yet) is no limit.
     */
    public boolean belowAdLimits() {
        // The same file and keys that AcbAdsProvider counts into.
        SharedPreferences counts = getContext().getSharedPreferences("acb_ads_common", Context.MODE_PRIVATE);
        AppContext limits = AppContext.getInstance();
        // Example: with maxShowTimes 10, a count of 9 allows a load and a count of 10 refuses it.
        return (limits.maxShowTimes <= 0 || counts.getInt("impression_count", 0) < limits.maxShowTimes)
                && (limits.maxClickTimes <= 0 || counts.getInt("click_count", 0) < limits.maxClickTimes);
    }

    public synchronized boolean canLoadAndRecord(FrequencyCap cap) {
        List<Long> times = loadTimes.get(cap.getName());
        if (times == null) {
            times = new ArrayList<>();
            loadTimes.put(cap.getName(), times);
        }
        long now = System.currentTimeMillis();
        // frequencyTime is in minutes; 30 gives a window of 1,800,000 ms back from now.
        long windowStart = now - cap.getFrequencyTime() * 60 * 1000L;
        for (Iterator<Long> it = times.iterator(); it.hasNext(); ) {
            // A load exactly frequencyTime ago falls out of the window.
            if (it.next() <= windowStart) {
                it.remove();
            }
        }
        int limit = cap.getFrequencyCap();
        // Example: with a cap of 3 and three loads in the window, the answer is false and nothing
        // is recorded.
        if (limit > 0 && times.size() >= limit) {
            return false;
        }
        // Only an allowed load is recorded.
        times.add(now);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
