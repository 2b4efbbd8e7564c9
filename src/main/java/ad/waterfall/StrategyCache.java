/*
 * Caches ad strategies by placement id, both in a static map guarded by lock and as one JSON file
 * per placement under the app's files directory. loadStrategy checks the map first, then reads the
 * file written by saveStrategy and rebuilds an AdStrategy from the same keys. It puts that
 * strategy in the map when it is usable or server-bidding. resolveWaterfall turns a merged
 * strategy's content into a waterfall config for a placement, falling back to the placement's pool
 * config otherwise.
 */
package ad.waterfall;

import android.content.Context;

import app.etl.params.FileIoUtils;
import sdk.ads.core.common.util.JsonUtil;
import sdk.ads.core.common.util.StringUtil;
import ads.config.AdPlacementConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrategyCache {

    public static String appId = "";
    public static String gartaTiaId = "";
    public static String userId = "";

    /**
     * Becomes true once the strategy directory exists or was created; while false, each
     * getStrategyFile call tries again.
     */
    public static boolean dirReady = false;
    public static final Object lock = new Object();
    public static Map<String, AdStrategy> strategyCache = new HashMap<>();

    /**
     * The pool config is marked uninitialized on every call. It is returned whenever the override
     * or stored strategy is missing or unmerged, or when building the realtime config throws. A
     * merged strategy's content is wrapped as {waterfall: content}, converted to a map and parsed
     * into a fresh config marked initialized.
     */
    public static AdPlacementConfig.WaterfallConfig resolveWaterfall(
            Context context, AdPlacementConfig placementConfig, AdStrategy overrideStrategy) {
        if (placementConfig == null) {
            return null;
        }
        AdPlacementConfig.WaterfallConfig poolForm = placementConfig.getPoolConfig();
        poolForm.initialized = false;

        AdStrategy strategy = overrideStrategy != null ? overrideStrategy
                : StrategyCache.loadStrategy(context, placementConfig.getPlacementId());

        if (strategy != null && strategy.isMerged()) {
            JSONObject realtimePool = new JSONObject();
            try {
                realtimePool.put("waterfall", strategy.getContent());

                Map<String, Object> parsed = JsonUtil.toMap(realtimePool);
                AdPlacementConfig.WaterfallConfig realtimeForm = new AdPlacementConfig.WaterfallConfig(
                        parsed, placementConfig.getPlacementId(), placementConfig.getVendorConfig());
                realtimeForm.initialized = true;
                return realtimeForm;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return poolForm;
    }

    public static AdStrategy getCachedStrategy(String placementId) {
        if (placementId != null && placementId.length() > 0) {
            synchronized (lock) {
                return strategyCache.get(placementId);
            }
        }
        return null;
    }

    /**
     * Collapses repeated slashes, so a files path of /data//files gives
     * /data/files/adserverstrategy/. The placement id is turned into a file name with
     * StringUtil.toFileName.
     */
    public static File getStrategyFile(Context context, String placementId) {
        String basePath = context.getFilesDir().getPath() + "/adserverstrategy/";
        basePath = basePath.replaceAll("/+", "/");
        if (!dirReady) {
            File pathFile = new File(basePath);
            dirReady = pathFile.exists() || pathFile.mkdir();
        }

        placementId = StringUtil.toFileName(placementId);
        return new File(basePath, placementId);
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * Lower-cases the vendor and appends a format name with no separator: vendor Foo with format 5
     * gives foorewardedvideo. Any format outside 1 to 5, such as the -1 used for a missing
     * adformat, appends unknown.
     */
    public static String vendorKey(String vendor, int format) {
        String adType;
        switch (format) {
            case 1:
                adType = "banner";
                break;
            case 2:
                adType = "interstitial";
                break;
            case 3:
                adType = "native";
                break;
            case 4:
                adType = "splash";
                break;
            case 5:
                adType = "rewardedvideo";
                break;
            default:
                adType = "unknown";
        }
        return vendor.toLowerCase() + adType;
    }

    /**
     * Uses the same gate as cacheStrategy and writes the keys loadStrategy reads. The three arrays
     * are written only when non-empty, and content comes from getContent, so it is left out unless
     * the merge succeeded. Failures are printed and not rethrown.
     */
    public static void saveStrategy(Context context, String placementId, AdStrategy strategy) {
        int id = strategy.getStrategyId();
        if (id != 0 && (strategy.isUsable() || strategy.isServerBidding())) {
            JSONObject container = new JSONObject();
            try {
                container.put("strategy_id", id);
                container.put("strategy_ts", strategy.getStrategyTs());
                JSONArray concise = strategy.getConciseWaterfall();
                if (concise != null && concise.length() > 0) {
                    container.put("concise_waterfall", concise);
                }

                container.put("detailedwaterfall_ts", strategy.getDetailedWaterfallTs());
                JSONArray detailed = strategy.getDetailedWaterfall();
                if (detailed != null && detailed.length() > 0) {
                    container.put("detailed_waterfall", detailed);
                }

                container.put("strategy_serverbidding_flag", strategy.isServerBidding());
                JSONArray content = strategy.getContent();
                if (content != null && content.length() > 0) {
                    container.put("content", content);
                }

                File file = getStrategyFile(context, placementId);
                FileIoUtils.writeText(file, container.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null or empty placement ids are never cached; a later strategy for the same id replaces the
     * earlier one.
     */
    public static void cacheStrategy(String placementId, AdStrategy strategy) {
        int sid = strategy.getStrategyId();
        if (sid != 0 && (strategy.isUsable() || strategy.isServerBidding())) {
            if (placementId != null && placementId.length() > 0) {
                synchronized (lock) {
                    strategyCache.put(placementId, strategy);
                }
            }
        }
    }

    /**
     * The size check lets an empty map skip the lock. Fields missing from the file default to 0 or
     * false, which makes isComplete false unless all three were stored. A strategy that is neither
     * usable nor server-bidding is reset and null returned, as happens for a missing file and for
     * JSON that fails to parse.
     */
    public static AdStrategy loadStrategy(Context context, String placementId) {
        if (placementId != null && placementId.length() != 0) {
            if (strategyCache != null && strategyCache.size() > 0) {
                AdStrategy inCache = getCachedStrategy(placementId);
                if (inCache != null) {
                    return inCache;
                }
            }

            byte[] raw;
            File file = getStrategyFile(context, placementId);
            String content = null;
            if (file.isFile() && file.exists()) {
                raw = FileIoUtils.readFileBytes(file, false);
                if (raw != null) {
                    // Decodes with the platform default charset.
                    content = new String(raw);
                }
            }

            if (content == null) {
                return null;
            } else {
                try {
                    JSONObject statement = new JSONObject(content);
                    long detailedTs = statement.optLong("detailedwaterfall_ts", 0L);
                    long strategyTs = statement.optLong("strategy_ts");
                    int strategyId = statement.optInt("strategy_id", 0);

                    JSONArray concise = statement.optJSONArray("concise_waterfall");
                    JSONArray detailed = statement.optJSONArray("detailed_waterfall");
                    JSONArray merged = statement.optJSONArray("content");
                    boolean serverBidding = statement.optBoolean("strategy_serverbidding_flag");

                    AdStrategy strategy = new AdStrategy(strategyId, strategyTs, concise, detailedTs, detailed, merged);
                    strategy.setServerBidding(serverBidding);
                    if (strategy.isUsable() || serverBidding) {
                        cacheStrategy(placementId, strategy);
                        return strategy;
                    } else {
                        strategy.reset();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        } else {
            return null;
        }
    }

    public static String getGartaTiaId() {
        return gartaTiaId;
    }

    public static String getUserId() {
        return userId;
    }

}
