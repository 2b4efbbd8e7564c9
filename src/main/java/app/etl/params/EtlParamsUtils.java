/*
 * Builds analytics events about ad requests, clicks, impressions, impression callbacks and
 * rewards, and posts them to an event endpoint. Each log method posts a Runnable to the main
 * handler. That Runnable fills an EventBatch with per-ad data and wraps it in a ClientInfo
 * carrying device, app and SDK fields. It then serializes the result to bytes and hands it to
 * postEvent, which sends it as an HTTP POST through sendRequest. Device identifiers are read
 * lazily and kept in static fields, and the shared Config holds one chosen identifier plus a code
 * for its source; it is attached only when the settings report GDPR as allowed. Any exception
 * while building an event is printed, and that event is not sent.
 */
package app.etl.params;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ad.adcaffe.adview.utils.AdUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import net.vallara.AcbAdsProvider;

import app.ads.AdsSdk;
import app.ads.config.ServerUrls;
import app.http.request.HttpRequest;
import app.http.request.connection.HttpConnection;
import ads.config.AdPlacementConfig;
import ad.waterfall.StrategyCache;
import ads.core.AdClassResolver;
import ads.core.AdConfig;

/**
 * All members are static, and the public constructor creates no state, so every caller shares the
 * same caches and config.
 */
public class EtlParamsUtils {
    /**
     * Cache for the advertising id, filled by getGoogleAdId and reused once it is non-empty.
     */
    public static String googleAdId;
    /**
     * Cache for the telephony device id, filled by getTelephonyDeviceId and read again on each
     * call while it is null or empty.
     */
    public static String deviceId;
    /**
     * Copied from ServerUrls.eventUrl when the class initializes, so a later change to that field
     * does not reach here unless baseUrl is reassigned; sendRequest appends query text to it with
     * no separator.
     */
    public static String baseUrl = ServerUrls.eventUrl;
    /**
     * Cache for the channel id from AcbAdsProvider, filled by getChannelId.
     */
    public static String channelId;
    public static String TAG;
    public static String VERSION;
    /**
     * Shared identifier record, created and filled by initConfig and read by the log methods
     * through getConfig; it is null until initConfig or setConfig runs.
     */
    public static EtlParamsUtils.Config config;

    static {
        // VERSION is what getVersion returns, and each event carries it in its region field.
        TAG = "ETLParamsUtils";
        VERSION = "1.0";
    }

    public EtlParamsUtils() {
    }

    /**
     * Replaces the shared config and returns the same object; the log methods pass it the result
     * of ensureConfig, which is already the shared instance, so there the reference stays the
     * same.
     */
    public static EtlParamsUtils.Config setConfig(Config confObject) {
        EtlParamsUtils.config = confObject;
        return confObject;
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Only delegates to getIdConstrainPrefix; an empty result means no prefix could be derived.
     */
    public static String getAdPrefix(AdConfig config) {
        String adPrefix = getIdConstrainPrefix(config);
        return adPrefix;
    }

    public static String getIdConstrainPrefix(AdConfig config) {
        try {
            // A missing key gives null, so split throws NullPointerException, and a non-String
            // value throws ClassCastException; both land in the catch and return an empty string.
            String idCons = (String) config.getExtras().get("id_constrain");
            // Example: "abc_123_x" splits to abc, 123 and x and gives "ABC"; a value with no
            // underscore is upper-cased whole, and an empty value gives "". Locale.ENGLISH keeps
            // the case mapping the same whatever the device locale is.
            String prefix = idCons.split("_")[0].toUpperCase(Locale.ENGLISH);
            return prefix;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Queues one request_summary event for a placement, carrying content, the placement tag and
     * id, the error code and every metric; nothing is sent when metrics is null or empty.
     */
    public static void logRequest(final AdPlacementConfig placementConfig, final String content, final ArrayList<Metric> metrics, final int errorCode) {
        // The work runs later on the main thread and the caller returns at once; the Runnable
        // holds the metrics list reference, so changes the caller makes before it runs are
        // included.
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (metrics == null || metrics.isEmpty()) {
                        return;
                    }

                    EventBatch.Builder batch = EventBatch.newBuilder();
                    batch.setSource(placementConfig.getTagId());
                    batch.setName(placementConfig.getPlacementId());
                    // The error code goes in as its decimal text; for example, -3 becomes "-3".
                    batch.setMessage(errorCode + "");
                    batch.addAllItems(metrics);

                    long currentTime = System.currentTimeMillis();

                    ClientInfo.Builder clientInfo = ClientInfo.newBuilder();
                    clientInfo.setUrl("request_summary");
                    // The duration field carries the wall-clock time at which the event was built,
                    // in milliseconds since the epoch, not a length of time.
                    clientInfo.setDurationMillis(currentTime);
                    // The retry count field carries the default time zone's raw UTC offset in
                    // milliseconds, ignoring daylight saving; UTC+8 gives 28800000.
                    clientInfo.setRetryCount(TimeZone.getDefault().getRawOffset());
                    clientInfo.setContent(content);
                    clientInfo.setExtras(batch);
                    clientInfo.setAuthor(SystemInfo.getOsVersion());
                    clientInfo.setCategory(SystemInfo.getDeviceName());
                    clientInfo.setTag(AppContext.getContext().getPackageName());
                    clientInfo.setHost(StrategyCache.getUserId());
                    clientInfo.setSummary(StrategyCache.getGartaTiaId());
                    clientInfo.setPath(AdUtils.getNetworkType(AppContext.getContext()) + "");
                    clientInfo.setRegion(getVersion());
                    // The language field carries the telephony device id, or an empty string when
                    // it cannot be read.
                    clientInfo.setLanguage(getTelephonyDeviceId());
                    clientInfo.setLocale(Locale.getDefault().getCountry());
                    // Platform, version and model receive the brand, the device model and the OS
                    // release, in that order.
                    clientInfo.setPlatform(Build.BRAND);
                    clientInfo.setVersion(Build.MODEL);
                    clientInfo.setModel(Build.VERSION.RELEASE);
                    clientInfo.setLabel("Android");
                    // The token field carries the Android id, sent whether or not GDPR is allowed.
                    clientInfo.setToken(getAndroidId());
                    clientInfo.setAgent(AdsSdk.getUserAgent());
                    clientInfo.setSignature(AdsSdk.getSettings().getSignature());
                    clientInfo.setHash(AcbAdsProvider.getInstallHash());

                    // Source is left at its builder default when the settings category is null or
                    // empty.
                    if (!TextUtils.isEmpty(AdsSdk.getSettings().getCategory())) {
                        clientInfo.setSource(AdsSdk.getSettings().getCategory());
                    }

                    if (placementConfig.getAdServerTimeout() == 0) {
                        clientInfo.setAuthor(SystemInfo.getOsVersion());
                        clientInfo.setCategory(SystemInfo.getDeviceName());
                        clientInfo.setTag(AppContext.getContext().getPackageName());
                        clientInfo.setHost(StrategyCache.getUserId());
                        clientInfo.setSummary(StrategyCache.getGartaTiaId());
                        clientInfo.setPath(AdUtils.getNetworkType(AppContext.getContext()) + "");

                        if (!TextUtils.isEmpty(AdsSdk.getSettings().getCategory())) {
                            clientInfo.setSource(AdsSdk.getSettings().getCategory());
                        }
                    }

                    // The shared identifier and its source code are attached as title and subtitle
                    // only when GDPR is reported as allowed; otherwise both stay unset, and
                    // sendRequest marks the URL with gdpr=1.
                    if (AdsSdk.getSettings().isGdprAllowed()) {
                        EtlParamsUtils.setConfig(EtlParamsUtils.ensureConfig());
                        clientInfo.setTitle(getConfig().configValue);
                        clientInfo.setSubtitle(getConfig().configSource);
                    }

                    // The log line turns the binary body into a String with the platform charset,
                    // so it prints unreadable bytes; the bytes sent are not affected.
                    byte[] body = clientInfo.build().toByteArray();
                    Logger.log(getTag(), "logRequest   " + new String(body));
                    // Every log method in this class uses the same "ad_event" type; the url field
                    // set above tells the kinds apart.
                    EtlParamsUtils.postEvent("ad_event", body);
                } catch (Exception ex) {
                    // Any exception, such as a null placementConfig or a failing settings lookup,
                    // is printed and the event is dropped; nothing reaches the main thread's
                    // handler.
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Queues an ad_click event: configId becomes the content field, userId and googleId go into
     * the batch's host and level only when non-null, and elapsed is subtracted from the current
     * time.
     */
    public static void logAdClick(final String configId, final String userId, final String googleId, final long elapsed, final AdConfig config, final int errorCode) {
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    long currentTime = System.currentTimeMillis();
                    EventBatch.Builder batch;
                    // Vendor names starting with this literal prefix tag the batch with the UI
                    // style, and all others tag it with joinIds; the branches set the same fields
                    // otherwise. A null vendor name throws here, and the event is dropped.
                    if (config.getVendorName().startsWith("TOUTIAOMD")) {
                        batch = EventBatch.newBuilder();
                        batch.setName(config.getPlacement());
                        // The category is the second element of the pair that AdClassResolver
                        // returns for the vendor name. A non-String value would fail the cast to String,
                        // and the event would be dropped.
                        batch.setCategory(AdClassResolver.resolve(config.getVendorName()).second);
                        batch.setTag(config.getUiStyle());
                        batch.setMessage(errorCode + "");
                        batch.setDetail(EtlParamsUtils.getAdPrefix(config));
                        batch.setSource(config.getSettingsName());
                        // Example: currentTime 10,000 and elapsed 7,500 put 2,500 in the end
                        // field; the unit follows whatever the caller passed as elapsed.
                        batch.setEndNanos(currentTime - elapsed);
                    } else {
                        batch = EventBatch.newBuilder();
                        batch.setName(config.getPlacement());
                        batch.setCategory(AdClassResolver.resolve(config.getVendorName()).second);
                        batch.setTag(config.joinIds());
                        batch.setMessage(errorCode + "");
                        batch.setDetail(EtlParamsUtils.getAdPrefix(config));
                        batch.setSource(config.getSettingsName());
                        batch.setEndNanos(currentTime - elapsed);
                    }

                    // A null userId leaves host unset rather than sending an empty value; googleId
                    // is handled the same way for level.
                    if (userId != null) {
                        batch.setHost(userId);
                    }

                    if (googleId != null) {
                        batch.setLevel(googleId);
                    }

                    ClientInfo.Builder info = ClientInfo.newBuilder();
                    info.setUrl("ad_click");
                    info.setDurationMillis(currentTime);
                    info.setRetryCount(TimeZone.getDefault().getRawOffset());
                    info.setContent(configId);
                    info.setExtras(batch);
                    info.setAuthor(SystemInfo.getOsVersion());
                    info.setCategory(SystemInfo.getDeviceName());
                    info.setTag(AppContext.getContext().getPackageName());
                    info.setHost(StrategyCache.getUserId());
                    info.setSummary(StrategyCache.getGartaTiaId());
                    info.setPath(AdUtils.getNetworkType(AppContext.getContext()) + "");
                    info.setRegion(getVersion());
                    info.setLanguage(getTelephonyDeviceId());
                    info.setLocale(Locale.getDefault().getCountry());
                    info.setPlatform(Build.BRAND);
                    info.setVersion(Build.MODEL);
                    info.setModel(Build.VERSION.RELEASE);
                    info.setLabel("Android");
                    info.setToken(getAndroidId());
                    info.setAgent(AdsSdk.getUserAgent());
                    info.setSignature(AdsSdk.getSettings().getSignature());
                    info.setHash(AcbAdsProvider.getInstallHash());

                    if (!TextUtils.isEmpty(AdsSdk.getSettings().getCategory())) {
                        info.setSource(AdsSdk.getSettings().getCategory());
                    }

                    // The same GDPR gate as in logRequest; ensureConfig fills the shared
                    // identifier the first time it runs.
                    if (AdsSdk.getSettings().isGdprAllowed()) {
                        EtlParamsUtils.setConfig(EtlParamsUtils.ensureConfig());
                        info.setTitle(getConfig().configValue);
                        info.setSubtitle(getConfig().configSource);
                    }

                    byte[] body = info.build().toByteArray();
                    Logger.log(getTag(), "logAdClick   " + new String(body));
                    EtlParamsUtils.postEvent("ad_event", body);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Queues an ad_impression event; unlike logAdClick, it adds the config's max price as ratio
     * and has no timing field. Its String parameters come in the order recommendCategory then
     * adKey, while logAdReward takes adKey then recommendCategory, so callers must match each
     * order.
     */
    public static void logAdImpression(final String marketConfig, final String recommendCategory, final String adKey, final AdConfig config, final int errcode) {
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    EventBatch.Builder batch;
                    if (config.getVendorName().startsWith("TOUTIAOMD")) {
                        batch = EventBatch.newBuilder();
                        batch.setName(config.getPlacement());
                        batch.setCategory(AdClassResolver.resolve(config.getVendorName()).second);
                        batch.setMessage(errcode + "");
                        batch.setSource(config.getSettingsName());
                        batch.setTag(config.getUiStyle());
                        // The ratio field carries the config's max price in both branches.
                        batch.setRatio(config.getMaxPrice());
                        batch.setDetail(EtlParamsUtils.getAdPrefix(config));
                    } else {
                        batch = EventBatch.newBuilder();
                        batch.setName(config.getPlacement());
                        batch.setCategory(AdClassResolver.resolve(config.getVendorName()).second);
                        batch.setMessage(errcode + "");
                        batch.setSource(config.getSettingsName());
                        batch.setTag(config.joinIds());
                        batch.setRatio(config.getMaxPrice());
                        batch.setDetail(EtlParamsUtils.getAdPrefix(config));
                    }

                    // adKey goes to host and recommendCategory to level, each only when non-null.
                    if (adKey != null) {
                        batch.setHost(adKey);
                    }

                    if (recommendCategory != null) {
                        batch.setLevel(recommendCategory);
                    }

                    // The time is read after the batch is built, so it marks when the event was
                    // assembled.
                    long currentTime = System.currentTimeMillis();

                    ClientInfo.Builder clientInfo = ClientInfo.newBuilder();
                    clientInfo.setUrl("ad_impression");
                    clientInfo.setDurationMillis(currentTime);
                    clientInfo.setRetryCount(TimeZone.getDefault().getRawOffset());
                    clientInfo.setContent(marketConfig);
                    clientInfo.setExtras(batch);
                    clientInfo.setAuthor(SystemInfo.getOsVersion());
                    clientInfo.setCategory(SystemInfo.getDeviceName());
                    clientInfo.setTag(AppContext.getContext().getPackageName());
                    clientInfo.setHost(StrategyCache.getUserId());
                    clientInfo.setSummary(StrategyCache.getGartaTiaId());
                    clientInfo.setPath(AdUtils.getNetworkType(AppContext.getContext()) + "");
                    clientInfo.setRegion(getVersion());
                    clientInfo.setLanguage(getTelephonyDeviceId());
                    clientInfo.setLocale(Locale.getDefault().getCountry());
                    clientInfo.setPlatform(Build.BRAND);
                    clientInfo.setVersion(Build.MODEL);
                    clientInfo.setModel(Build.VERSION.RELEASE);
                    clientInfo.setLabel("Android");
                    clientInfo.setToken(getAndroidId());
                    clientInfo.setAgent(AdsSdk.getUserAgent());
                    clientInfo.setSignature(AdsSdk.getSettings().getSignature());
                    clientInfo.setHash(AcbAdsProvider.getInstallHash());

                    if (!TextUtils.isEmpty(AdsSdk.getSettings().getCategory())) {
                        clientInfo.setSource(AdsSdk.getSettings().getCategory());
                    }

                    if (AdsSdk.getSettings().isGdprAllowed()) {
                        EtlParamsUtils.setConfig(EtlParamsUtils.ensureConfig());
                        clientInfo.setTitle(getConfig().configValue);
                        clientInfo.setSubtitle(getConfig().configSource);
                    }

                    byte[] body = clientInfo.build().toByteArray();
                    Logger.log(getTag(), "logAdImpression   " + new String(body));
                    EtlParamsUtils.postEvent("ad_event", body);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Calls sendRequest on the calling thread; the result is reported only through the listener
     * that sendRequest installs.
     */
    public static void postEvent(final String type, final byte[] body) {
        EtlParamsUtils.sendRequest(type, body);
    }

    /**
     * Returns the shared config without creating it, so it may be null before initConfig runs; the
     * log methods call it only right after ensureConfig.
     */
    public static EtlParamsUtils.Config getConfig() {
        return config;
    }

    /**
     * Queues an ad_reward event; elapsed is subtracted from the current time into the batch's
     * duration field, whereas logAdClick puts the same difference into the end field.
     */
    public static void logAdReward(final String marketConfig, final String adKey, final String recommendCategory, final long elapsed, final AdConfig config, final int errorCode) {
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    long currentTime = System.currentTimeMillis();
                    EventBatch.Builder batch;
                    if (config.getVendorName().startsWith("TOUTIAOMD")) {
                        batch = EventBatch.newBuilder();
                        batch.setName(config.getPlacement());
                        batch.setCategory(AdClassResolver.resolve(config.getVendorName()).second);
                        batch.setTag(config.getUiStyle());
                        batch.setMessage(errorCode + "");
                        batch.setSource(config.getSettingsName());
                        batch.setDetail(EtlParamsUtils.getAdPrefix(config));
                        // Example: currentTime 50,000 and elapsed 20,000 give 30,000 in the
                        // duration field.
                        batch.setDurationNanos(currentTime - elapsed);
                    } else {
                        batch = EventBatch.newBuilder();
                        batch.setName(config.getPlacement());
                        batch.setCategory(AdClassResolver.resolve(config.getVendorName()).second);
                        batch.setTag(config.joinIds());
                        batch.setMessage(errorCode + "");
                        batch.setSource(config.getSettingsName());
                        batch.setDetail(EtlParamsUtils.getAdPrefix(config));
                        batch.setDurationNanos(currentTime - elapsed);
                    }

                    // Here adKey is the second parameter and goes to host, and recommendCategory
                    // is the third and goes to level.
                    if (adKey != null) {
                        batch.setHost(adKey);
                    }

                    if (recommendCategory != null) {
                        batch.setLevel(recommendCategory);
                    }

                    ClientInfo.Builder clientInfo = ClientInfo.newBuilder();
                    clientInfo.setUrl("ad_reward");
                    clientInfo.setDurationMillis(currentTime);
                    clientInfo.setRetryCount(TimeZone.getDefault().getRawOffset());
                    clientInfo.setContent(marketConfig);
                    clientInfo.setExtras(batch);
                    clientInfo.setAuthor(SystemInfo.getOsVersion());
                    clientInfo.setCategory(SystemInfo.getDeviceName());
                    clientInfo.setTag(AppContext.getContext().getPackageName());
                    clientInfo.setHost(StrategyCache.getUserId());
                    clientInfo.setSummary(StrategyCache.getGartaTiaId());
                    clientInfo.setPath(AdUtils.getNetworkType(AppContext.getContext()) + "");
                    clientInfo.setRegion(getVersion());
                    clientInfo.setLanguage(getTelephonyDeviceId());
                    clientInfo.setLocale(Locale.getDefault().getCountry());
                    clientInfo.setPlatform(Build.BRAND);
                    clientInfo.setVersion(Build.MODEL);
                    clientInfo.setModel(Build.VERSION.RELEASE);
                    clientInfo.setLabel("Android");
                    clientInfo.setToken(getAndroidId());
                    clientInfo.setAgent(AdsSdk.getUserAgent());
                    clientInfo.setSignature(AdsSdk.getSettings().getSignature());
                    clientInfo.setHash(AcbAdsProvider.getInstallHash());

                    if (!TextUtils.isEmpty(AdsSdk.getSettings().getCategory())) {
                        clientInfo.setSource(AdsSdk.getSettings().getCategory());
                    }

                    if (AdsSdk.getSettings().isGdprAllowed()) {
                        EtlParamsUtils.setConfig(EtlParamsUtils.ensureConfig());
                        clientInfo.setTitle(getConfig().configValue);
                        clientInfo.setSubtitle(getConfig().configSource);
                    }

                    byte[] body = clientInfo.build().toByteArray();
                    Logger.log(getTag(), "logAdReward   " + new String(body));
                    EtlParamsUtils.postEvent("ad_event", body);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Sets the same batch fields as logAdImpression, with ratio taken from the max price; the
     * event differs only in its url value, ad_impression_callback.
     */
    public static void logAdImpressionCallback(final String marketConfig, final String recommendCategory, final String adKey, final AdConfig config, final int errorCode) {
        AppExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    EventBatch.Builder batch;
                    if (config.getVendorName().startsWith("TOUTIAOMD")) {
                        batch = EventBatch.newBuilder();
                        batch.setName(config.getPlacement());
                        batch.setCategory(AdClassResolver.resolve(config.getVendorName()).second);
                        batch.setMessage(errorCode + "");
                        batch.setTag(config.getUiStyle());
                        batch.setRatio(config.getMaxPrice());
                        batch.setSource(config.getSettingsName());
                        batch.setDetail(EtlParamsUtils.getAdPrefix(config));
                    } else {
                        batch = EventBatch.newBuilder();
                        batch.setName(config.getPlacement());
                        batch.setCategory(AdClassResolver.resolve(config.getVendorName()).second);
                        batch.setMessage(errorCode + "");
                        batch.setTag(config.joinIds());
                        batch.setRatio(config.getMaxPrice());
                        batch.setSource(config.getSettingsName());
                        batch.setDetail(EtlParamsUtils.getAdPrefix(config));
                    }

                    if (adKey != null) {
                        batch.setHost(adKey);
                    }

                    if (recommendCategory != null) {
                        batch.setLevel(recommendCategory);
                    }

                    // As in logAdImpression, the timestamp is taken after the batch fields are
                    // set.
                    long currentTime = System.currentTimeMillis();

                    ClientInfo.Builder clientInfo = ClientInfo.newBuilder();
                    clientInfo.setUrl("ad_impression_callback");
                    clientInfo.setDurationMillis(currentTime);
                    clientInfo.setRetryCount(TimeZone.getDefault().getRawOffset());
                    clientInfo.setContent(marketConfig);
                    clientInfo.setExtras(batch);
                    clientInfo.setAuthor(SystemInfo.getOsVersion());
                    clientInfo.setCategory(SystemInfo.getDeviceName());
                    clientInfo.setTag(AppContext.getContext().getPackageName());
                    clientInfo.setHost(StrategyCache.getUserId());
                    clientInfo.setSummary(StrategyCache.getGartaTiaId());
                    clientInfo.setPath(AdUtils.getNetworkType(AppContext.getContext()) + "");
                    clientInfo.setRegion(getVersion());
                    clientInfo.setLanguage(getTelephonyDeviceId());
                    clientInfo.setLocale(Locale.getDefault().getCountry());
                    clientInfo.setPlatform(Build.BRAND);
                    clientInfo.setVersion(Build.MODEL);
                    clientInfo.setModel(Build.VERSION.RELEASE);
                    clientInfo.setLabel("Android");
                    clientInfo.setToken(getAndroidId());
                    clientInfo.setAgent(AdsSdk.getUserAgent());
                    clientInfo.setSignature(AdsSdk.getSettings().getSignature());
                    clientInfo.setHash(AcbAdsProvider.getInstallHash());

                    if (!TextUtils.isEmpty(AdsSdk.getSettings().getCategory())) {
                        clientInfo.setSource(AdsSdk.getSettings().getCategory());
                    }

                    // Title and subtitle are filled only under the GDPR gate; the shared config
                    // reflects whichever identifier initConfig settled on first.
                    if (AdsSdk.getSettings().isGdprAllowed()) {
                        EtlParamsUtils.setConfig(EtlParamsUtils.ensureConfig());
                        clientInfo.setTitle(getConfig().configValue);
                        clientInfo.setSubtitle(getConfig().configSource);
                    }

                    byte[] body = clientInfo.build().toByteArray();
                    Logger.log(getTag(), "logAdImpressionCallback   " + new String(body));
                    EtlParamsUtils.postEvent("ad_event", body);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Builds the URL by appending type and gdpr text straight onto baseUrl, so baseUrl has to end
     * where a query parameter can start. Example: type "ad_event" with GDPR allowed gives baseUrl
     * + "type=ad_event&gdpr=0", and without it gdpr=1.
     */
    public static void sendRequest(String type, byte[] body) {
        String path = baseUrl + "type=" + type + "&gdpr=" + (AdsSdk.getSettings().isGdprAllowed() ? "0" : "1");
        HttpRequest request = new HttpRequest(path, HttpConnection.HttpMethod.POST);
        request.setBody(body);
        request.setResponseListener(new HttpRequest.ResponseListener() {
            @Override
            public void onSuccess(HttpRequest request) {
                return;
            }

            @Override
            public void onFailure(HttpRequest request, AdError error) {
                Logger.log(getTag(), "onConnectionFailed   " + request + "  AcbError  " + error);
            }
        });
        // The method returns after starting the request; its outcome arrives only through the
        // listener above.
        request.startOnNewHandler();
    }

    /**
     * Same as initConfig; each call may run the identifier lookups again while the stored value is
     * still empty.
     */
    public static EtlParamsUtils.Config ensureConfig() {
        return initConfig();
    }

    public static String getTag() {
        return TAG;
    }

    public static String getDeviceType() {
        String device = "";
        // Masks screenLayout with 15, the size mask of Configuration, and compares it with 3, the
        // large size. Large and xlarge screens (3 or 4) report Tab, while small, normal or
        // undefined sizes report Phone.
        if ((AppContext.getContext().getResources().getConfiguration().screenLayout & 15) >= 3) {
            device = "Tab";
        } else {
            device = "Phone";
        }

        Logger.log(TAG, "device  " + device);
        return device;
    }

    public static String getAndroidId() {
        // Not cached: reads Settings.Secure on every call and logs the value; a null result
        // becomes an empty string.
        String adId = Settings.Secure.getString(AppContext.getContext().getContentResolver(), "android_id");
        Logger.log(TAG, "getAndroidId  " + adId);
        return adId == null ? "" : adId;
    }

    /**
     * Returns the cached advertising id when it is non-empty, or else asks AdvertisingIdClient.
     * Any Throwable is printed and swallowed and the cache keeps its old value, so an empty string
     * comes back and the next call tries again.
     */
    public static String getGoogleAdId() {
        if (!TextUtils.isEmpty(EtlParamsUtils.googleAdId)) {
            return EtlParamsUtils.googleAdId;
        } else {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.getContext());
                if (adInfo != null) {
                    EtlParamsUtils.googleAdId = adInfo.getId();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            Logger.log(TAG, "getGoogleAdId  " + EtlParamsUtils.googleAdId);
            return EtlParamsUtils.googleAdId == null ? "" : EtlParamsUtils.googleAdId;
        }
    }

    /**
     * The lint check for a missing permission is suppressed; if the read is refused at run time,
     * the Throwable is swallowed and an empty string comes back.
     */
    @SuppressLint({"MissingPermission"})
    public static String getTelephonyDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        } else {
            try {
                // "phone" is the value of Context.TELEPHONY_SERVICE.
                TelephonyManager telephonyManager = (TelephonyManager) AppContext.getContext().getSystemService("phone");
                deviceId = telephonyManager.getDeviceId();
            } catch (Throwable ignored) {
                // device id stays unset when it cannot be read
            }

            // A non-empty id is kept and returned directly on later calls; a null or empty result
            // makes the next call read again.
            return deviceId == null ? "" : deviceId;
        }
    }

    // Uses the first available identifier: advertising id, device id, Android id, then channel id.
    public static EtlParamsUtils.Config initConfig() {
        // Creates the shared config on first use; its empty configValue lets the fallback chain
        // below run.
        if (EtlParamsUtils.config == null) {
            EtlParamsUtils.config = new EtlParamsUtils.Config();
        }

        // Each step runs only while the value is still empty, so once a source yields a non-empty
        // value it stays for the life of the process and later calls do no lookups. Example: with
        // an empty advertising id and device id but Android id "a1b2", the value becomes "a1b2"
        // and the source "2".
        if (TextUtils.isEmpty(EtlParamsUtils.config.configValue)) {
            EtlParamsUtils.config.configValue = getGoogleAdId();
            EtlParamsUtils.config.configSource = "0";
        }

        if (TextUtils.isEmpty(EtlParamsUtils.config.configValue)) {
            EtlParamsUtils.config.configValue = getTelephonyDeviceId();
            EtlParamsUtils.config.configSource = "1";
        }

        if (TextUtils.isEmpty(EtlParamsUtils.config.configValue)) {
            EtlParamsUtils.config.configValue = getAndroidId();
            EtlParamsUtils.config.configSource = "2";
        }

        // When every earlier source is empty, the value is whatever the channel lookup returns,
        // possibly null or empty, with source "3"; in that case the chain runs again on the next
        // call.
        if (TextUtils.isEmpty(EtlParamsUtils.config.configValue)) {
            EtlParamsUtils.config.configValue = getChannelId();
            EtlParamsUtils.config.configSource = "3";
        }

        return EtlParamsUtils.config;
    }

    /**
     * Cached once non-empty; when the provider gives no channel, this returns null or empty and
     * asks again next time.
     */
    public static String getChannelId() {
        if (TextUtils.isEmpty(EtlParamsUtils.channelId)) {
            EtlParamsUtils.channelId = AcbAdsProvider.getChannel();
        }

        return EtlParamsUtils.channelId;
    }

    /**
     * configValue starts empty so that initConfig fills it, and configSource starts at "-1", which
     * remains only until initConfig tries its first source.
     */
    public static class Config {
        public String configValue;
        public String configSource;

        public Config() {
            this.configValue = "";
            this.configSource = "-1";
        }
    }
}
