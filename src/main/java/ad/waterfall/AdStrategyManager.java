/*
 * Fetches an ad-server strategy for one placement with a JSON POST, keeps the returned strategy
 * record in StrategyCache, rebuilds the placement's waterfall and may load one server-bid ad, then
 * reports to a StrategyListener. startRequest sends the request, and the response goes through
 * loadAdFromResponse and then handleStrategy, which picks one of three branches by the server
 * flag. Those branches end in startAdLoading, in a WaterfallConfigRequest fetch, or straight in
 * deliverLoadResult. The fields adStrategy, waterfallCache, pendingAd and state are shared by
 * every step. state is RUNNING while a request is open, and deliverLoadResult acts only then, so
 * each request reports at most once.
 */
package ad.waterfall;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ad.adcaffe.Model.AdRequest;
import com.ad.adcaffe.Model.AdResponse;
import com.ad.adcaffe.Model.AdServerStrategyResponse;
import com.ad.adcaffe.Model.ResponseImp;
import com.ad.adcaffe.Model.StrategyWaterfall;
import com.google.gson.Gson;

import app.http.request.HttpRequest;
import app.http.request.connection.HttpConnection;
import app.etl.params.AdError;
import app.etl.params.AppExecutors;
import app.etl.params.Logger;
import ads.config.AdPlacementConfig;
import app.ads.task.LoadStrategy;
import ads.core.Ad2;
import ads.core.AdConfig;
import ads.core.AdLoadListener;
import ads.core.AdLoader;
import app.ads.config.AdLoadConfig;
import app.ads.config.AdRequestBuilder;
import app.ads.config.ServerUrls;
import app.sdk.device.info.DeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdStrategyManager
{
    public Context context;
    /**
     * Set to RUNNING by startRequest and back to IDLE by deliverLoadResult or cancelRequest;
     * callbacks that arrive while IDLE are ignored.
     */
    public LoadStrategy.StrategyStatus state;
    public boolean loaded;
    public HttpRequest httpRequest;
    public StrategyListener listener;
    /**
     * Records that a placement timeout was applied, so that a later placement without one restores
     * the 10000 ms default instead of keeping the old value.
     */
    public boolean hasCustomTimeout;
    public WaterfallConfigRequest strategyRequest;
    public AdPlacementConfig source;
    /**
     * Copy of source taken when a request starts; the response handlers read this one, so a later
     * setSource does not change the placement of a request already in flight.
     */
    public AdPlacementConfig requestSource;
    /**
     * Used for the HTTP connect and read timeouts, and as the total budget left for a follow-up
     * waterfall config fetch; zero makes startRequest report an empty result at once.
     */
    public int timeoutMs = 10000;
    /**
     * Flag from the last server strategy; 0, 1 and 2 select the branch in handleStrategy, and a
     * nonzero flag lets deliverLoadResult add pendingAd to the waterfall.
     */
    public int strategyFlag;
    public JSONObject requestJson;
    /**
     * Strategy id worked out when a result is delivered; 0 means not yet known.
     */
    public int cachedLevel = 0;
    public static String strategyUrl = ServerUrls.strategyUrl;
    public AdStrategy adStrategy;
    /**
     * Bidding ad config built from the first ad of the last response, or null when the response
     * carried no ad.
     */
    public AdConfig pendingAd;
    /**
     * Cleared by each startRequest, taken from the built AdRequest, and set to a random UUID at
     * delivery if it is still null.
     */
    public String bidId;
    public AdLoader adLoader;

    public AdStrategyManager(Context context, AdPlacementConfig source)
    {
        this.context = context;
        this.state = LoadStrategy.StrategyStatus.IDLE;
        this.httpRequest = null;
        // createRecordIfAbsent reads the placement id from source, so source has to be set first;
        // it then loads any persisted strategy record.
        this.setSource(source);
        this.createRecordIfAbsent();
    }

    public final void reloadWaterfallCache()
    {
        // loaded tells whether a waterfall was already present before this call replaces it with
        // the one resolved from the current record.
        this.loaded = waterfallCache != null;
        this.waterfallCache = StrategyCache.resolveWaterfall(context, source, adStrategy);
    }

    public final void startNewRecord(int strategyId, long strategyTs, long cubeWaterfallTs)
    {
        // Flag 0: a record is created only when none exists, with server bidding on, then saved
        // and cached under the request's placement id; an existing record is left as it is.
        if (adStrategy == null)
        {
            AdStrategy ads = new AdStrategy(strategyId, strategyTs, null, cubeWaterfallTs, null, null);
            ads.enableServerBidding();
            adStrategy = ads;

            StrategyCache.saveStrategy(context, requestSource.getPlacementId(), adStrategy);
            StrategyCache.cacheStrategy(requestSource.getPlacementId(), adStrategy);

            reloadWaterfallCache();
        }

        // Runs whether or not a record was created, so the bid ad from the response is loaded in
        // both cases.
        startAdLoading();
    }

    public final void updateRecordLevel(int strategyId, JSONArray conciseWaterfall)
    {
        // Does nothing without a record, so nothing is saved for a placement that has no cached
        // strategy.
        if (adStrategy != null)
        {
            adStrategy.setStrategyId(strategyId);
            adStrategy.setConciseWaterfall(conciseWaterfall);

            StrategyCache.saveStrategy(context, requestSource.getPlacementId(), adStrategy);
            StrategyCache.cacheStrategy(requestSource.getPlacementId(), adStrategy);

            reloadWaterfallCache();
        }
    }

    public final void updateRecordTimeout(long timestamp, JSONArray waterfall)
    {
        // Stores the detailed waterfall and its timestamp, then saves, caches and rebuilds the
        // waterfall like the other record updates.
        if (adStrategy != null)
        {
            adStrategy.setDetailedWaterfallTs(timestamp);
            adStrategy.setDetailedWaterfall(waterfall);

            StrategyCache.saveStrategy(context, requestSource.getPlacementId(), adStrategy);
            StrategyCache.cacheStrategy(requestSource.getPlacementId(), adStrategy);

            reloadWaterfallCache();
        }
    }

    public final void loadAdFromResponse(AdServerStrategyResponse strategyResponse)
    {
        // Cleared first, so a response without an ad cannot reuse the bid from an earlier request.
        this.pendingAd = null;
        AdResponse response = strategyResponse.getAdResp();
        if (response != null && !response.getImp().isEmpty())
        {
            // Only the first impression and its first ad are used; an empty list leaves no bid.
            ResponseImp imp = response.getImp().get(0);
            if (imp.getAds().isEmpty())
                return;
            AdRequestBuilder.dispatchAd(imp.getPlacementid(), imp.getAds().get(0), response.getId());
            // The bid uses the first ad's price cast to float, the placement's vendor config and
            // the impression's placement id, with a name derived from the vendor's ad type.
            this.pendingAd = AdConfig.createBidding(AdRequestBuilder.getPlacementName(requestSource.getVendorConfig().getAdType()),
                    requestSource.getPlacementId(), (float) imp.getAds().get(0).getPrice(),
                    requestSource.getVendorConfig(), imp.getPlacementid());
        }
    }

    public final void handleRefreshResponse(@NonNull AdServerStrategyResponse strategyResponse, final long cubeWaterfallTs)
    {
        // Flag 1 needs an existing record; without one an empty result is reported at once.
        if (adStrategy == null)
        {
            this.deliverEmptyResult();
            return;
        }
        // A record already in bidding-only mode just loads the bid ad; any other record leaves
        // bidding mode and is served from its waterfall.
        if (!adStrategy.isBiddingOnly())
        {
            adStrategy.disableServerBidding();

            // refresh_config 1 asks for a newer detailed waterfall; the result is reported after
            // that fetch, whether or not it succeeded.
            if (strategyResponse.getRefresh_config() == 1)
            {
                strategyRequest = new WaterfallConfigRequest(requestSource.getPlacementId(), adStrategy.getStrategyId(),
                        new WaterfallConfigRequest.Listener()
                {
                    @Override
                    public void onResult(AdError error, JSONArray detailedWaterfall)
                {
                    if (error == null && detailedWaterfall != null)
                        updateRecordTimeout(cubeWaterfallTs, detailedWaterfall);

                    // Reports in every case, so a failed fetch still ends the request, just with
                    // the waterfall that was cached before.
                    deliverEmptyResult();
                }
                });
                
                long end = -1;
                if (timeoutMs > 0)
                {
                    // The fetch gets only what is left of the overall budget: with timeoutMs 10000
                    // and 3500 ms since the request started, end is 6500.
                    end = timeoutMs - (System.currentTimeMillis() - requestStartTime);
                    if (end <= 0)
                    {
                        // When the budget is already spent, an empty or missing waterfall is
                        // rebuilt from the record before reporting, so the caller still has one to
                        // use.
                        if (waterfallCache == null || waterfallCache.getItems().isEmpty())
                            reloadWaterfallCache();

                        deliverEmptyResult();
                        Logger.track("ge-strategy-service time out");
                        return;
                    }
                }
                
                strategyRequest.fetch((int) end);
            }
            else
            {
                if (waterfallCache == null || waterfallCache.getItems().isEmpty())
                    reloadWaterfallCache();

                this.deliverEmptyResult();
            }
        }
        else
        {
            this.startAdLoading();
        }
    }

    public final void deliverLoadResult(AdError error, List<Ad2> adList)
    {
        try
        {
            // A second call for the same request, or a call after cancelRequest, returns here
            // without notifying the listener again.
            if (state != LoadStrategy.StrategyStatus.RUNNING)
                return;

            state = LoadStrategy.StrategyStatus.IDLE;

            if (bidId == null)
                bidId = UUID.randomUUID().toString();

            // The bid is added only when the server flag was nonzero; otherwise loaded becomes
            // true only if removeAdCaffeVendor reports that it removed something.
            if (pendingAd != null && strategyFlag != 0)
            {
                waterfallCache.addVendor(pendingAd);
                loaded = true;
            }
            else if (waterfallCache.removeAdCaffeVendor())
            {
                loaded = true;
            }

            // Falls back to the placement's configured strategy id when there is no usable server
            // record. parseInt throws on a non-numeric id; the catch below swallows it and the
            // result is still delivered.
            if (adStrategy == null || adStrategy.getStrategyId() == 0 || (!waterfallCache.initialized && !isRecordValid()))
            {
                cachedLevel = Integer.parseInt(source.getStrategyId());
            }
            else
            {
                cachedLevel = adStrategy.getStrategyId();
            }
        }
        catch (Throwable ignored)
        {
        }

        try
        {
            // Kept in its own try block, so a failure in the bookkeeping above still reaches the
            // listener, and an exception thrown by the listener does not escape.
            listener.onStrategyResult(loaded, error, adList);
        }
        catch (Throwable ignored)
        {
        }
    }

    public void setSource(AdPlacementConfig source)
    {
        this.source = source;
        if (source == null)
            return;

        // A negative value means the placement sets no timeout. Placement A with 3000 gives 3000
        // ms; a later placement B with -1 goes back to 10000, because A set hasCustomTimeout.
        int timeout = this.source.getAdServerTimeout();
        if (timeout >= 0)
        {
            this.timeoutMs = timeout;
            this.hasCustomTimeout = true;
        }
        else if (this.hasCustomTimeout)
        {
            this.timeoutMs = 10000;
        }
    }

    public void setListener(StrategyListener listener)
    {
        this.listener = listener;
    }

    public final void handleWaterfallRecord(String waterfallStr, final int strategyId, final long strategyTs, final long cubeWaterfallTs, int isConfig)
    {
        final JSONArray waterfallArray = parseJsonArray(waterfallStr);
        // Unparsable JSON or a list whose entries have no vendors turns into a bidding-only record
        // that holds the concise array, and then the bid ad is loaded.
        if (hasNoVendors(waterfallStr))
        {
            AdStrategy sbs = new AdStrategy(strategyId, strategyTs, waterfallArray, 0, null, null);
            sbs.enableServerBidding();
            adStrategy = sbs;
            adStrategy.enableServerBidding();

            StrategyCache.saveStrategy(context, requestSource.getPlacementId(), adStrategy);
            StrategyCache.cacheStrategy(requestSource.getPlacementId(), adStrategy);

            reloadWaterfallCache();
            startAdLoading();
            return;
        }

        // A detailed waterfall is fetched only when the server asks for it and gives a real
        // strategy id; otherwise the concise waterfall is stored as it is.
        if (isConfig == 1 && strategyId != 0)
        {
            strategyRequest = new WaterfallConfigRequest(requestSource.getPlacementId(), strategyId, new WaterfallConfigRequest.Listener()
            {
                @Override
                public void onResult(AdError error, JSONArray waterfall)
                {
                    // A zero strategy timestamp or a failed fetch leaves the record unchanged.
                    if (error == null && waterfall != null && strategyTs != 0)
                        saveNewRecord(waterfall, strategyId, strategyTs, waterfallArray, cubeWaterfallTs);

                    deliverEmptyResult();
                }

            });

            long end = -1;
            if (timeoutMs > 0)
            {
                end = (timeoutMs - (System.currentTimeMillis() - requestStartTime));
                if (end <= 0)
                {
                    deliverEmptyResult();
                    Logger.track("ge-strategy-service time out");
                    return;
                }
            }

            strategyRequest.fetch((int) end);
        }
        else
        {
            // adStrategy may still be null when no record was cached.
            if (adStrategy != null)
                adStrategy.disableServerBidding();

            updateRecordLevel(strategyId, waterfallArray);

            deliverEmptyResult();
        }
    }

    public final void saveNewRecord(JSONArray concise, int strategyId, long strategyTs, JSONArray waterfallArray, long waterfallTs)
    {
        AdStrategy sbs = new AdStrategy(strategyId, strategyTs, waterfallArray, waterfallTs, concise, null);
        // A record that is not usable is dropped, and the previous record and waterfall stay in
        // force.
        if (sbs.isUsable())
        {
            adStrategy = sbs;
            adStrategy.disableServerBidding();
            StrategyCache.saveStrategy(context, requestSource.getPlacementId(), adStrategy);
            StrategyCache.cacheStrategy(requestSource.getPlacementId(), adStrategy);

            reloadWaterfallCache();
        }
    }

    public final boolean hasNoVendors(String json)
    {
        StrategyWaterfall[] strategyWaterfallArr = parseWaterfalls(json);
        // Returns false as soon as any entry lists a vendor: two entries where only the second has
        // a vendor give false, while null or empty input gives true.
        if (strategyWaterfallArr != null && strategyWaterfallArr.length > 0)
        {
            for (StrategyWaterfall swf : strategyWaterfallArr)
            {
                if (!swf.getVendorIds().isEmpty())
                    return false;
            }
        }

        return true;
    }

    public final void deliverEmptyResult()
    {
        deliverLoadResult(null, null);
    }

    public final void handleStrategy(@NonNull AdServerStrategyResponse body)
    {
        AdServerStrategyResponse.StrategyBean strategy = body.getStrategy();
        if (strategy == null)
        {
            deliverEmptyResult();
            return;
        }
        strategyFlag = strategy.getFlag();
        int strategyId = strategy.getStrategy_id();
        final long strategyTs = strategy.getStrategy_ts();
        String waterfall = strategy.getWaterfall();
        final long waterfallTs = body.getWaterfall_ts();
        int isConfig = body.getRefresh_config();
        // Flags other than 0, 1 and 2 match no case, so this path starts nothing for them.
        switch (strategyFlag)
        {
            case 0:
                startNewRecord(strategyId, strategyTs, waterfallTs);
                break;
            case 1:
                handleRefreshResponse(body, waterfallTs);
                break;
            case 2:
                handleWaterfallRecord(waterfall, strategyId, strategyTs, waterfallTs, isConfig);
                break;
        }
    }

    public final StrategyWaterfall[] parseWaterfalls(String json)
    {
        StrategyWaterfall[] strategyWaterfalls = null;
        Gson gson = new Gson();
        try
        {
            // Malformed JSON is caught and gives null, which hasNoVendors treats as having no
            // vendors.
            strategyWaterfalls = gson.fromJson(json, StrategyWaterfall[].class);
        }
        catch (Exception e)
        {
            strategyWaterfalls = null;
            e.printStackTrace();
        }

        return strategyWaterfalls;
    }

    public String getBidId()
    {
        return bidId;
    }

    public final JSONArray parseJsonArray(String json)
    {
        JSONArray jsonArray = null;
        try
        {
            jsonArray = new JSONArray(json);
        }
        catch (Exception e)
        {
            jsonArray = null;
            e.printStackTrace();
        }

        return jsonArray;
    }

    public AdPlacementConfig.WaterfallConfig waterfallCache;

    public AdPlacementConfig.WaterfallConfig getWaterfallCache()
    {
        // Built lazily from the current record on first use.
        if (waterfallCache == null)
            reloadWaterfallCache();

        return waterfallCache;
    }

    public int getCachedLevel()
    {
        // Zero means not yet computed, so the lookup falls back to the placement's configured
        // strategy id; it stays 0 when that id is not a number.
        if (cachedLevel == 0)
        {
            try
            {
                cachedLevel = Integer.parseInt(source.getStrategyId());
            }
            catch (NumberFormatException ignored)
            {
            }
        }

        return cachedLevel;
    }

    public final void startAdLoading()
    {
        // Puts the record in bidding mode and marks the result as loaded before any ad is fetched.
        adStrategy.enableServerBidding();
        loaded = true;

        if (waterfallCache == null)
        {
            waterfallCache = new AdPlacementConfig.WaterfallConfig(null, source.getPlacementId(), source.getVendorConfig());
        }

        // Clears the entries from any earlier waterfall; for a nonzero flag, deliverLoadResult
        // then adds pendingAd.
        waterfallCache.clearItems();

        if (pendingAd == null)
        {
            this.deliverEmptyResult();
        }
        else
        {
            // Destroys the loader left from an earlier request before a new one replaces it.
            if (adLoader != null)
            {
                adLoader.destroy();
                adLoader = null;
            }

            adLoader = AdLoader.create(this.context, pendingAd);
            if (adLoader == null)
            {
                this.deliverEmptyResult();
                return;
            }

            adLoader.setLoadCallback(new AdLoader.LoadCallback()
            {
                @Override
                public void onLoaded(AdLoader loader, List<Ad2> adList, AdError error)
                {
                    deliverLoadResult(error, adList);
                }
            });

            // Bidding placements first ask for a price and load only once it arrives, while a
            // price failure reports its error; other placements load straight away.
            if (adLoader.getPlacement().isBidding())
            {
                adLoader.setPriceListener(new AdLoadListener()
                {
                    @Override
                    public void onPriceReceived(double ecpm)
                    {
                        adLoader.load();
                    }

                    @Override
                    public void onPriceFailed(AdError error)
                    {
                        deliverLoadResult(error, null);
                    }
                });

                adLoader.requestPrice();
            }
            else
            {
                adLoader.load();
            }
        }
    }

    public final boolean hasRequestJson()
    {
        return this.requestJson != null;
    }

    public boolean isRunning()
    {
        return this.state == LoadStrategy.StrategyStatus.RUNNING;
    }

    public boolean isRecordValid()
    {
        if (adStrategy == null)
            return false;

        // Valid means a record exists and is in server-bidding mode; deliverLoadResult checks it
        // when choosing the strategy id.
        return adStrategy.isServerBidding();
    }

    public final void createRecordIfAbsent()
    {
        // Loads a persisted record only when none is held, so an in-memory record is never
        // replaced by the stored copy.
        if (adStrategy == null)
            adStrategy = StrategyCache.loadStrategy(this.context, this.source.getPlacementId());
    }

    public long requestStartTime;

    public void startRequest()
    {
        // A second call during a running request is ignored, not restarted.
        if (state == LoadStrategy.StrategyStatus.RUNNING)
            return;

        loaded = false;
        bidId = null;
        if (source == null || source.getTagId() == null || source.getTagId().length() == 0)
        {
            // Set to RUNNING before reporting, because deliverLoadResult ignores calls in any
            // other state.
            this.state = LoadStrategy.StrategyStatus.RUNNING;
            this.deliverEmptyResult();
            return;
        }

        this.state = LoadStrategy.StrategyStatus.RUNNING;

        if (this.httpRequest != null)
        {
            this.httpRequest.cancel();
            this.httpRequest = null;
        }

        // A zero timeout means the server is not asked at all.
        if (timeoutMs == 0)
        {
            this.deliverEmptyResult();
            return;
        }

        try
        {
            requestSource = source;
            // The cached record's detailed-waterfall timestamp, strategy id and strategy timestamp
            // go into the request, or 0 for each when there is no record.
            AdLoadConfig cubeConfig = new AdLoadConfig(context,
                    adStrategy != null ? adStrategy.getDetailedWaterfallTs() : 0,
                    adStrategy != null ? adStrategy.getStrategyId() : 0,
                    adStrategy != null ? adStrategy.getStrategyTs() : 0,
                    DeviceInfo.getDeviceId(context), DeviceInfo.getCountry(), DeviceInfo.getLanguage(),
                    DeviceInfo.getModel(), DeviceInfo.getOsVersion(), DeviceInfo.getManufacturer(),
                    requestSource);

            AdRequest adRequest = AdRequestBuilder.buildAdRequest(context, cubeConfig);
            bidId = adRequest.bid;

            Gson gson = new Gson();

            this.requestJson = new JSONObject(gson.toJson(adRequest, AdRequest.class));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // If building or serializing the request threw, the request ends here with an empty
        // result.
        if (!hasRequestJson())
        {
            this.deliverEmptyResult();
            return;
        }

        this.httpRequest = new HttpRequest(strategyUrl, HttpConnection.HttpMethod.POST);

        String body = this.requestJson.toString();

        this.httpRequest.setBody(body);

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        if (!headers.isEmpty())
        {
            this.httpRequest.addHeaders(headers);
        }

        // The same value bounds both connecting and reading.
        this.httpRequest.setConnectTimeout(timeoutMs);
        this.httpRequest.setReadTimeout(timeoutMs);

        this.httpRequest.setResponseListener(new HttpRequest.ResponseListener()
        {
            @Override
            public void onSuccess(HttpRequest httpRequest)
            {
                if (httpRequest.isSuccessful())
                {
                    AdServerStrategyResponse sersp = null;

                    //Use cached waterfall when it's not modified
                    if (AdStrategyManager.this.httpRequest.getResponseCode() != 304)
                    {
                        Gson gson = new Gson();
                        try
                        {
                            sersp = gson.fromJson(httpRequest.getResponseString(), AdServerStrategyResponse.class);
                        }
                        catch (Exception e)
                        {
                            deliverEmptyResult();
                            return;
                        }

                        if (sersp != null && sersp.getStrategy() != null)
                        {
                            // loadAdFromResponse has to run first, because the strategy branches
                            // read the pendingAd it sets.
                            loadAdFromResponse(sersp);
                            handleStrategy(sersp);
                            return;
                        }
                    }

                    deliverEmptyResult();
                }
                else
                {
                    deliverEmptyResult();
                    Logger.track("ge-strategy cube connection failed");
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, AdError error)
            {
                Logger.debug("AdServerStrategy", "fetch remote config error : " + error.getMessage());
                deliverEmptyResult();
                Logger.track("ge-strategy cube connection failed");
            }
        });

        this.httpRequest.start(AppExecutors.getInstance().getWorkerHandler());
        // The start time that the follow-up config fetch subtracts from timeoutMs.
        this.requestStartTime = System.currentTimeMillis();
    }

    public void cancelRequest()
    {
        if (httpRequest != null)
        {
            httpRequest.cancel();
            httpRequest = null;
        }

        if (adLoader != null)
        {
            adLoader.destroy();
            adLoader = null;
        }

        if (strategyRequest != null)
        {
            strategyRequest.cancel();
            strategyRequest = null;
        }

        // Returning to IDLE makes any callback still on its way a no-op in deliverLoadResult; the
        // listener is not called for a cancelled request.
        state = LoadStrategy.StrategyStatus.IDLE;
    }

    public interface StrategyListener
    {
        /**
         * loaded tells whether a usable waterfall or bid came out of the request; error and adList
         * are null for empty results, and adList is set only by a finished ad load.
         */
        void onStrategyResult(boolean loaded, AdError error, List<Ad2> adList);
    }
}
