/*
 * Fetches waterfall tiers from a configured URL with a GET request that carries the strategy id
 * and the gartaTiaId value, and reports the outcome to the listener given at construction. fetch
 * replaces any request in flight, and cancel stops the current one. The listener receives either
 * an error with null tiers or a null error with the response's waterfall array.
 */
package ad.waterfall;

import app.http.request.HttpRequest;
import app.http.request.connection.HttpConnection;
import app.etl.params.AdError;
import app.etl.params.Logger;
import app.ads.config.ServerUrls;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterfallConfigRequest {

    public interface Listener {
        void onResult(AdError error, JSONArray jsonArray);
    }

    /**
     * Static, so changing it affects every later fetch from any instance.
     */
    public static String configUrl = ServerUrls.waterfallUrl;

    public Listener listener;
    public HttpRequest httpRequest;
    public int strategyId;

    public WaterfallConfigRequest(String placementId, int strategyId, Listener listener) {
        this.listener = listener;
        this.strategyId = strategyId;
    }

    public static Listener getListener(WaterfallConfigRequest req) {
        return req.listener;
    }

    public void cancel() {
        if (httpRequest != null) {
            httpRequest.cancel();
            httpRequest = null;
        }
    }

    /**
     * Without a listener nothing is sent. A timeout of zero or less keeps the request's own
     * connect and read timeouts.
     */
    public void fetch(int timeout) {
        if (listener == null) {
            Logger.debug("WaterfallConfigRequest", "you should set listener in construction");
            return;
        }
        if (httpRequest != null) {
            httpRequest.cancel();
        }
        httpRequest = new HttpRequest(configUrl, HttpConnection.HttpMethod.GET);
        if (timeout > 0) {
            httpRequest.setConnectTimeout(timeout);
            httpRequest.setReadTimeout(timeout);
        }
        boolean isParamsError = false;
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("strategyid", "" + strategyId);
            params.put("goldeneyeid", StrategyCache.getGartaTiaId());
        } catch (Exception e) {
            isParamsError = true;
            e.printStackTrace();
        }
        // If building the parameters throws, the listener gets code -1 at once and no request
        // starts.
        if (isParamsError) {
            listener.onResult(new AdError(-1, "error parameter"), null);
        } else {
            httpRequest.setParams(params);
            httpRequest.setResponseListener(new HttpRequest.ResponseListener() {
                @Override
                public void onSuccess(HttpRequest request) {
                    if (request.isSuccessful()) {
                        JSONObject remoteJson = request.getJson();
                        Logger.debug("WaterfallConfigRequest", "fetch waterfall tiers config - remoteJson: " + remoteJson);
                        JSONArray waterfall = remoteJson != null ? remoteJson.optJSONArray("waterfall") : null;
                        if (waterfall != null) {
                            getListener(WaterfallConfigRequest.this).onResult(null, waterfall);
                        } else {
                            getListener(WaterfallConfigRequest.this).onResult(new AdError(-1, "invalid response"), null);
                        }
                    } else {
                        getListener(WaterfallConfigRequest.this).onResult(new AdError(-1, request.getResponseMessage()), null);
                    }
                }

                @Override
                public void onFailure(HttpRequest request, AdError error) {
                    getListener(WaterfallConfigRequest.this).onResult(error, null);
                }
            });
            httpRequest.startOnNewHandler();
        }
    }
}
