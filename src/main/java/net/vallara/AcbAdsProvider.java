/*
 * Shares ad state across processes through ContentProvider.call. The static helpers send a method
 * name and an optional argument to this app's ".acb_ads_common" authority. The call override reads
 * or updates the "acb_ads_common" prefs and returns any answer under "value". Because every
 * process goes through this one provider, the uuid, the customer id and the counters are the same
 * everywhere. FrequencyCapProvider reads the impression and click counts kept here.
 */
package net.vallara;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.etl.params.AppContext;
import app.info.AppVersionInfo;
import app.info.ContentProviderUtils;
import app.pet.config.Hashes;
import d.a.e.d.session.SessionManager;

import java.util.HashMap;
import java.util.UUID;

/**
 * The ad SDK's values shared by every process, kept in the main process's "acb_ads_common" prefs:
 * the customer user id, the install's uuid, and the counts of ads shown (countImpression) and clicked (countClick).
 */
public class AcbAdsProvider extends ContentProvider {

    public static Uri uri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".acb_ads_common");
    }

    /**
     * Returns null when callWithRetry yields no Bundle, and also for the set and count methods,
     * which put no "value"; callers of those use only the side effect.
     */
    public static String call(String method, String value) {
        Context context = AppContext.getContext();
        Bundle result = ContentProviderUtils.callWithRetry(context, uri(context), method, value, null);
        return result == null ? null : result.getString("value");
    }

    public static String getCustomerUserId() {
        return call("getCustomerUserId", null);
    }

    public static void setCustomerUserId(String customerUserId) {
        call("setCustomerUserId", customerUserId);
    }

    public static String getUuid() {
        return call("getUuid", null);
    }

    /**
     * The install's hash: MD5 of its uuid.
     */
    public static String getInstallHash() {
        // The uuid is created on its first request and then kept in prefs, so this hash stays the
        // same on each later call.
        return Hashes.md5(getUuid());
    }

    /**
     * The app's channel.
     */
    public static String getChannel() {
        return AppVersionInfo.getChannel(AppContext.getContext());
    }

    /**
     * Counts an ad click.
     */
    public static void countClick() {
        call("countClick", null);
    }

    /**
     * Counts an ad impression.
     */
    public static void countImpression() {
        call("countImpression", null);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The prefs are opened in the provider's own process on each call, so client processes
        // never hold their own copy of these values.
        SharedPreferences prefs = getContext().getSharedPreferences("acb_ads_common", Context.MODE_PRIVATE);
        Bundle result = new Bundle();
        switch (method) {
            case "getCustomerUserId":
                result.putString("value", prefs.getString("customer_user_id", ""));
                break;
            case "setCustomerUserId":
                prefs.edit().putString("customer_user_id", arg).apply();
                break;
            case "getUuid":
                // The lock keeps two concurrent first getUuid calls from each storing a different
                // uuid. apply updates the in-memory prefs at once, so the read below sees the new
                // uuid.
                synchronized (this) {
                    if (!prefs.contains("uuid")) {
                        prefs.edit().putString("uuid", UUID.randomUUID().toString()).apply();
                    }
                }
                result.putString("value", prefs.getString("uuid", ""));
                break;
            case "countClick":
                // Read, add one, write: for example, click_count 4 becomes 5, and the first click
                // stores 1 because the default is 0.
                prefs.edit().putInt("click_count", prefs.getInt("click_count", 0) + 1).apply();
                break;
            case "countImpression":
                prefs.edit().putInt("impression_count", prefs.getInt("impression_count", 0) + 1).apply();
                break;
            // The extras must carry the event info map, the meta string and the click time. The
            // click is recorded by the session of the process that hosts this provider.
            case "METHOD_UPDATE_AD_CLICK_TIME":
                // d.a.e.d.session.AdClickSender: the click is kept by this process's ad session
                SessionManager.getInstance().recordAdClick(
                        (HashMap<String, String>) extras.getSerializable("EXTRA_AD_EVENT_INFO"),
                        extras.getString("EXTRA_AD_META"), extras.getLong("EXTRA_AD_CLICK_TIME"));
                break;
            default:
                // An unknown method returns null, which the static call helper turns into null.
                return null;
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only call is served; query, getType, insert, delete and update are stubs that return
        // null or 0.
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
