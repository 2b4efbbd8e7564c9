/*
 * Keeps one process-wide manager that gathers device and app details into mostly static fields,
 * owns a Volley request queue, tracks whether any activity is started, and holds a timed in-memory
 * cache of ad response JSON. init must run first: it records the publisher ID, builds the instance
 * from the application context, initializes TrackPrefs and then resends stored tracking URLs. The
 * constructor runs its collectors in a fixed order, but the user agent (when none is saved), MAC
 * address, Wi-Fi MAC and SSID are filled later by posted runnables. Those fields can therefore
 * still be empty right after construction.
 */
package com.ad.adcaffe.network;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import app.ads.util.NetworkUtil;
import app.adtrack.AdPresenter;
import app.adtrack.LogConfig;
import app.adtrack.TrackConfig;
import app.adtrack.TrackPrefs;

import com.ad.adcaffe.Model.AdResponse;
import com.ad.adcaffe.adview.utils.AdUtils;
import com.ad.adcaffe.adview.utils.BaseWebView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import app.etl.params.SystemUtils;

import java.util.Hashtable;
import java.util.Map;

public class AdCaffeManager {

    /**
     * Built at most once by init under the class lock; getInstance builds it on demand.
     */
    public static AdCaffeManager mInstance;

    /**
     * Updated only by the lifecycle callbacks: false once any activity starts, true when the
     * started count falls back to zero.
     */
    public boolean isBackground;

    public RequestQueue mRequestQueue;

    public AdPresenter mLoader;

    /**
     * mGaid holds the TelephonyManager device ID or ANDROID_ID, and ifatype records which one: 2
     * for the telephony ID, 3 for ANDROID_ID, 0 if initGaid set neither.
     */
    public static String mGaid = "";
    public static String bundleName = "";
    public static String macAddress = "";
    public static String wifiMac = "";
    public static String ssid = "";
    public static int ifatype = 0;

    /**
     * Set to ANDROID_ID by initGaid or useAndroidID.
     */
    public static String mAdid = "";

    public static String mOaid = "adcaffe_default_oaid";


    /**
     * Filled from PackageInfo by obtainVersionCode; they keep "" and 0 if the package lookup
     * fails.
     */
    public static String appVersionName = "";

    public static int appVersionCode = 0;


    /**
     * Maps a request code to raw response JSON; getRequestFromCache discards every entry once
     * TrackConfig.intervalMillis has passed since cleanTimeStamp.
     */
    public Hashtable<String, String> mRequestCache;

    /**
     * Start of the current cache window; reset only when the cache is found expired.
     */
    public long cleanTimeStamp;

    public Context mContext;

    /**
     * Overwritten by every init call, even when the instance already exists.
     */
    public static String publisherID = "defaultPublisherID";

    public boolean isGaidObtained;

    /**
     * Raw pixel sizes, while the instance fields below are the same sizes in dp rounded up.
     */
    public static int screenWidthPx;
    public static int screenHeightPx;

    public int screenWidth = 0;
    public int screenHeight = 0;

    public static String mUserAgent = "";

    /**
     * 初始化单例，并发送延迟的追踪请求
     *
     * @param context       上下文
     * @param publisherID   媒体id
     *
     */
    public  static void init(Context context, String publisherID) {
        AdCaffeManager.publisherID = publisherID;
        LogConfig.logPrefix=publisherID;
        if (mInstance == null) {
            synchronized (AdCaffeManager.class) {
                // The second null check inside the lock stops two racing threads from each
                // building an instance.
                if (mInstance == null) {
                    mInstance = new AdCaffeManager(context.getApplicationContext());
                }
            }
        }
        // TrackPrefs must be initialized before sendDelayedTrack reads its entries. Because both
        // run on every init call, each later call resends whatever tracking URLs are still stored.
        TrackPrefs.init(mInstance.mContext);
        mInstance.sendDelayedTrack();
    }

    /**
     * 获取单例实例，未初始化时先初始化
     *
     *
     * @return  单例实例
     */
    public static AdCaffeManager getInstance(Context context) {
        if (mInstance == null) {
            // init has not run yet, so the publisher ID comes from LogConfig.logPrefix's current
            // value, the field init itself would otherwise set.
            AdCaffeManager.init(context.getApplicationContext(),LogConfig.logPrefix);
        }
        return mInstance;
    }

    public AdCaffeManager(Context context) {
        // The application context is kept so the singleton never holds an activity. The cast below
        // relies on it being the Application.
        mContext = context.getApplicationContext();
        ((Application) mContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Counts activities started and not yet stopped across the whole app.
            private int startedCount;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                isBackground = false;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The guard keeps the count from going negative when a stop arrives without a
                // matching start. Example: A starts (1), B starts (2), A stops (1, foreground), B
                // stops (0, background).
                if (startedCount > 0) startedCount--;
                isBackground = startedCount == 0;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        isGaidObtained = false;

        // mRequestQueue is still null here, so getRequestQueue creates it.
        mRequestQueue = getRequestQueue();
        this.mLoader = new AdPresenter(mContext);
        mRequestCache = new Hashtable<>();
        this.cleanTimeStamp = System.currentTimeMillis();

        // Every collector below reads mContext, so they must run after it is assigned.
        bundleName = mContext.getPackageName();
        initGaid();
        initScreenSize();
        obtainVersionCode();
        preCreateWebview();
        initOtherDeviceParams();
    }

    private void initAd() {

        // The screen size is refreshed first. Then, only when the network is available, mLoader is
        // replaced with a new AdPresenter and refreshed.
        initScreenSize();
        boolean isConnect = NetworkUtil.isNetworkAvailable(mContext.getApplicationContext());
        if(!isConnect) return;

        mLoader = new AdPresenter(mContext);
        mLoader.refresh();
    }

    private void initOtherDeviceParams() {
        Runnable r = new Runnable() {
            public void run() {
              macAddress = AdUtils.getMacAddress(mContext);
              wifiMac = AdUtils.getWifiMac(mContext);
              ssid = AdUtils.getSsid(mContext);
            }
        };
        // Posted to the constructing thread's looper, so these three fields stay empty until the
        // current message finishes.
        new Handler().post(r);

    }

    private void initScreenSize() {
        try {
            DisplayMetrics dm = new DisplayMetrics();

            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            // getRealMetrics (API 17+) includes system bar areas; older devices fall back to
            // getMetrics. Example: 1080x2340 px at density 2.75 gives 392.7 and 850.9, stored as
            // 393 and 851 dp.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager.getDefaultDisplay().getRealMetrics(dm);
            } else {
                windowManager.getDefaultDisplay().getMetrics(dm);
            }
            float density = mContext.getResources().getDisplayMetrics().density;
            float heightDp = dm.heightPixels / density;
            screenWidth = (int) Math.ceil(dm.widthPixels / density);
            screenHeight = (int) Math.ceil(heightDp);
            screenWidthPx = dm.widthPixels;
            screenHeightPx = dm.heightPixels;
        } catch (Exception ex) {
            // Only the dp sizes are zeroed; the static pixel sizes keep any earlier values.
            screenHeight = 0;
            screenWidth = 0;
        }
    }

    private void obtainVersionCode() {

        try{
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            appVersionName = pinfo.versionName;
            appVersionCode = pinfo.versionCode;
            String code = "" + appVersionCode;

        }catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void preCreateWebview() {
        try{
            // The preference file name is prefixed with the process name, so each process reads
            // its own saved user agent.
            SharedPreferences preferences = mContext.getSharedPreferences(SystemUtils.getProcessName() + "user-agent", Context.MODE_PRIVATE);
            String savedUA = preferences.getString("user-agent", "");

            if (savedUA == null || savedUA.length() <= 0) {
                // WebView work must run on the main thread, hence the main-looper handler.
                // WebSettings.getDefaultUserAgent exists only from API 17, so older devices leave
                // mUserAgent unchanged.
                Handler mainHandler = new Handler(mContext.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String userAgent = "";
                        if (Build.VERSION.SDK_INT >= 17) {
                            userAgent = WebSettings.getDefaultUserAgent(mContext);
                        }

                        if (userAgent != null && userAgent.length() > 0)
                            mUserAgent = userAgent;

                        // A BaseWebView is created and destroyed at once; nothing from it is kept.
                        BaseWebView mWebView = new BaseWebView(mContext);
                        mWebView.removeAllViews();
                        mWebView.destroy();
                    }
                });
            } else {
                mUserAgent = savedUA;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendDelayedTrack() {
        // Offline, nothing is sent and every stored URL stays for a later init.
        boolean isConnect = NetworkUtil.isNetworkAvailable(mContext.getApplicationContext());
        if(!isConnect) return;

        // A separate queue is built here instead of using mRequestQueue.
        RequestQueue queue=Volley.newRequestQueue(mContext.getApplicationContext());

        for (Map.Entry entry : TrackPrefs.getInstance(mContext.getApplicationContext()).getAll().entrySet()){
            final String key = entry.getKey().toString();
            // Each stored value is sent as a GET URL. Its key is removed only on success, so
            // failed entries stay and are retried on the next init.
            StringRequest stringRequest= new StringRequest(Request.Method.GET,entry.getValue().toString(),new Response.Listener<String>() {

                @Override
                public void onResponse(String content) {
                    TrackPrefs.getInstance(mContext).remove(key);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            queue.add(stringRequest);

        }

    }

    /**
     * 获取请求/上下文
     *
     * @return 上下文
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 获取当前设备的广告标识符
     * @return ADID
     */
    public String getGaid() {
        return mGaid;
    }

    /**
     * 获取请求队列，不存在时创建
     *
     * @return RequestQueue
     */
    public RequestQueue getRequestQueue() {
        // Lazily created on first use and reused after that.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * 执行一个请求，放到请求池中
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     *  查看本地缓存是否存在相关广告
     * @param key 请求码
     * @return 广告请求响应
     */
    public AdResponse getRequestFromCache(String key) {
        // Once the interval has passed, the whole cache is cleared and null is returned even for a
        // key that was present. With a 60000 ms interval, a lookup 61000 ms after the last clean
        // empties the cache and starts a new window. Otherwise the stored JSON is parsed again, so
        // each hit yields a new AdResponse.
        if (mRequestCache == null) return null;
        long now = System.currentTimeMillis();
        if (now - cleanTimeStamp > TrackConfig.intervalMillis) {
            clearRequestCache();
            cleanTimeStamp = now;
            return null;
        }
        if (mRequestCache.containsKey(key)) {
            return new Gson().fromJson(mRequestCache.get(key), AdResponse.class);
        }

        return null;
    }

    /**
     *  将广告 保存到本地缓存
     * @param key 请求码
     * @param adResponse 广告请求响应
     */
    public void saveRequestToCache(String key, String adResponse) {
        // Hashtable throws NullPointerException for a null key or value.
        if (mRequestCache != null)
            mRequestCache.put(key, adResponse);
    }

    public void clearRequestCache() {
        if (mRequestCache != null)
            mRequestCache.clear();
    }

    public int getScreenWidth() {
        return this.screenWidth;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }
    /**
     * These setters replace the dp sizes computed by initScreenSize.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public boolean isGaidObtained() {
        return isGaidObtained;
    }

    /**
     * False until the first activity stop that brings the started count to zero.
     */
    public boolean isAppBackground() {
        return isBackground;
    }

    /**
     * The device ID is read only when READ_PHONE_STATE is granted. When the permission is missing
     * or the ID is empty, ANDROID_ID is used instead. A null device ID makes the length check
     * throw, and the catch also falls back to ANDROID_ID.
     */
    public boolean initGaid() {
        try {

            TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    mGaid=tm.getDeviceId();
                    ifatype = 2;
                    isGaidObtained = true;
                }
            }
            if(mGaid.length()<1){
                useAndroidID();
            }
            // On the telephony path mAdid is still empty, so it gets ANDROID_ID here.
            if(mAdid.length()<1){
                mAdid = Settings.Secure.getString(getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            useAndroidID();
       }
        return isGaidObtained;
    }

    /**
     * Both identifiers become ANDROID_ID, and ifatype is set to 3 only when that value is
     * non-empty.
     */
    private void useAndroidID() {
        mGaid = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mAdid =  mGaid ;
        if(mGaid.length() < 1) {
            isGaidObtained = false;
        } else {
            ifatype = 3;
            isGaidObtained = true;
        }
    }

}
