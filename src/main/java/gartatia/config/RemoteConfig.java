/*
 * Keeps a per-placement remote configuration map, loaded from a local cache at construction and
 * refreshed over HTTP on a timer driven by a main-looper Handler. Each timer message 101 calls
 * fetch(false), which does not send a request while the stored last sync time is younger than the
 * refresh interval. fetch(true), triggered by changed channel info, cancels any earlier request
 * and skips that check. Requests carry the ETag and Last-Modified values kept in AdPool; a new
 * response is written encoded to a cache file, parsed into configMap and announced to the
 * Listener. Each path through fetch ends by scheduling the next timer message, directly or from
 * the response callbacks.
 */
package gartatia.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.etl.params.AdError;
import app.etl.params.AppContext;
import app.etl.params.AppExecutors;
import app.etl.params.ConfigParser;
import app.etl.params.Codec;
import app.etl.params.FileIoUtils;
import app.etl.params.Logger;
import app.etl.params.SystemInfo;
import app.http.request.HttpRequest;
import app.http.request.connection.HttpConnection;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {
    private static final String TAG = "GEConfig";

    /**
     * Called from onConfigFetched after a new config map is stored; not called on a 304 response
     * or on failure.
     */
    public interface Listener {
        void onConfigChanged();
    }

    /**
     * Preference keys stored through DeviceInfo under the placement id, so each placement keeps
     * its own sync time, test bucket, interval and last SDK version.
     */
    private static final String CONFIG_LAST_SYNC_TIME = "gartatia.config_last_sync_time";
    private static final String CONFIG_TEST_PERCENTAGE = "gartatia.test_percentage";
    private static final String CONFIG_REFRESH_INTERVAL = "gartatia.refresh_interval";
    private static final String CONFIG_LAST_SDK_VERSION = "gartatia.last_sdk_version";
    /**
     * Prefix of the temp files that are written first and then renamed over the real cache file.
     */
    private static final String CACHE_FILE_PREFIX = "cache_";
    private static final String SPLASH_FETCH_URL = "http://config-debug.example/adsconfig/v1/default";

    private static final int MIN = 60 * 1000;
    /**
     * Upper bound on the delay scheduleRefresh uses when the last sync is overdue.
     */
    private static final long MAX_REFRESH_INTERVAL_MILLIS = 30 * MIN; // 30 min
    private static final long DEFAULT_REFRESH_INTERVAL_MILLIS = 120 * MIN; // 2 hours

    public Context context;
    public String packageName;
    public int appId;
    public String placementId;
    public String appVersion;
    public String osVersion;
    public String sdkVersion;

    /**
     * -1 marks an unset id; isParamsValid refuses to fetch while either id is negative.
     */
    public int capacityId = -1;
    public int gartatiaId = -1;
    /**
     * Bucket from 0 to 95 in steps of five, persisted per placement and sent as test_percentage.
     */
    public int testPercentage = 0;

    public String fetchUrl = SPLASH_FETCH_URL;
    public AdPool adPool;
    /**
     * The in-flight or most recent request; a forced fetch cancels it, and a timer fetch will not
     * start another while it is Running.
     */
    public HttpRequest request;
    public Map<String, ?> configMap;
    public Listener listener;
    /**
     * Stays null if the constructor could not parse the placements JSON outside debug mode;
     * mergePlacements then does nothing.
     */
    public JSONObject placements;

    /**
     * Bound to the main looper, so timer-driven fetch(false) calls run on the main thread; 101 is
     * the only message this class posts.
     */
    public Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    Logger.verbose(TAG, "timer handler refresh config!");
                    fetch(false);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Order matters: the test bucket and SDK version check are settled before the cache is read,
     * and the first refresh is posted last, after adPool is set, because fetch reads adPool for
     * its request headers.
     */
    public RemoteConfig(Context context, int appId, String placementId, String fetchURL, int gartatiaId, int capacityId, String sdkVersion, String placements) {
        this.context = context;
        this.placementId = placementId;
        this.packageName = context.getPackageName();
        this.appId = appId;
        this.appVersion = SystemInfo.getVersionName();
        this.osVersion = Build.VERSION.RELEASE;
        this.gartatiaId = gartatiaId;
        this.capacityId = capacityId;
        this.sdkVersion = sdkVersion;
        try {
            this.placements = new JSONObject(placements);
        } catch (Exception e) {
            // In debug builds bad placements JSON stops construction; otherwise the error is only
            // logged.
            if (Logger.isDebug()) {
                throw new RuntimeException(e.getMessage());
            } else {
                Logger.info(TAG, "Config placements is error ");
            }
        }

        this.fetchUrl = fetchURL;

        // -1 means no bucket has been stored yet for this placement.
        testPercentage = DeviceInfo.readInt(context, placementId, CONFIG_TEST_PERCENTAGE, -1);
        if (testPercentage < 0) {
            // Picks a random multiple of five below 100 and persists it, so the device keeps the
            // same bucket across launches. Example: Math.random() = 0.37 gives 7.4, truncated to
            // 7, times 5 = 35.
            setTestPercentage((int) (20 * Math.random()) * 5);
        }
        Logger.info(TAG, "testPercentage  " + testPercentage);

        String lastSdkVersion = DeviceInfo.readString(context, placementId, CONFIG_LAST_SDK_VERSION, "");
        Logger.info(TAG, "lastSdkVersion  " + lastSdkVersion + "  sdkVersion  " + sdkVersion);
        // A new SDK version drops the stored sync time, so the first fetch after an upgrade counts
        // as expired and goes to the server. Storing the new version makes this happen only once.
        if (!TextUtils.equals(lastSdkVersion, sdkVersion)) {
            clearSyncState();
            DeviceInfo.writeString(context, placementId, CONFIG_LAST_SDK_VERSION, sdkVersion);
        }

        adPool = AdPool.adPool(context, placementId);

        // The cached map is served until a fetch replaces it; with no cache, configMap becomes an
        // empty map rather than null.
        loadCache();

        // Posts message 101 with no delay, so the first fetch(false) runs on a later main-loop
        // turn rather than inside the constructor.
        scheduleRefresh(true);
    }

    /**
     * A null bundle gets back a new empty Bundle with no channel fields. Otherwise the given
     * bundle is filled in place with each stored channel value (empty string when absent) and
     * returned.
     */
    public Bundle addChannelInfo(Bundle bundle) {
        if (bundle == null) {
            return new Bundle();
        }

        Context context = AppContext.getContext();
        SharedPreferences preferences = context.getSharedPreferences(
                "channel_sp_file_name", Context.MODE_PRIVATE);
        bundle.putString("channel_media", preferences.getString("channel_media", ""));
        bundle.putString("channel_sub_channel", preferences.getString("channel_sub_channel", ""));
        bundle.putString("channel_store", preferences.getString("channel_store", ""));
        bundle.putString("channel_agency", preferences.getString("channel_agency", ""));
        bundle.putString("channel_customId", preferences.getString("channel_customId", ""));
        bundle.putString("channel_compaign_id", preferences.getString("channel_compaign_id", ""));
        bundle.putString("channel_ad_set_id", preferences.getString("channel_ad_set_id", ""));
        return bundle;
    }

    /**
     * Media, sub channel and store are added only when stored and non-empty; ids and versions are
     * always sent, the ids as decimal strings.
     */
    public final Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<>();
        Context context = AppContext.getContext();
        SharedPreferences preferences = context.getSharedPreferences(
                "channel_sp_file_name", Context.MODE_PRIVATE);

        params.put("app_version", appVersion);
        params.put("bundleid", packageName);
        params.put("capacity_id", "" + capacityId);

        String media = preferences.getString("channel_media", "");
        String subChannel = preferences.getString("channel_sub_channel", "");
        String store = preferences.getString("channel_store", "");

        // The stored sub channel is sent under the name channel.
        if (!TextUtils.isEmpty(subChannel))
            params.put("channel", subChannel);
        params.put("goldeneyeid", "" + gartatiaId);
        if (!TextUtils.isEmpty(media))
            params.put("media", media);
        params.put("os_version", osVersion);
        params.put("platform", "Android");
        params.put("sdkversion", sdkVersion);
        if (!TextUtils.isEmpty(store))
            params.put("store", store);
        params.put("test_percentage", "" + testPercentage);
        Logger.info(TAG, "fetch remote config - params : " + params.toString());
        return params;

    }

    /**
     * Writes through to per-placement storage, so the value survives restarts and later requests
     * carry it.
     */
    public void setTestPercentage(int percentage) {
        testPercentage = percentage;
        DeviceInfo.writeInt(context, placementId, CONFIG_TEST_PERCENTAGE, testPercentage);
    }

    /**
     * Only persisted; getRefreshInterval reads it back on each call, so the next scheduleRefresh
     * or expiry check uses the new value without a restart.
     */
    public void setRefreshInterval(long refreshInterval) {
        DeviceInfo.writeLong(context, placementId, CONFIG_REFRESH_INTERVAL, refreshInterval);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Merge config placements: every key of the given JSON is put into the current placements.
     *
     * @param placements JSON object string to merge
     */
    public void mergePlacements(String placements) {
        // Without a parsed base object there is nothing to merge into.
        if (this.placements == null) {
            return;
        }
        JSONObject object = null;
        try {
            // Invalid JSON leaves object null, and nothing is merged.
            object = new JSONObject(placements);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object != null) {
            Iterator<String> iterator = object.keys();
            try {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Existing keys are overwritten by the incoming value; keys put before an
                    // exception stay merged.
                    this.placements.put(key, object.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only non-empty arguments are written; empty ones keep their stored value. If any written
     * value differs from the stored one, a forced fetch follows so the server sees the new channel
     * parameters. Example: media "x" already stored, then media "x" and store "y" given with no
     * store stored; store changed, so fetch(true) runs.
     */
    public void saveChannelInfo(String media, String subChannel, String store, String agency, String customId, String campaignId, String adSetId) {
        Context context = AppContext.getContext();
        SharedPreferences preferences = context.getSharedPreferences(
                "channel_sp_file_name", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        boolean needFetch = false;
        Map<String, String> channelInfo = new HashMap<>();
        if (!TextUtils.isEmpty(media)) {
            String existMedia = preferences.getString("channel_media", "");
            if (!media.equals(existMedia)) {
                needFetch = true;
            }
            editor.putString("channel_media", media);
            channelInfo.put("channel_media", media);
        }

        if (!TextUtils.isEmpty(subChannel)) {
            String existSubChannel = preferences.getString("channel_sub_channel", "");
            if (!subChannel.equals(existSubChannel)) {
                needFetch = true;
            }
            editor.putString("channel_sub_channel", subChannel);
            channelInfo.put("channel_sub_channel", subChannel);
        }

        if (!TextUtils.isEmpty(store)) {
            String existStore = preferences.getString("channel_store", "");
            if (!store.equals(existStore)) {
                needFetch = true;
            }
            editor.putString("channel_store", store);
            channelInfo.put("channel_store", store);
        }

        if (!TextUtils.isEmpty(agency)) {
            String existAgency = preferences.getString("channel_agency", "");
            if (!agency.equals(existAgency)) {
                needFetch = true;
            }
            editor.putString("channel_agency", agency);
            channelInfo.put("channel_agency", agency);
        }

        if (!TextUtils.isEmpty(customId)) {
            String existCustomId = preferences.getString("channel_customId", "");
            if (!customId.equals(existCustomId)) {
                needFetch = true;
            }
            editor.putString("channel_customId", customId);
            channelInfo.put("channel_customId", customId);
        }

        if (!TextUtils.isEmpty(campaignId)) {
            String existCompaignId = preferences.getString("channel_compaign_id", "");
            if (!campaignId.equals(existCompaignId)) {
                needFetch = true;
            }
            editor.putString("channel_compaign_id", campaignId);
            channelInfo.put("channel_compaign_id", campaignId);
        }

        if (!TextUtils.isEmpty(adSetId)) {
            String existAdSetId = preferences.getString("channel_ad_set_id", "");
            if (!adSetId.equals(existAdSetId)) {
                needFetch = true;
            }
            editor.putString("channel_ad_set_id", adSetId);
            channelInfo.put("channel_ad_set_id", adSetId);
        }

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();

        if (needFetch) {
            fetch(true);
        }
    }

    /**
     * Synchronized like fetch; replaces the whole map rather than merging, then notifies the
     * listener on the calling thread.
     */
    public final synchronized void onConfigFetched(Map<String, Object> configMap) {
        this.configMap = configMap;
        if (listener != null) {
            Logger.info(TAG, "notify config changed!");
            listener.onConfigChanged();
        }
    }

    public synchronized void fetch(boolean forceFetch) {
        if (Logger.isVerbose()) {
            Logger.info(TAG, "fetch remote config - forceFetch : " + forceFetch + " timer=" + refreshHandler.hasMessages(101));
        }
        // Invalid params still reschedule, so the timer keeps retrying while the ids or versions
        // are unusable.
        if (!isParamsValid()) {
            Logger.info(TAG, "fetch remote config - params error");
            scheduleRefresh(false);
            return;
        }

        // A forced fetch abandons any earlier request and skips the expiry check; a timer fetch
        // returns early while the last sync is still fresh.
        if (forceFetch) {
            if (request != null) {
                request.cancel();
                request = null;
            }
        } else {
            if (!isRefreshExpired()) {
                scheduleRefresh(false);
                return;
            }
        }

        // Can only be true for a non-forced fetch, because the forced path has just cleared
        // request.
        if (request != null && request.getState() == HttpRequest.RequestState.Running) {
            Logger.info(TAG, "fetch remote config - request is running");
            scheduleRefresh(false);
            return;
        }

        Logger.info(TAG, "fetch remote config - start new request: " + fetchUrl);
        request = new HttpRequest(fetchUrl, HttpConnection.HttpMethod.GET);
        request.setParams(buildRequestParams());

        Map<String, String> headers = new HashMap<>();
        // Conditional headers from the last stored response let the server answer 304 when nothing
        // changed.
        if (!TextUtils.isEmpty(adPool.lastModified)) {
            headers.put("If-Modified-Since", adPool.lastModified);
        }
        if (!TextUtils.isEmpty(adPool.etag)) {
            headers.put("If-None-Match", adPool.etag);
        }
        if (!headers.isEmpty()) {
            request.addHeaders(headers);
        }

        // 10 s to connect, 30 s to read.
        request.setConnectTimeout(10 * 1000);
        request.setReadTimeout(30 * 1000);

        request.setResponseListener(new HttpRequest.ResponseListener() {
            @Override
            public void onSuccess(HttpRequest httpRequest) {
                if (httpRequest.isSuccessful()) {
                    Logger.info(TAG, "fetch remote config - succeeded: " + httpRequest.getResponseCode());
                    // 304 means the cache is still current, so only the sync time moves forward
                    // and configMap is left as it is.
                    if (httpRequest.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        updateLastSyncTime();
                    } else {
                        String remoteJson = httpRequest.getResponseString();
                        Logger.info(TAG, "fetch remote config - remoteJson string: " + remoteJson);
                        // An empty body leaves the sync time unchanged, so the next expiry check
                        // still sees the older sync.
                        if (remoteJson != null && remoteJson.length() > 0) {
                            updateLastSyncTime();
                            // Write the encoded JSON to a temp file, then rename it over the cache file

                            File oldCache = new File(context.getFilesDir(), placementId);
                            File tempCache = new File(context.getFilesDir(), CACHE_FILE_PREFIX + placementId);
                            // The cache holds Codec-encoded text, not raw JSON; writing to the
                            // temp file first keeps a half-written file from replacing the current
                            // cache.
                            boolean isWriteSuccessful = FileIoUtils.writeText(tempCache, Codec.encode(remoteJson));

                            if (isWriteSuccessful) {
                                Map<String, String> headers = httpRequest.getResponseHeaders();
                                // Validators are saved only after the cache write succeeds, so the
                                // stored ETag matches content that was written.
                                if (headers != null && !headers.isEmpty()) {
                                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                                        String key = entry.getKey();
                                        if ("Last-Modified".equalsIgnoreCase(key)) {
                                            adPool.lastModified = entry.getValue();
                                        }
                                        if ("ETag".equalsIgnoreCase(key)) {
                                            adPool.etag = entry.getValue();
                                        }
                                    }
                                    adPool.save(context, placementId);
                                }
                                // The rename replaces the cache file; delete then removes the temp
                                // file if the rename did not happen.
                                tempCache.renameTo(oldCache);
                                tempCache.delete();
                            } else {
                                Logger.info(TAG, "Save remote config to SD failed - fileName : " + placementId);
                            }

                            if (Logger.isVerbose()) {
                                Logger.debug("new remote config - result : ", remoteJson);
                            }

                            // The config map is built from the response even when the cache write
                            // failed, so memory can be newer than the file.
                            Map<String, Object> conf = ConfigParser.parse(remoteJson);


                            // Splash placements also go to a separate encoded "splash" file, using
                            // the same temp-and-rename steps; nothing is written when there are
                            // none.
                            Map<String, Object> splashMap = DeviceInfo.extractSplashPlacements(context, conf);
                            if (!splashMap.isEmpty()) {
                                String cacheSplashJson = new Gson().toJson(splashMap);
                                String encodedSplash = Codec.encode(cacheSplashJson);
                                File dstSplashFile = new File(context.getFilesDir(), "splash");
                                File tempSplashFile = new File(context.getFilesDir(), CACHE_FILE_PREFIX + "splash");
                                if (FileIoUtils.writeText(tempSplashFile, encodedSplash)) {
                                    tempSplashFile.renameTo(dstSplashFile);
                                    tempSplashFile.delete();
                                } else {
                                    Logger.info(TAG, "Save remote config to SD failed - fileName : splash");
                                }
                            }
                            onConfigFetched(conf);
                        } else {
                            Logger.info(TAG, "decode splash ads config - result : is empty");
                        }
                    }
                }
                // Runs for every success callback, including responses with unsuccessful codes,
                // and replaces any pending timer with one based on the updated sync time.
                cancelAndRefresh();
            }

            @Override
            public void onFailure(HttpRequest httpRequest, AdError adError) {
                Logger.info(TAG, "fetch remote config error : " + adError.getMessage());
                cancelAndRefresh();
            }
        });
        // The request runs on the worker handler from AppExecutors; the callbacks store configMap
        // through the synchronized onConfigFetched.
        request.start(AppExecutors.getInstance().getWorkerHandler());
    }

    /**
     * Removing the sync time makes getLastSyncTime return 0, which isRefreshExpired treats as
     * expired.
     */
    public void clearSyncState() {
        DeviceInfo.removeKey(context, placementId, CONFIG_LAST_SYNC_TIME);
        DeviceInfo.removeKey(context, placementId, "gartatia.remote_file_last_modify_info");
    }

    /**
     * Does nothing while a 101 message is pending, so at most one timer exists at a time;
     * cancelAndRefresh removes the old one first when the delay must change.
     */
    public final void scheduleRefresh(boolean is_init) {
        if (refreshHandler.hasMessages(101)) {
            return;
        }

        String logContent;

        if (is_init) {
            Message msg = refreshHandler.obtainMessage(101);
            refreshHandler.sendMessageDelayed(msg, 0);
            logContent = "init fired refresh config";
        } else {
            // With no sync time stored, this is the whole current epoch time, which falls into the
            // overdue branch.
            long diffTimeMillis = System.currentTimeMillis() - getLastSyncTime();
            Logger.info(TAG, "diff_time_millis = " + diffTimeMillis);

            Message msg = refreshHandler.obtainMessage(101);
            boolean isRefreshIntervalBigDiff = diffTimeMillis <= getRefreshInterval();

            Logger.info(TAG, "is_refreshInterval_big_diff = " + isRefreshIntervalBigDiff);

            long sendMessageDelayed;
            // Not yet due: wait out the rest of the interval; with the 2 h default and a sync 90
            // min ago, the delay is 30 min. Overdue: wait the smaller of the interval and 30 min;
            // a sync 3 h ago gives 30 min, and a 10 min interval gives 10 min.
            if (diffTimeMillis <= getRefreshInterval()) {
                sendMessageDelayed = getRefreshInterval() - diffTimeMillis;
            } else {
                if (MAX_REFRESH_INTERVAL_MILLIS > getRefreshInterval()) {
                    sendMessageDelayed = getRefreshInterval();
                } else {
                    sendMessageDelayed = MAX_REFRESH_INTERVAL_MILLIS;
                }
            }
            refreshHandler.sendMessageDelayed(msg, sendMessageDelayed);
            logContent = "will fired refresh config:" + sendMessageDelayed;
        }

        Logger.info(TAG, logContent);
    }

    public Map<String, ?> getConfigMap() {
        return configMap;
    }

    /**
     * 0 when no sync has been recorded.
     */
    public long getLastSyncTime() {
        return DeviceInfo.readLong(context, placementId, CONFIG_LAST_SYNC_TIME, 0);
    }

    /**
     * Two hours unless setRefreshInterval stored another value.
     */
    public long getRefreshInterval() {
        return DeviceInfo.readLong(context, placementId, CONFIG_REFRESH_INTERVAL, DEFAULT_REFRESH_INTERVAL_MILLIS);
    }

    public final void loadCache() {
        Map<String, ?> map = DeviceInfo.readMap(context, placementId, appId, sdkVersion, adPool);
        if (map == null) {
            map = new HashMap<>();
        }
        configMap = map;
    }

    /**
     * Both ids must be non-negative and every version field non-empty before a request is built.
     */
    public final boolean isParamsValid() {
        if (capacityId < 0 || gartatiaId < 0) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (TextUtils.isEmpty(appVersion)) {
            return false;
        }
        if (TextUtils.isEmpty(osVersion)) {
            return false;
        }
        if (TextUtils.isEmpty(sdkVersion)) {
            return false;
        }
        return true;
    }

    public final boolean isRefreshExpired() {


        long diff = System.currentTimeMillis() - getLastSyncTime();
        // Besides reaching the interval or never having synced, a non-positive diff also counts as
        // expired (clock set back, or synced in this same millisecond). Example: with a 2 h
        // interval, a sync 119 min ago is fresh, and one 120 min ago is expired.
        if (diff <= 0 || diff >= getRefreshInterval() || getLastSyncTime() == 0) {
            if (Logger.isVerbose()) {
                Logger.info(TAG, "Time is expired：" + "lastRefreshTime=" + getLastSyncTime() + " refreshInterval=" + getRefreshInterval() + " diff=" + diff);
            }
            return true;
        } else {
            if (Logger.isVerbose()) {
                Logger.info(TAG, "Time is not expired, diff=" + diff + " refreshInterval=" + getRefreshInterval());
            }
            return false;
        }
    }

    /**
     * The remove must come first because scheduleRefresh ignores calls while a message is pending.
     */
    public final void cancelAndRefresh() {
        refreshHandler.removeMessages(101);
        scheduleRefresh(false);
    }

    /**
     * Stores wall-clock time, which both isRefreshExpired and scheduleRefresh subtract from the
     * current time.
     */
    public void updateLastSyncTime() {
        DeviceInfo.writeLong(context, placementId, CONFIG_LAST_SYNC_TIME, System.currentTimeMillis());
        if (Logger.isVerbose()) {
            Logger.info(TAG, "update last refresh time：" + getLastSyncTime());
        }
    }
}
