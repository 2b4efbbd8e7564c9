/*
 * Turns one placement's raw config map into the typed settings an ad loader reads: bid price
 * multiplier, preload, preemption, load rounds, standby, auto-refresh and a waterfall of vendor
 * tiers. The constructor stores the placement id and runs parseConfig, which builds the shared
 * VendorConfig first and then hands it to WaterfallConfig, so each vendor parsed into the
 * waterfall is created with the same type-level settings. The waterfall keeps its tiers in
 * ascending priority and the vendors of a parsed tier in descending minimum price. addVendor and
 * removeAdCaffeVendor change the first tier at run time, and the price-based insert in addVendor
 * depends on that price order. Missing keys fall back to per-field defaults, and many negative
 * numbers are replaced by a floor or a default.
 */
package ads.config;

import android.os.Build;
import android.support.annotation.NonNull;

import com.ad.adcaffe.network.AdCaffeManager;

import ads.core.AdConfig;
import ads.core.AdDisplayConfig;

import app.etl.params.AdConfigReader;
import app.etl.params.AppContext;
import app.etl.params.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 广告配置信息，包含加载策略、预缓存配置、预缓存策略、轮询还是并发模式
 */

public class AdPlacementConfig {
    /**
     * These flags come from top-level keys of the same name in parseConfig. strictMinShowTime
     * defaults to true both here and there; the others default to false.
     */
    private boolean deDuplicate=false;
    private boolean loaderDeDuplicate=false;
    private boolean preloadOnlyInWifi=false;
    private boolean packageFilter=false;
    private boolean strictMinShowTime = true;
    /**
     * parseConfig sets this back to false each time it runs, and nothing else in this class
     * assigns it.
     */
    private boolean needReload=false;
    private String placementId;//请求广告来源
    private VendorConfig vendorConfig;//广告全局配置
    private WaterfallConfig poolConfig;
    private LoadStrategyConfig loadStrategy;
    private float bidPriceMultiplier;//竞价比例
    private PreemptionConfig preemption;
    private PreloadConfig preload;
    private AutoRefreshConfig autoRefresh;
    private String switchAnimationStyle;//大图图片切换动画样式名
    private boolean needCompressImage;
    private StandbyConfig standby;
    private ShowPreemptionConfig showPreemption;
    /**
     * Stays -1 when the key is absent. parseConfig copies the configured value without a range
     * check, so any negative value can come through.
     */
    private int adServerTimeoutInMillisecond = -1;
    private String strategyId;
    private String tagId;


    /**
     * Gives null instead of a config when the map is null or empty, so callers must check the
     * result before they use it. For any other map, parsing happens inside the constructor.
     */
    public static AdPlacementConfig fromMap(String adType, String placementId, Map<String, ?> cfgMap) {
        if (cfgMap == null || cfgMap.size() == 0) {
            return null;
        }
        return new AdPlacementConfig(adType, placementId, cfgMap);
    }

    // 返回true表示该值应被过滤掉
    private static boolean checkVendorFilter(Map<String, ?> vendorMap, String filterKey, String currentValue) {
        // Reads two prefix lists from the vendor map, "<key>Filter" and "<key>Exception", and
        // upper-cases both sides so the match ignores case. A non-empty filter list acts as an
        // allow-list: the value is dropped unless it starts with some entry, and the exception
        // list is then never read. Otherwise the exception list acts as a deny-list. Example with
        // osVersion: filter ["8","9"] keeps "9.0" and drops "10". With no filter and exception
        // ["4.4"], "4.4.2" is dropped and "5.1" is kept.
        String upperKey = filterKey + "Filter";
        boolean hasResult;
        String upperException = filterKey + "Exception";
        boolean match = false;
        String upperCurrent = currentValue.toUpperCase(Locale.ENGLISH);

        List<?> filterList = AdConfigReader.getList(vendorMap, upperKey);
        List<?> exceptionList = AdConfigReader.getList(vendorMap, upperException);

        if (null != filterList && filterList.size() > 0) {
            hasResult = true;
            for (Object itemName : filterList) {
                // Non-string entries are skipped, here and in the exception loop.
                if (itemName instanceof String) {
                    String itemValue = ((String) itemName).toUpperCase(Locale.ENGLISH);
                    if (upperCurrent.startsWith(itemValue)) {
                        hasResult = false;
                        break;
                    }
                }
            }
            return hasResult;
        }

        if (null != exceptionList && exceptionList.size() > 0) {
            for (Object itemName : exceptionList) {
                if (itemName instanceof String) {
                    String itemValue = ((String) itemName).toUpperCase(Locale.ENGLISH);
                    if (upperCurrent.startsWith(itemValue)) {
                        match = true;
                        break;
                    }
                }
            }
        }
        
        return match;
    }

    public int getAdServerTimeout() {
        return adServerTimeoutInMillisecond;
    }

    /**
     * parseConfig goes through these two public factory methods rather than the constructors, so a
     * subclass can supply its own vendor or waterfall parsing.
     */
    public WaterfallConfig createWaterfallConfig(String placementId, Map<String, ?> config, VendorConfig vendorConfig) {
        return new WaterfallConfig(config, placementId, vendorConfig);
    }

    public VendorConfig createVendorConfig(String adType, Map<String, ?> cfgMap) {
        return new VendorConfig(adType, cfgMap);
    }

    /**
     * Can be called again on an existing instance, and every field it reads is overwritten. For a
     * type other than express, the express-only fields keep whatever values they already held.
     */
    public void parseConfig(String adType, String placementId, Map<String, ?> cfgMap) {
        //bidPriceMultiplier表示竞价比例
        needReload = false;
        // Defaults to 1.0 when the key is absent.
        bidPriceMultiplier = AdConfigReader.getFloat(cfgMap, 1.0f, "bidPriceMultiplier");
        Logger.log("bidPriceMultiplier", "bidPriceMultiplier  "+bidPriceMultiplier);
        // Null when there is no "preload" map. That makes hasPreload and the three isPreload
        // checks return false.
        preload = PreloadConfig.create(AdConfigReader.getMap(cfgMap, "preload"));//预缓存
        preemption = new PreemptionConfig(AdConfigReader.getMap(cfgMap, "preemption"));
        loadStrategy = new LoadStrategyConfig(AdConfigReader.getMap(cfgMap, "loadStrategy"));
        // Must run before the waterfall is built, because createWaterfallConfig passes this
        // vendorConfig to every vendor it creates.
        this.vendorConfig = createVendorConfig(adType, cfgMap);
        standby = new StandbyConfig(AdConfigReader.getMap(cfgMap, "standby"));
        poolConfig = createWaterfallConfig(placementId, cfgMap, this.vendorConfig);
        deDuplicate = AdConfigReader.getBoolean(cfgMap, false, "deDuplicate");
        loaderDeDuplicate = AdConfigReader.getBoolean(cfgMap, false, "loaderDeDuplicate");
        preloadOnlyInWifi = AdConfigReader.getBoolean(cfgMap, false, "preloadOnlyInWifi");
        packageFilter = AdConfigReader.getBoolean(cfgMap, false, "packageFilter");
        strictMinShowTime = AdConfigReader.getBoolean(cfgMap, true, "strictMinShowTime");
        // Auto-refresh, switch animation, image compression and show preemption are read only for
        // express placements. For other types these keep their field defaults: null for the
        // objects and the style name, false for compression.
        if (adType.equals(AdType.EXPRESS.getTypeTag())) {
            autoRefresh = AutoRefreshConfig.create(AdConfigReader.getMap(cfgMap, "autoRefresh"));
            switchAnimationStyle = AdConfigReader.getString(cfgMap, "SwitchStyle1", "switchAnimationStyle");
            needCompressImage  = AdConfigReader.getBoolean(cfgMap, false, "needCompressImage");
            showPreemption = new ShowPreemptionConfig(AdConfigReader.getMap(cfgMap, "showPreemption"));
        }
        adServerTimeoutInMillisecond = AdConfigReader.getInt(cfgMap, -1, "adServerTimeoutInMillisecond");

        // Read from the lowercase key "tagid". Both tagId and strategyId default to an empty
        // string.
        this.tagId= AdConfigReader.getString(cfgMap, "","tagid");
        this.strategyId= AdConfigReader.getString(cfgMap,"","strategyId");
    }
    @NonNull
    public AutoRefreshConfig getAutoRefresh() {
        return autoRefresh;
    }

    public float getBidPriceMultiplier() {
        return bidPriceMultiplier;
    }

    public LoadStrategyConfig getLoadStrategy() {
        return loadStrategy;
    }

    public String getPlacementId() {
        return placementId;
    }

    public WaterfallConfig getPoolConfig() {
        return poolConfig;
    }

    public PreemptionConfig getPreemption() {
        return preemption;
    }

    public PreloadConfig getPreload() {
        return preload;
    }

    public ShowPreemptionConfig getShowPreemption() {
        return showPreemption;
    }

    public StandbyConfig getStandby() {
        return standby;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public String getSwitchAnimationStyle() {
        return switchAnimationStyle;
    }

    public String getTagId() {
        return tagId;
    }

    public VendorConfig getVendorConfig() {
        return vendorConfig;
    }

    /**
     * When a preload config exists, exactly one of isPreloadApp, isPreloadSession and
     * isPreloadInitiative is true, because fromName never returns null. All three are false
     * without one.
     */
    public boolean isPreloadApp() {
         return preload != null &&  preload.getStrategy()==PreloadConfig.PreloadStrategy.APP;
    }

    public boolean isDeDuplicate() {
        return deDuplicate;
    }

    public boolean isPreloadInitiative(){
        //有预加载的而且策略是主动预加载
        return preload != null &&  preload.getStrategy()== PreloadConfig.PreloadStrategy.INITIATIVE;
    }

    public boolean isLoaderDeDuplicate() {
        return loaderDeDuplicate;
    }

    public boolean isPackageFilter() {
        return packageFilter;
    }

    public boolean hasPreload() {
        return preload!=null;
    }

    @Override
    public String toString() {
        // Shows only preload, the waterfall and the boolean flags.
        return super.toString() + ": { \n"
                + "\tpreload=" + preload + "\n"
                + "\tpoolConfig=" + poolConfig + "\n"
                + "\tdeDuplicate=" + deDuplicate + "\n"
                + "\tloaderDeDuplicate=" + loaderDeDuplicate + "\n"
                + "\tpreloadOnlyInWifi=" + preloadOnlyInWifi + "\n"
                + "\tpackageFilter=" + packageFilter + "\n"
                + "\tstrictMinShowTime=" + strictMinShowTime + "\n"
                + "}";
    }

    public boolean isNeedReload() {
        return needReload;
    }

    public boolean isPreloadOnlyInWifi() {
        return preloadOnlyInWifi;
    }

    public boolean isPreloadSession() {
        return preload!=null && preload.getStrategy()==PreloadConfig.PreloadStrategy.SESSION;
    }

    public boolean isStrictMinShowTime() {
        return strictMinShowTime;
    }

    public boolean isNeedCompressImage() {
        return needCompressImage;
    }

    /**
     * 广告配置信息，包含加载策略、预缓存配置、预缓存策略、轮询还是并发模式
     */

    public AdPlacementConfig(String adType, String placementId, Map<String, ?> cfgMap) {
        // The placement id is stored before parsing so that the waterfall's vendors receive it.
        this.placementId = placementId;
        parseConfig(adType, this.placementId, cfgMap);
    }


    /**
     * An inner (non-static) class, created only by parseConfig for express placements. enabled
     * defaults to false.
     */
    public class ShowPreemptionConfig {
        private boolean enabled = false;

        public ShowPreemptionConfig(Map<String, ?> cfgMap) {
            enabled = AdConfigReader.getBoolean(cfgMap, false, "enable");
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Both values are clamped to 0 when negative, so neither getter returns a negative number.
     */
    public static class LoadStrategyConfig {
        private int maxExtraRound; // 最多额外xx轮
        private int roundGapInMillis; // 每轮间隔xx毫秒

        private LoadStrategyConfig(Map<String, ?> cfgMap) {
            this.maxExtraRound = AdConfigReader.getInt(cfgMap, 0, "maxExtraRound");
            if (this.maxExtraRound < 0) {
                this.maxExtraRound = 0;
            }

            this.roundGapInMillis = AdConfigReader.getInt(cfgMap, 0, "roundGapInMillisecond");
            if (this.roundGapInMillis < 0) {
                this.roundGapInMillis = 0;
            }
        }

        public int getMaxExtraRound() {
            return maxExtraRound;
        }

        public int getRoundGapInMillis() {
            return roundGapInMillis;
        }


    }

    /**
     * A negative round gap or retry count falls back to its default (20 seconds, 5 retries) rather
     * than to 0, unlike the other configs. A negative start delay becomes 0. Preemption stays off
     * unless "enable" is true.
     */
    public static class PreemptionConfig {
        private int maxRetryNumber;
        private int roundGapInSecond;
        private int startDelayInSecond;
        private boolean enabled;

        private PreemptionConfig(Map<String, ?> cfgMap) {
            this.roundGapInSecond = AdConfigReader.getInt(cfgMap, 20, "roundGapInSecond");
            if (this.roundGapInSecond < 0) {
                this.roundGapInSecond = 20;
            }

            this.maxRetryNumber = AdConfigReader.getInt(cfgMap, 5, "maxRetryNumber");
            if (this.maxRetryNumber < 0) {
                this.maxRetryNumber = 5;
            }

            this.startDelayInSecond = AdConfigReader.getInt(cfgMap, 0, "startDelayInSecond");
            if (this.startDelayInSecond < 0) {
                this.startDelayInSecond = 0;
            }

            this.enabled = AdConfigReader.getBoolean(cfgMap, false, "enable");
        }

        public int getMaxRetryNumber() {
            return maxRetryNumber;
        }

        public int getRoundGapInSecond() {
            return roundGapInSecond;
        }

        public int getStartDelayInSecond() {
            return startDelayInSecond;
        }

        public boolean isEnabled() {
            return enabled;
        }

    }

    public static class PreloadConfig {
        private  PreloadStrategy strategy;
        private int inventory;

        /**
         * Returns null for a missing map, so the placement has no preload at all. An empty map
         * still gives a SESSION config with inventory 0.
         */
        public static PreloadConfig create(Map<String, ?> cfgMap) {
            return cfgMap == null ? null : new PreloadConfig(cfgMap);
        }

        private PreloadConfig(Map<String, ?> cfgMap) {
            strategy = PreloadStrategy.fromName(AdConfigReader.getString(cfgMap, "", "strategy"));
            inventory = AdConfigReader.getInt(cfgMap, 0, "inventory");
            // Inventory is never negative.
            if (inventory < 0) {
                inventory = 0;
            }
        }

        public int getInventory() {
            return inventory;
        }

        public PreloadStrategy getStrategy() {
            return strategy;
        }




        @Override
        public String toString() {
            return super.toString() + ": {\n"
                    + "\tinventory=" + inventory + "\n"
                    + "\tstrategy=" + strategy + "\n"
                    + "}";
        }

        public enum PreloadStrategy {
            SESSION, APP, INITIATIVE;

            /**
             * Keys are the upper-cased constant names, for example "APP". fromName upper-cases its
             * input the same way, so "app" and "App" both match.
             */
            public static final HashMap<String, PreloadStrategy> byName = new HashMap<>();
            static {
                for (Enum e : values()) {
                    byName.put(e.toString().toUpperCase(Locale.ENGLISH), (PreloadStrategy) e);
                }
            }

            /**
             * Unknown or empty names fall back to SESSION, so a preload config never has a null
             * strategy.
             */
            public static PreloadStrategy fromName(String name) {
                PreloadStrategy item = byName.get(name.toUpperCase(Locale.ENGLISH));
                return item != null ? item : PreloadStrategy.SESSION;
            }
        }

    }

    /**
     * The wait time defaults to 5000 ms when absent, but a negative value becomes 0, not 5000.
     */
    public static class StandbyConfig {
        private int loadWaitTimeInMillis;
        private boolean enabled;

        private StandbyConfig(Map<String, ?> cfgMap) {
            this.loadWaitTimeInMillis = AdConfigReader.getInt(cfgMap, 5000, "loadWaitTimeInMillisecond");
            if (this.loadWaitTimeInMillis < 0) {
                this.loadWaitTimeInMillis = 0;
            }

            this.enabled = AdConfigReader.getBoolean(cfgMap, false, "enable");
        }

        public int getLoadWaitTimeInMillis() {
            return loadWaitTimeInMillis;
        }

        public boolean isEnabled() {
            return enabled;
        }

    }

    /**
     * Type-level settings shared by every vendor in the placement's waterfall. A vendor reaches
     * them through AdConfig.getSettings, as WaterfallItem.getLoadTimeoutInMillis does.
     */
    public static class VendorConfig {

        private String adType;
        private boolean preCacheIcon;
        private boolean preCacheImage;
        private boolean preCacheVideo;
        private int delayClickableInMillis;
        private AdDisplayConfig policy;
        private AdConfig.IntPair size;
        private AdConfig.LoadOptions flashButton;
        private String tagId;

        public VendorConfig(String adType, Map<String, ?> cfgMap) {
            this.adType = adType;
            preCacheIcon = AdConfigReader.getBoolean(cfgMap, false, "preCacheIcon");
            preCacheImage = AdConfigReader.getBoolean(cfgMap, false, "preCacheImage");
            preCacheVideo = AdConfigReader.getBoolean(cfgMap, false, "preCacheVideo");
            // Read from the key spelled delayClickableInMillisSecond, with a default of 0 and no
            // clamp.
            delayClickableInMillis = AdConfigReader.getInt(cfgMap, 0, "delayClickableInMillisSecond");
            policy =  AdDisplayConfig.fromMap(AdConfigReader.getMap(cfgMap, "policy"));
            this.tagId= AdConfigReader.getString(cfgMap, "","tagid");
            String strategyId=AdConfigReader.getString(cfgMap,"","strategyId");
            // Size and flash button are set only for rewarded video, interstitial, express and
            // splash. For other types, such as native, getSize and getFlashButton return null.
            if (adType.equals(AdType.REWARDED_VIDEO.getTypeTag()) || adType.equals(AdType.INTERSTITIAL.getTypeTag()) || adType.equals(AdType.EXPRESS.getTypeTag()) || adType.equals(AdType.SPLASH.getTypeTag())) {
                Map sizeMap = AdConfigReader.getMap(cfgMap, "size");
                // Fallbacks used for a missing or negative width and height: width 300, or 320 for
                // interstitial; height 250, or 480 for express.
                int minWidth =300;
                if(adType.equals(AdType.INTERSTITIAL.getTypeTag())){
                    minWidth=320;
                }
                int minHeight=250;
                if(adType.equals(AdType.EXPRESS.getTypeTag())){
                    minHeight=480;
                }
                AdCaffeManager adCaffeManager=AdCaffeManager.getInstance(AppContext.getContext());
                int width =300;
                int height =250;
                if (sizeMap != null) {
                    width = AdConfigReader.getInt(sizeMap, minWidth, "width");
                    if (width < 0) {
                        width = minWidth;
                    }

                    height = AdConfigReader.getInt(sizeMap, minHeight, "height");
                    if (height < 0) {
                        height = minHeight;
                    }
                }
                size = new AdConfig.IntPair(width, height);
                // Without a "size" map the final size is the device screen size reported by
                // AdCaffeManager. With a map, the configured width and height are used instead. In
                // both cases the result is raised to at least 250 wide and 300 high. Example: an
                // interstitial with size {width: -5} gets width 320 and height 250, and the height
                // is then raised to 300, so the size is 320x300.
                int mWidth = adCaffeManager.getScreenWidth();
                int mHeight = adCaffeManager.getScreenHeight();
                if (sizeMap != null) {
                    mWidth = AdConfigReader.getInt(sizeMap, minWidth, "width");
                    if (mWidth < 0) {
                        mWidth = minWidth;
                    }

                    mHeight = AdConfigReader.getInt(sizeMap, minHeight, "height");
                    if (mHeight < 0) {
                        mHeight = minHeight;
                    }
                }
                if (mWidth < 250) {
                     mWidth = 250;
                }
                if (mHeight < 300) {
                    mHeight = 300;
                }
                size = new AdConfig.IntPair(mWidth, mHeight);
                Map buttonMap = AdConfigReader.getMap(cfgMap, "flashButton");
                // Defaults when keys are absent: enabled true, not forced, animation count -1 and
                // interval 1000. "needBubble" sets the forced flag and "animationInterval" sets
                // the timeout.
                flashButton = new AdConfig.LoadOptions();
                flashButton.setEnabled(AdConfigReader.getBoolean(buttonMap, true, "enable"));
                flashButton.setForced(AdConfigReader.getBoolean(buttonMap, false, "needBubble"));
                flashButton.setMaxCount(AdConfigReader.getInt(buttonMap, -1, "animationCount"));
                flashButton.setTimeoutMillis(AdConfigReader.getInt(buttonMap, 1000, "animationInterval"));
            }

        }

        /**
         * Static form of getAdType, used where only the settings object is at hand.
         */
        public static String adTypeOf(VendorConfig vendorConfig) {
            return vendorConfig.adType;
        }

        public AdConfig.IntPair getSize() {
            return size;
        }

        public AdConfig.LoadOptions getFlashButton() {
            return flashButton;
        }

        public String getAdType() {
            return adType;
        }

        public AdDisplayConfig getPolicy() {
            return policy;
        }

        public String getTagId() {
            return tagId;
        }

        public boolean isPreCacheIcon() {
            return preCacheIcon;
        }

        public boolean isPreCacheImage() {
            return preCacheImage;
        }

        @Override
        public String toString() {
            return "AcbvendorCommonConfig{" + "isPreCacheIcon=" + preCacheIcon + ", isPreCacheImage="
                    + preCacheImage + ", isPreCacheVideo=" + preCacheVideo
                    + ", delayClickableInMillisSecond=" + delayClickableInMillis + '}';
        }


    }

    /**
     * The interval defaults to 10 and, unlike most other configs here, has no clamp.
     */
    public static class AutoRefreshConfig {
        private final int interval;
        private final boolean enabled;
        private AutoRefreshConfig(Map<String, ?> cfgMap) {
            enabled = AdConfigReader.getBoolean(cfgMap, false, "enable");
            interval = AdConfigReader.getInt(cfgMap, 10, "interval"); // 默认10
        }

        public static AutoRefreshConfig create(Map<String, ?> cfgMap) {
            return new AutoRefreshConfig(cfgMap);
        }

        public int getInterval() {
            return interval;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * One tier of the waterfall, holding its priority, vendor list, parallel count and load
     * timeout. WaterfallConfig keeps tiers in ascending priority order.
     */
    public static class WaterfallItem {
        private int priority;

        private List<AdConfig> vendors;
        private int parallelCount;
        private int loadTimeoutInMillis;
        private boolean timeoutResolved = false;

        /**
         * Built from one "waterfall" entry before its vendors exist; parseWaterfall adds them
         * afterwards. A parallelCount of 0 or less becomes 1, and a missing timeout stays -1 until
         * it is resolved lazily.
         */
        public WaterfallItem(Map<String, ?> cfgMap) {
            priority = AdConfigReader.getInt(cfgMap, 0, "priority");
            loadTimeoutInMillis = AdConfigReader.getInt(cfgMap, -1, "loadTimeoutInMillisecond");
            vendors = new ArrayList<>();
            parallelCount = AdConfigReader.getInt(cfgMap, 1, "parallelCount"); //默认1个
            if (parallelCount <= 0) {
                parallelCount = 1;
            }
        }

        /**
         * A single-vendor tier used by addVendor, with parallel count 1 and timeout -1.
         */
        public WaterfallItem(AdConfig vendor, int priority) {
            vendors = new ArrayList<>();
            vendors.add(vendor);
            this.priority = priority;
            parallelCount = 1;
            loadTimeoutInMillis = -1;
        }

        /**
         * Returns the field itself, so addVendor and removeAdCaffeVendor edit the tier in place.
         */
        public static List vendorsOf(WaterfallItem waterfallItem) {
            return waterfallItem.vendors;
        }

        public static int priorityOf(WaterfallItem waterfallItem) {
            return waterfallItem.priority;
        }

        /**
         * Resolves the timeout once, on the first call. A negative value becomes 20000 ms when the
         * first vendor's settings carry the splash type tag; otherwise it stays negative. Later
         * calls return the stored value, so vendor changes made after the first call have no
         * effect on it.
         */
        public int getLoadTimeoutInMillis() {
            if (!timeoutResolved) {
                timeoutResolved = true;

                if (loadTimeoutInMillis < 0) {
                    if (null != this.vendors && this.vendors.size() > 0) {
                        // 这里从vendor中获取广告类型，如果是开屏类型，则超时时间默认20s
                        AdConfig aConfig = vendors.get(0);
                        if (VendorConfig.adTypeOf(aConfig.getSettings()).equals(AdType.SPLASH.getTypeTag())) {
                            loadTimeoutInMillis = 20 * 1000;
                        }
                    }
                }
            }

            return loadTimeoutInMillis;
        }

        /**
         * parseWaterfall calls this right after it adds the item to the list. In this class it
         * does nothing.
         */
        void onAttached(List<WaterfallItem> ownerList) {

        }

        public int getParallelCount() {
            return parallelCount;
        }

        public List<AdConfig> getVendors() {
            return vendors;
        }

        public int getPriority() {
            return priority;
        }
    }

    /**
     * The ordered tiers for one placement, parsed from the "waterfall" list at construction. items
     * is shared mutable state that clearItems, addVendor and removeAdCaffeVendor change.
     */
    public static class WaterfallConfig {
        private List<WaterfallItem> items;
        private String placementId;
        public boolean initialized;

        public WaterfallConfig(Map<String, ?> cfgMap, String placementId, VendorConfig vendorConfig) {
            this.placementId = placementId;

            loadItems(cfgMap, placementId, vendorConfig);
        }

        /**
         * Builds the vendors of one tier from the list under the given key. It skips any vendor
         * whose osVersion filters reject the device's Android release, and any vendor for which
         * createVendor returns null. Each vendor it keeps gets the tier as its event listener.
         */
        private List<AdConfig> loadVendorsForItem(final WaterfallItem item, Map<String, ?> cfgMap, final String key, VendorConfig vendorConfig) {
            List<Map<String, ?>> vendorCfgs = AdConfigReader.getList(cfgMap, key);
            List<AdConfig> loaders = new ArrayList<>();

            String os = Build.VERSION.RELEASE;

            if (null != vendorCfgs) {
                for (Map<String, ?> vendorCfg : vendorCfgs) {
                    boolean filterFlag = checkVendorFilter(vendorCfg, "osVersion", os);
                    if (filterFlag) {
                        continue;
                    }

                    AdConfig vl = createVendor(vendorCfg, placementId, vendorConfig);
                    if (vl != null) {
                        vl.setEventListener(item);
                        loaders.add(vl);
                    }
                }
            }

            // Sorts by minimum price, highest first. Equal prices keep their relative order
            // because Collections.sort is stable. Example: prices 1, 5, 3 become 5, 3, 1.
            Collections.sort(loaders, new Comparator<AdConfig>() {
                @Override
                public int compare(AdConfig lhs, AdConfig rhs) {
                    if (rhs.getMinPrice() == lhs.getMinPrice()) {
                        return 0;
                    } else if (rhs.getMinPrice() > lhs.getMinPrice()) {
                        return 1;
                    }
                    return -1;
                }
            });

            return loaders;
        }

        protected List<WaterfallItem> parseWaterfall(Map<String, ?> cfgMap, VendorConfig vendorConfig){
            // Entries that end up with no vendors are dropped, so every tier that is kept has at
            // least one vendor.
            List<Map<String, ?>> waterfallMapList = AdConfigReader.getList(cfgMap, "waterfall");
            List<WaterfallItem> waterfall = new ArrayList<>();
            if (null != waterfallMapList) {
                for (Map<String, ?> v : waterfallMapList) {
                    WaterfallItem item = new WaterfallItem(v);
                    List<AdConfig> loaders = loadVendorsForItem(item, v, "vendorIds", vendorConfig);
                    if (!loaders.isEmpty()) {
                        item.getVendors().addAll(loaders);
                        waterfall.add(item);
                        item.onAttached(waterfall);
                    }
                }
            }
            // Sorted once after all tiers are collected, so the order of entries in the config
            // only breaks ties between equal priorities.
            sortItems(waterfall);
            return waterfall;
        }
        /**
         * Empties the tiers in place; the next addVendor then starts a new tier at priority 1.
         */
        public void clearItems(){
            this.items.clear();
        }
        /**
         * Adds a vendor to the front tier. With no tiers it creates one at priority 1, and with an
         * empty front tier it just appends. If the front tier's first vendor is flash-enabled,
         * every vendor whose name starts with ADCAFFE is removed first and the new vendor is then
         * placed by price. Otherwise the new vendor gets its own tier ahead of the current front
         * one.
         */
        public void addVendor(AdConfig vendor){
            if(items.size()==0){
                WaterfallItem waterfallItem=new WaterfallItem(vendor,1);
                items.add(waterfallItem);
            }else{
                WaterfallItem item =  items.get(0);
                if(WaterfallItem.vendorsOf(item).size()==0){
                    WaterfallItem.vendorsOf(item).add(vendor);
                }else{
                    List<AdConfig> vendors=WaterfallItem.vendorsOf(item);
                    AdConfig first=vendors.get(0);
                    if(first.isFlashEnable()){
                        for(int i=vendors.size()-1;i>=0;i--){
                            if(vendors.get(i).getVendorName().startsWith("ADCAFFE")){
                               vendors.remove(i);
                            }
                        }
                        // Binary search over prices in descending order for the first position
                        // whose price is not above the new vendor's price. Example: prices 5, 3, 1
                        // and a new price of 4. At mid 1, 4 >= 3, so end becomes 0. At mid 0, 4 <
                        // 5, so start becomes 1. The vendor goes in at index 1, giving 5, 4, 3, 1.
                        // An equal price is placed before the existing ones.
                        int start=0;
                        int end=vendors.size()-1;
                        int mid = 0;
                        while(start<=end){
                            mid=(start+end)/2;
                            if(vendor.getMinPrice()>=vendors.get(mid).getMinPrice()){
                                end=mid-1;
                            }else {
                                start=mid+1;
                            }
                        }
                        // When the last step moved end, mid equals start; when it moved start, mid
                        // is one less than start. On an empty list both are 0. So the index used
                        // is always start.
                        vendors.add(mid<start?start:mid,vendor);
                    }else{
                        // Inserted at index 0 with a priority one below the current front tier,
                        // which keeps the list in ascending priority order without sorting again.
                        int temp=WaterfallItem.priorityOf(item);
                        WaterfallItem waterfallItem=new WaterfallItem(vendor,temp-1);
                        items.add(0,waterfallItem);
                    }
                }
            }
        }
        /**
         * Ascending by priority, so lower numbers come first. Equal priorities keep their existing
         * order.
         */
        protected void sortItems(List<WaterfallItem> waters) {
            Collections.sort(waters, new Comparator<WaterfallItem>() {
                @Override
                public int compare(WaterfallItem lhs, WaterfallItem rhs) {
                    if (rhs.getPriority() == lhs.getPriority()) {
                        return 0;
                    }
                    return rhs.getPriority() > lhs.getPriority()? -1 : 1;
                }
            });
        }

        /**
         * Replaces the tier list with a freshly parsed one.
         */
        void loadItems(Map<String, ?> cfgMap, final String placementId, VendorConfig vendorConfig) {
            items = parseWaterfall(cfgMap, vendorConfig);
        }

        AdConfig createVendor(Map<String, ?> cfgMap, final String placementId, VendorConfig vendorConfig) {
            return AdConfig.fromMap(cfgMap, placementId, vendorConfig);
        }

        public List<WaterfallItem> getItems() {
            return items;
        }

        /**
         * Walks the front tier's leading run of flash-enabled vendors and removes the first one
         * whose name starts with ADCAFFE. It returns right after the removal, so the for-each
         * iterator never advances over the changed list. The walk stops at the first vendor that
         * is not flash-enabled. Returns false when there are no tiers or no match.
         */
        public boolean removeAdCaffeVendor() {
            if (items.size() == 0) {
                return false;
            }
            WaterfallItem item = items.get(0);
            int index = -1;
            List<AdConfig> vendors = WaterfallItem.vendorsOf(item);
            for (AdConfig vendor : vendors) {
                if (!vendor.isFlashEnable()) {
                    break;
                }
                index = index + 1;
                if (vendor.getVendorName().startsWith("ADCAFFE")) {
                    WaterfallItem.vendorsOf(item).remove(index);
                    return true;
                }
            }
            return false;
        }



        @Override
        public String toString() {
            return super.toString() + ": { \n"
                    + "\twaterfallItemList=" + items + "\n"
                    + "}";
        }
    }

}
