/*
 * Holds one vendor's ad settings for a placement: prices, ids, network rule, load counts, display
 * options and rewards. populate reads a raw config map through AdConfigReader into an
 * AdConfigBuilder, which clamps some values and writes them through the static setters. build
 * returns the config only if a vendor and an id array were set, so fromMap yields null otherwise.
 * The rest of the class reads these values, joins ids into strings for logs and reports, and
 * checks the network rule used before a load.
 */
package ads.core;

import app.etl.params.AdConfigReader;
import ads.config.AdPlacementConfig.VendorConfig;
import ads.config.AdPlacementConfig.WaterfallItem;
import app.sdk.core.config.values.AppFacade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdConfig implements Cloneable {
    public static final NetworkType DEFAULT_NETWORK_TYPE = NetworkType.ALL;
    /**
     * Used when the map has no showPreemptionRatio or has one below 1.
     */
    public static final Float DEFAULT_PREEMPTION_RATIO = 2.0f;
    public float minPrice = 0.0f;
    /**
     * Stays -1 when populate finds no max price at any level.
     */
    public float maxPrice = -1.0f;
    /**
     * Changed only through setRealtimePrice; populate's withRealtimePrice call writes
     * showPreemptionRatio instead.
     */
    public float realtimePrice = -1.0f;
    public boolean bidding;
    public FrequencyCap vendorInfo;
    public int countPerLoad = 1;
    public int loadCount = 1;
    public NetworkType networkType = DEFAULT_NETWORK_TYPE;
    public float priceRatio = 1.0f;
    /**
     * Stays null unless set, and build returns null for a config whose ids are null.
     */
    public String[] ids = null;
    public String uiStyle = "";
    public String adContentType = "";
    public String closeButtonStyle = "";
    public boolean flashEnable = false;
    public int flashCount;
    public long flashInterval;
    public String adType;
    /**
     * populate copies every entry of the raw map in here, including the ones also parsed into
     * typed fields.
     */
    public Map<String, Object> extraParams = new HashMap<>();
    /**
     * 1 and 2 stand for app and link, matching toString and populate; 3 is also the fallback for
     * any unrecognised text.
     */
    public int adTypeFilter = 3;//both

    public VendorConfig settings;
    public Map<String, ?> extras;
    public String placement = "null";
    public int rewardedCoinsMax = 1;
    public int rewardedCoinsMin = 1;
    public float showPreemptionRatio = DEFAULT_PREEMPTION_RATIO;

    public AdConfig() {

    }

    public static NetworkType getDefaultNetworkType() {
        return DEFAULT_NETWORK_TYPE;
    }

    public static class IntPair {
        public int first, second;

        public IntPair(int first, int second) {
            this.first = first;
            this.second = second;
        }

        public int getSecond() {
            return second;
        }

        public int getFirst() {
            return first;
        }
    }

    /**
     * Defaults are enabled, not forced, maxCount -1 and a 1000 ms timeout; getCacheConfig returns
     * the instance held by the vendor settings.
     */
    public static class LoadOptions {
        public boolean enabled = true;
        public boolean forced = false;
        public int maxCount = -1;
        public long timeoutMillis = 1000;

        public LoadOptions() {
        }

        public int getMaxCount() {
            return maxCount;
        }

        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }

        public void setTimeoutMillis(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public long getTimeoutMillis() {
            return timeoutMillis;
        }

        public void setForced(boolean forced) {
            this.forced = forced;
        }

        public boolean isForced() {
            return forced;
        }

        public boolean isEnabled() {
            return enabled;

        }

    }

    /**
     * Each constant carries a number, and BY_VALUE maps that number written as text to the
     * constant, so parse accepts "0", "1" or "2" and not the constant names.
     */
    public enum NetworkType {
        ALL(0),
        ONLY_WIFI(1),
        ONLY_NOT_WIFI(2);

        public static final HashMap<String, NetworkType> BY_VALUE = new HashMap<>();

        static {
            for (NetworkType type : values()) {
                BY_VALUE.put(String.valueOf(type.value), type);
            }
        }

        public int value;

        NetworkType(int value) {
            this.value = value;
        }

        /**
         * Null or unknown text falls back to ALL; for example, parse("1") gives ONLY_WIFI, but
         * parse("ONLY_WIFI") gives ALL.
         */
        public static NetworkType parse(String name) {
            NetworkType defaultValue = getDefaultNetworkType();
            if (name == null) {
                return defaultValue;
            }
            NetworkType type = BY_VALUE.get(name);
            if (type == null) {
                return defaultValue;
            } else {
                return type;
            }
        }
    }

    /**
     * Returns null when the map yields no id list, because withVendorName always sets vendorInfo
     * and build then finds only ids missing.
     */
    public static AdConfig fromMap(Map<String, ?> config, String placement, VendorConfig vendorConfig) {
        AdConfigBuilder builder = new AdConfigBuilder();
        populate(builder, config, placement, vendorConfig);
        return builder.build();
    }

    /**
     * Builds a minimal map with the vendor name, the bidding marker that makes isBidding true and
     * a single id, then fixes both prices to the bid; for example, 1.5 gives minPrice = maxPrice =
     * 1.5. setPriceRange does not apply the builder's clamp, so a negative bid is kept.
     */
    public static AdConfig createBidding(String adType, String placement, float price, VendorConfig vendorConfig, String id) {
        Map<String, Object> config = new HashMap<>();
        config.put("adType", adType);
        config.put("bidding", "bidding");
        config.put("id_constrain", "adcaffepanda_000");
        List<String> idList = new ArrayList<>();
        idList.add(id);
        config.put("", idList);
        AdConfig adConfig = AdConfig.fromMap(config, placement, vendorConfig);
        if (null != adConfig) {
            adConfig.setPriceRange(price, price);
        }
        return adConfig;
    }

    /**
     * Every step writes into the same builder in turn. The raw map is kept by reference as extras
     * and is also copied into extraParams further down.
     */
    public static void populate(AdConfigBuilder builder, Map<String, ?> config, String placement, VendorConfig settings) {
        builder.withExtras(config);
        String vendorName = AdConfigReader.getString(config, "", new String[]{"adType"});
        builder.withVendorName(vendorName);
        String vendorKey = AdConfigReader.getString(config, "", new String[]{"contentUrl"});
        builder.withAdType(vendorKey);
        List list = AdConfigReader.getList(config, new String[]{""});

        if (null != list) {
            List<String> idsList = new ArrayList<>();
            for (Object id : list) {
                if (id instanceof String) {
                    idsList.add((String) id);
                }
            }
            String[] ids = new String[idsList.size()];
            idsList.toArray(ids);
            builder.withIds(ids);
        }

        // The country from AppFacade, or the device locale's country when that is null, selects
        // the per-country price entries below.
        String country = AppFacade.resolveString("", new String[]{});
        if (country == null) {
            country = Locale.getDefault().getCountry();
        }
        // A negative result means no country price was found. The fallback reads the others entry
        // with a default of 0, and withMinPrice then raises anything still negative to 0.
        float minPrice = AdConfigReader.getFloat(config, -1.0f, new String[]{"", country});
        if (minPrice < 0) {
            minPrice = AdConfigReader.getFloat(config, 0.0f, new String[]{"", "others"});
        }
        builder.withMinPrice(minPrice);
        // A result under -1 counts as missing and moves the lookup to the next level, from general
        // to country to others, ending at -1 when none is set. A configured -1 is therefore kept;
        // for example, with only a country entry of 3.0, maxPrice becomes 3.0.
        float maxPrice = AdConfigReader.getFloat(config, -2.0f, new String[]{""});
        if (maxPrice < -1.0f) {
            maxPrice = AdConfigReader.getFloat(config, -2.0f, new String[]{"", country});
            if (maxPrice < -1.0f) {
                maxPrice = AdConfigReader.getFloat(config, -1.0f, new String[]{"", "others"});
            }
        }
        builder.withMaxPrice(maxPrice);
        // Both counts default to 1, and the builder raises any value below 1 to 1, so 0 becomes 1.
        int countPerLoad = AdConfigReader.getInt(config, 1, new String[]{"countPerLoad"});
        builder.withCountPerLoad(countPerLoad);
        int loadCount = AdConfigReader.getInt(config, 1, new String[]{"loadCount"});
        builder.withLoadCount(loadCount);
        // Read as text and mapped by NetworkType.parse, so an absent or unknown value means ALL.
        String networkType = AdConfigReader.findString(config, "networkType");
        builder.withNetworkType(NetworkType.parse(networkType));
        // The builder turns a ratio below 0 into 1, while 0 itself is kept.
        float priceRatio = AdConfigReader.getFloat(config, 1.0f, new String[]{"priceRatio"});
        builder.withPriceRatio(priceRatio);
        String uiStyle = AdConfigReader.getString(config, "", new String[]{"uiStyle"});
        // The uiStyle entry is stored in adContentType.
        builder.withAdContentType(uiStyle);

        String closeButtonStyle = AdConfigReader.getString(config, "TYPE_2", new String[]{"closeButtonStyle"});
        builder.withCloseButtonStyle(closeButtonStyle);
        builder.withPlacement(placement);
        boolean flashEnable = AdConfigReader.getBoolean(config, false, new String[]{"flashEnable"});
        builder.withFlashEnable(flashEnable);
        // flashCount defaults to -1 and flashInterval to 1000, and neither is clamped.
        int flashCount = AdConfigReader.getInt(config, -1, new String[]{"flashCount"});
        builder.withFlashCount(flashCount);
        int flashInterval = AdConfigReader.getInt(config, 1000, new String[]{"flashInterval"});
        builder.withFlashInterval(flashInterval);
        // Both reward bounds are read from a nested rewardedCoins object and default to 1.
        int max = AdConfigReader.getInt(config, 1, new String[]{"rewardedCoins", "max"});
        builder.withRewardedCoinsMax(max);
        int min = AdConfigReader.getInt(config, 1, new String[]{"rewardedCoins", "min"});
        builder.withRewardedCoinsMin(min);

        // Only the exact, case-sensitive text bidding turns bidding on; an absent entry reads as
        // non-bidding.
        String biddingVendor = AdConfigReader.getString(config, "non-bidding", new String[]{"bidding"});
        boolean isBidding = false;
        if (biddingVendor.equals("bidding")) {
            isBidding = true;
        }
        builder.withBidding(isBidding);
        builder.withSettings(settings);
        // Copies every raw entry, typed ones included, into extraParams.
        builder.config.extraParams.putAll(config);

        // Matched ignoring case: app gives 1, link gives 2, and both or any other text gives 3.
        String adType = AdConfigReader.getString(config, "", new String[]{"adContentType", "adTypeFilter"});
        if (adType.equalsIgnoreCase("app")) {
            builder.withAdTypeFilter(1);
        } else if (adType.equalsIgnoreCase("link")) {
            builder.withAdTypeFilter(2);
        } else if (adType.equalsIgnoreCase("both")) {
            builder.withAdTypeFilter(3);
        } else {
            builder.withAdTypeFilter(3);
        }

        // A ratio below 1 falls back to 2.0, so 0.5 becomes 2.0 while 1.5 is kept.
        // withRealtimePrice stores it in showPreemptionRatio and leaves realtimePrice at -1.
        float showPreemptionRatio = AdConfigReader.getFloat(config, DEFAULT_PREEMPTION_RATIO, new String[]{"showPreemptionRatio"});
        if (showPreemptionRatio < 1) {
            showPreemptionRatio = DEFAULT_PREEMPTION_RATIO;
        }
        builder.withRealtimePrice(showPreemptionRatio);
    }

    /**
     * Each static setter writes one field and returns the value written; the builder calls them
     * after its own clamping.
     */
    public static float setMinPrice(AdConfig config, float minPrice) {
        config.minPrice = minPrice;
        return minPrice;
    }

    public static float setMaxPrice(AdConfig config, float maxPrice) {
        config.maxPrice = maxPrice;
        return maxPrice;
    }

    public static FrequencyCap setVendorInfo(AdConfig config, FrequencyCap e) {
        config.vendorInfo = e;
        return e;
    }

    public static int setCountPerLoad(AdConfig config, int countPerLoad) {
        config.countPerLoad = countPerLoad;
        return countPerLoad;
    }

    public static float setPriceRatio(AdConfig config, float priceRatio) {
        config.priceRatio = priceRatio;
        return priceRatio;
    }

    public static String setPlacement(AdConfig config, String placement) {
        config.placement = placement;
        return placement;
    }

    public static VendorConfig setSettings(AdConfig config, VendorConfig settings) {
        config.settings = settings;
        return settings;
    }

    public static Map setExtras(AdConfig config, Map extras) {
        config.extras = extras;
        return extras;
    }

    public static boolean setFlashEnable(AdConfig config, boolean flashEnable) {
        config.flashEnable = flashEnable;
        return flashEnable;
    }

    public static long setFlashInterval(AdConfig config, long flashInterval) {
        config.flashInterval = flashInterval;
        return flashInterval;
    }

    public static int setFlashCount(AdConfig config, int flashCount) {
        config.flashCount = flashCount;
        return flashCount;
    }

    public static String setCloseButtonStyle(AdConfig config, String closeButtonStyle) {
        config.closeButtonStyle = closeButtonStyle;
        return closeButtonStyle;
    }

    public static int setRewardedCoinsMin(AdConfig config, int min) {
        config.rewardedCoinsMin = min;
        return min;
    }

    public static int setRewardedCoinsMax(AdConfig config, int max) {
        config.rewardedCoinsMax = max;
        return max;
    }

    public static boolean setBidding(AdConfig config, boolean bidding) {
        config.bidding = bidding;
        return bidding;
    }

    public static int setLoadCount(AdConfig config, int loadCount) {
        config.loadCount = loadCount;
        return loadCount;
    }

    public static String setAdType(AdConfig config, String adType) {
        config.adType = adType;
        return adType;
    }

    public static String setAdContentType(AdConfig config, String adContentType) {
        config.adContentType = adContentType;
        return adContentType;
    }

    public static NetworkType setNetworkType(AdConfig config, NetworkType networkType) {
        config.networkType = networkType;
        return networkType;
    }

    public static String[] setIds(AdConfig config, String[] ids) {
        config.ids = ids;
        return ids;
    }

    public static int setAdTypeFilter(AdConfig config, int adTypeFilter) {
        config.adTypeFilter = adTypeFilter;
        return adTypeFilter;
    }

    public static float setShowPreemptionRatio(AdConfig config, float showPreemptionRatio) {
        config.showPreemptionRatio = showPreemptionRatio;
        return showPreemptionRatio;
    }

    public static class AdConfigBuilder {
        public final AdConfig config;

        public AdConfigBuilder() {
            this(new AdConfig());
        }

        public AdConfigBuilder(AdConfig config) {
            this.config = config;
        }

        public AdConfigBuilder withExtras(Map<String, ?> mExtras) {
            setExtras(config, mExtras);
            return this;
        }

        public AdConfigBuilder withVendorName(String name) {
            // FrequencyCap uppercases the name, so getVendorName returns it in upper case, and a
            // null name throws here.
            FrequencyCap vendor = new FrequencyCap(name);
            setVendorInfo(config, vendor);
            return this;
        }

        public AdConfigBuilder withMinPrice(float price) {
            // Negative prices become 0, so minPrice is never negative after populate.
            if (price < 0) {
                price = 0.0f;
            }
            setMinPrice(config, price);
            return this;
        }

        public AdConfigBuilder withMaxPrice(float price) {
            setMaxPrice(config, price);
            return this;
        }

        public AdConfigBuilder withIds(String... ids) {
            setIds(config, ids);
            return this;
        }

        public AdConfigBuilder withCountPerLoad(int count) {
            if (count < 1) {
                count = 1;
            }
            setCountPerLoad(config, count);
            return this;
        }

        public AdConfigBuilder withNetworkType(NetworkType networkType) {
            setNetworkType(config, networkType);
            return this;
        }

        public AdConfigBuilder withPriceRatio(float ratio) {
            if (ratio < 0) {
                ratio = 1;
            }
            setPriceRatio(config, ratio);
            return this;
        }

        public AdConfigBuilder withAdTypeFilter(int adTypeFilter) {
            setAdTypeFilter(config, adTypeFilter);
            return this;
        }

        public AdConfigBuilder withAdContentType(String uiStyle) {
            setAdContentType(config, uiStyle);
            return this;
        }

        public AdConfigBuilder withAdType(String adType) {
            setAdType(config, adType);
            return this;
        }

        public AdConfigBuilder withCloseButtonStyle(String closeButtonStyle) {
            setCloseButtonStyle(config, closeButtonStyle);
            return this;
        }

        public AdConfigBuilder withPlacement(String placement) {
            setPlacement(config, placement);
            return this;
        }

        public AdConfigBuilder withSettings(VendorConfig settings) {
            setSettings(config, settings);
            return this;
        }

        public AdConfigBuilder withFlashEnable(boolean flashEnable) {
            setFlashEnable(config, flashEnable);
            return this;
        }

        public AdConfigBuilder withFlashInterval(long flashInterval) {
            setFlashInterval(config, flashInterval);
            return this;
        }

        public AdConfigBuilder withFlashCount(int flashCount) {
            setFlashCount(config, flashCount);
            return this;
        }

        public AdConfigBuilder withRewardedCoinsMin(int min) {
            setRewardedCoinsMin(config, min);
            return this;
        }

        public AdConfigBuilder withRewardedCoinsMax(int max) {
            setRewardedCoinsMax(config, max);
            return this;
        }

        public AdConfigBuilder withBidding(boolean bidding) {
            setBidding(config, bidding);
            return this;
        }

        public AdConfigBuilder withLoadCount(int loadCount) {
            if (loadCount < 1) {
                loadCount = 1;
            }
            setLoadCount(config, loadCount);
            return this;
        }

        public AdConfigBuilder withRealtimePrice(float realtimePrice) {
            setShowPreemptionRatio(config, realtimePrice);
            return this;
        }

        /**
         * Returns the builder's own config object, or null when vendorInfo or ids is missing; an
         * empty ids array still passes the check.
         */
        public AdConfig build() {
            boolean canBuild = readVendorInfo(config) != null && readIds(config) != null;
            return canBuild ? config : null;
        }
    }

    public static FrequencyCap readVendorInfo(AdConfig config) {
        return config.vendorInfo;
    }

    public static String[] readIds(AdConfig config) {
        return config.ids;
    }

    public boolean isFlashEnable() {
        return flashEnable;
    }

    public boolean isBidding() {
        return bidding;
    }

    /**
     * Reads through vendorInfo, which build guarantees is set.
     */
    public String getVendorName() {
        return vendorInfo.getName();
    }

    /**
     * Log text that joins placement, vendor name, prices, realtime price and braced ids; the ads'
     * debug log lines start with it.
     */
    public String describe() {
        String vendorStr = "vendor -> ( placement => " + getPlacement() +
                ", name => " + getVendorName() +
                "" + getMinPrice() +
                "" + getMaxPrice() +
                "realtimeBiddingPrice => " + getRealtimePrice() +
                "" + joinIdsBraced() +
                " )";
        return vendorStr;
    }

    /**
     * Prefixes each id with an underscore and then drops the first character, so ["a","b"] becomes
     * "_a_b" and then "a_b". Null or empty ids give an empty string. The result serves as getAdId
     * and as the metric unit.
     */
    public String joinIds() {
        String joinIds = "";
        if (null == ids || ids.length == 0) {
            return joinIds;
        }
        StringBuilder idsStringBuilder = new StringBuilder();
        for (int j = 0; j < ids.length; j++) {
            idsStringBuilder.append("_" + ids[j]);
        }
        idsStringBuilder.deleteCharAt(0);
        joinIds = idsStringBuilder.toString();
        return joinIds;
    }

    /**
     * Works like joinIds but puts each id in braces, so ["a","b"] gives {a}_{b}.
     */
    public String joinIdsBraced() {
        String joinIds = "";
        if (null == ids || ids.length == 0) {
            return joinIds;
        }
        StringBuilder idsStringBuilder = new StringBuilder();
        for (int j = 0; j < ids.length; j++) {
            idsStringBuilder.append("_{" + ids[j] + "}");
        }
        idsStringBuilder.deleteCharAt(0);
        joinIds = idsStringBuilder.toString();
        return joinIds;
    }

    public void setRealtimePrice(float realtimePrice) {
        this.realtimePrice = realtimePrice;
    }

    /**
     * Sets both bounds directly, without the builder's clamp of minPrice to 0.
     */
    public final void setPriceRange(float minPrice, float maxPrice) {
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
    }

    @Deprecated
    public void setVendorCaps(int liveTime, int frequencyCap, int frequencyTime) {
        vendorInfo.setTimes(liveTime, frequencyCap, frequencyTime);
    }

    public void setEventListener(WaterfallItem waterfallItem) {

    }

    public void setVendorName(String name) {
        vendorInfo.setName(name);
    }

    /**
     * The argument is an Android network type, as returned by NetworkInfo.getType(), where 1 is
     * ConnectivityManager.TYPE_WIFI. ONLY_WIFI accepts only 1, ONLY_NOT_WIFI accepts everything
     * but 1, and ALL accepts anything; for example, ONLY_WIFI with mobile type 0 gives false.
     */
    public boolean canLoadOnNetwork(int networkType) {
        switch (this.networkType) {
            case ALL:
                break;
            case ONLY_WIFI:
                if (networkType != 1) {
                    return false;
                }
                break;
            case ONLY_NOT_WIFI:
                if (networkType == 1) {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    public String getCloseButtonStyle() {
        return closeButtonStyle;
    }

    public Map<String, ?> getExtras() {
        return extras;
    }

    public int getCountPerLoad() {
        return countPerLoad;
    }

    public float getMinPrice() {
        return minPrice;
    }

    public float getMaxPrice() {
        return maxPrice;
    }

    /**
     * Read from the vendor settings, so settings must be set; the same holds for getSettingsKey,
     * getSettingsFormat and getSettingsName.
     */
    public LoadOptions getCacheConfig() {
        return getSettings().getFlashButton();
    }

    public int getFlashCount() {
        return flashCount;
    }

    public long getFlashInterval() {
        return flashInterval;
    }

    /**
     * Delegates to FrequencyCap, whose getter passes the stored value to AppFacade and may return
     * a different value.
     */
    public int getLiveTime() {
        return vendorInfo.getLiveTime();
    }

    public int getLoadCount() {
        return loadCount;
    }

    public String getPlacement() {
        return placement;
    }

    public String getAdId() {
        return joinIds();
    }

    public String getSettingsKey() {
        return settings.getAdType();
    }

    public String[] getIds() {
        return ids;
    }

    public AdDisplayConfig getSettingsFormat() {
        return settings.getPolicy();
    }

    public float getRealtimePrice() {
        return realtimePrice;
    }

    public int getRewardedCoinsMax() {
        return rewardedCoinsMax;
    }

    public int getRewardedCoinsMin() {
        return rewardedCoinsMin;
    }

    public float getShowPreemptionRatio() {
        return showPreemptionRatio;
    }

    public Map<String, Object> getExtraParams() {
        return extraParams;
    }

    public String getSettingsName() {
        return settings.getTagId();
    }

    public String getUiStyle() {
        return uiStyle;
    }

    public String getAdContentType() {
        return adContentType;
    }

    public FrequencyCap getVendorInfo() {
        return vendorInfo;
    }

    public VendorConfig getSettings() {
        return settings;
    }

    @Override
    public String toString() {
        // Shows adTypeFilter as App, Link or Both, and as its bare number for any other value.
        String adType = adTypeFilter+"";
        if(adTypeFilter == 1){
            adType = "App";
        }
        if(adTypeFilter == 2){
            adType = "Link";
        }
        if(adTypeFilter == 3){
            adType = "Both";
        }
        return super.toString() +
                "" + vendorInfo +
                "" + minPrice +
                "" + maxPrice +
                "\n\tids=" + Arrays.asList(ids) +
                "\n\tloadCount=" + loadCount +
                "\n\tcountPerLoad=" + countPerLoad +
                "\n\tnetworkType=" + networkType +
                "\n\tpriceRatio=" + priceRatio +
                "\n\tadContentType=" + adType +
                "" + adContentType +
                "\n\tcloseButtonStyle=" + closeButtonStyle +
                "\n}";
    }
}
