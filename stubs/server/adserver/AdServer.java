package adserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import app.etl.params.ClientInfo;

import standin.LocalHost;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the AdCaffe ad server (strategy, bid and tracking hosts of app.ads.config.ServerUrls
 * and of the ads it hands out), reached through standin.LocalHost.
 * <ul>
 * <li>POST http://api.example/adsconfig/v1/strategy: reads the AdRequest and answers the strategy
 * of the placement asked for (imp[0].tagid, see PLACEMENTS) with one test ad of the asked format
 * (imp[0].adformat: 1 banner, 2 interstitial, 3 native, 4 splash, 5 rewarded video) and the
 * placement's CTA type. The strategy's flag follows what the request already holds: 1 (keep) when
 * it names this strategy, else 2 (a new waterfall, as a concise tier list) for a placement with
 * tiers or 0 (a new bid-only record); refresh_config is 1 when the request's waterfall_ts is not
 * the waterfall's. A placement it doesn't know gets no fill (a strategy with no id, and no ad). The
 * rewarded ad is an HTML creative that calls the "adcaffejava" bridge's
 * startCountDownCloseButton, onReward and showClose; the others are an image ad.</li>
 * <li>GET http://config.example/adsconfig/v1/waterfall?strategyid=: the detailed tiers of that
 * strategy (404 for a strategy it never handed out).</li>
 * <li>GET http://track.example/&lt;kind&gt;/&lt;format&gt;: a tracking call, counted under
 * "&lt;kind&gt;/&lt;format&gt;" (imp, click, nurl, reward, end, break); while failTracking is set
 * the connection is dropped unanswered, as a network failure.</li>
 * <li>http://cdn.example/...: the ads' images and landing pages, a small PNG; a download ad's
 * package (/download/*.apk), counted under "download".</li>
 * <li>POST http://log.example/adsevent/v1/event?type=ad_event: an ad event batch, read as the app's
 * own message app.etl.params.ClientInfo (its EventBatch inside) and counted under its url
 * (ad_impression, ad_click, ...).</li>
 * </ul>
 */
public final class AdServer {

    /**
     * The placements this server knows, by tag id (the app's ad config): the CTA type of their ads
     * (0 a landing page, 2 a download) and their waterfall tiers (per tier, the ad ids of its
     * vendors; none: bid only). The ad of the strategy answer goes to the vendor of the last tier,
     * so the tiers before it have no fill; the app puts that ad as a bid into the first tier in
     * place of the tier's AdCaffe vendors.
     */
    static final Object[][] PLACEMENTS = {
            {"reward", 0, null},
            {"reward_low", 0, null},
            {"interstitial", 2, new String[][]{{"interstitial-t1"}, {"interstitial-t2"}}},
            {"express", 0, null},
            {"express_low", 0, null},
            {"express_win", 0, null},
            {"express_win_low", 0, null},
            {"native", 0, null},
            {"native_low", 0, null}};
    /** When the strategies and waterfalls were made (their strategy_ts and waterfall_ts). */
    private static final long MADE = System.currentTimeMillis();
    /** The ad format each placement's strategy was handed out for, by placement index. */
    private static final Map<Integer, Integer> formats = new ConcurrentHashMap<>();

    private static final Map<String, AtomicInteger> trackCounts = new ConcurrentHashMap<>();
    private static final Map<String, AtomicInteger> eventCounts = new ConcurrentHashMap<>();
    private static final Gson gson = new Gson();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

    public static volatile boolean failTracking;

    private AdServer() {
    }

    public static void start() throws IOException {
        LocalHost.start();
        LocalHost.serve("api.example", AdServer::strategy);
        LocalHost.serve("config.example", AdServer::waterfall);
        LocalHost.serve("track.example", AdServer::track);
        LocalHost.serve("cdn.example", exchange -> {
            if (exchange.getRequestURI().getPath().startsWith("/download/")) {
                trackCounts.computeIfAbsent("download", k -> new AtomicInteger()).incrementAndGet();
                send(exchange, 200, "application/vnd.android.package-archive", PNG);
            } else {
                send(exchange, 200, "image/png", PNG);
            }
        });
        LocalHost.serve("log.example", exchange -> {
            ClientInfo event = ClientInfo.getDefaultInstance().getParserForType().parseFrom(exchange.getRequestBody());
            eventCounts.computeIfAbsent(event.getUrl(), k -> new AtomicInteger()).incrementAndGet();
            send(exchange, 200, "text/plain", new byte[0]);
        });
    }

    /** Tracking calls received so far under "kind/format", e.g. "imp/5". */
    public static int count(String kindAndFormat) {
        AtomicInteger n = trackCounts.get(kindAndFormat);
        return n == null ? 0 : n.get();
    }

    /** Ad event batches received so far of that kind, e.g. "ad_impression". */
    public static int events(String url) {
        AtomicInteger n = eventCounts.get(url);
        return n == null ? 0 : n.get();
    }

    private static void strategy(HttpExchange exchange) throws IOException {
        JsonObject request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        JsonObject imp = request.getAsJsonArray("imp").get(0).getAsJsonObject();
        int format = imp.get("adformat").getAsInt();
        int index = placementIndex(imp.get("tagid").getAsString());
        if (index < 0) {
            // no fill: a strategy with no id and no waterfall, and no ad
            JsonObject none = new JsonObject();
            none.addProperty("flag", 0);
            none.addProperty("strategy_id", 0);
            none.addProperty("strategy_ts", 0);
            none.addProperty("waterfall", "[]");
            JsonObject body = new JsonObject();
            body.add("strategy", none);
            body.addProperty("waterfall_ts", 0);
            body.addProperty("refresh_config", 0);
            send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[][] tiers = (String[][]) PLACEMENTS[index][2];
        formats.put(index, format);
        int strategyId = 1000 + index;
        boolean known = imp.has("strategy_id") && imp.get("strategy_id").getAsInt() == strategyId
                && imp.get("strategy_ts").getAsLong() == MADE;
        JsonObject strategy = new JsonObject();
        strategy.addProperty("flag", known ? 1 : tiers != null ? 2 : 0);
        strategy.addProperty("strategy_id", strategyId);
        strategy.addProperty("strategy_ts", MADE);
        // the concise tiers: order, parallel count and, per vendor, its ad ids, price and weight
        JsonArray concise = new JsonArray();
        for (int t = 0; tiers != null && t < tiers.length; t++) {
            JsonArray vendors = new JsonArray();
            for (String id : tiers[t]) {
                JsonObject vendor = new JsonObject();
                vendor.addProperty("vendor", "adcaffepanda");
                vendor.addProperty("adformat", format);
                vendor.add("id", urls(id));
                vendor.addProperty("ecpm", 3.0 / (t + 1));
                vendor.addProperty("weight", 1);
                vendors.add(vendor);
            }
            JsonObject tier = new JsonObject();
            tier.addProperty("priority", t + 1);
            tier.addProperty("pc", 1);
            tier.add("vendorIds", vendors);
            concise.add(tier);
        }
        strategy.addProperty("waterfall", concise.toString());

        JsonArray ads = new JsonArray();
        ads.add(testAd(format, (Integer) PLACEMENTS[index][1]));
        JsonObject responseImp = new JsonObject();
        responseImp.addProperty("placementid", tiers != null ? tiers[tiers.length - 1][0] : "adcaffe-" + format + "-" + PLACEMENTS[index][0]);
        responseImp.add("ads", ads);
        JsonArray imps = new JsonArray();
        imps.add(responseImp);
        JsonObject adResp = new JsonObject();
        adResp.addProperty("id", request.get("id").getAsString());
        adResp.add("imp", imps);

        JsonObject body = new JsonObject();
        body.add("strategy", strategy);
        body.addProperty("waterfall_ts", MADE);
        body.addProperty("refresh_config", tiers != null && (!imp.has("waterfall_ts") || imp.get("waterfall_ts").getAsLong() != MADE) ? 1 : 0);
        body.add("adResp", adResp);
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int placementIndex(String tagId) {
        for (int i = 0; i < PLACEMENTS.length; i++) {
            if (PLACEMENTS[i][0].equals(tagId)) {
                return i;
            }
        }
        return -1;
    }

    /** The detailed tiers of a strategy handed out: per vendor its ad type, ad ids, and that it bids. */
    private static void waterfall(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        Matcher id = Pattern.compile("(?:^|&)strategyid=(\\d+)").matcher(query == null ? "" : query);
        int index = id.find() ? Integer.parseInt(id.group(1)) - 1000 : -1;
        Integer format = formats.get(index);
        if (format == null || PLACEMENTS[index][2] == null) {
            send(exchange, 404, "text/plain", "no such strategy".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] types = {"", "banner", "interstitial", "native", "splash", "rewardedvideo"};
        JsonArray detailed = new JsonArray();
        for (String[] tier : (String[][]) PLACEMENTS[index][2]) {
            JsonArray vendors = new JsonArray();
            for (String adId : tier) {
                JsonObject vendor = new JsonObject();
                vendor.addProperty("adType", "adcaffepanda" + types[format]);
                vendor.add("id", urls(adId));
                // the ids again under the key the app's config reader takes them from (hidden in the code)
                vendor.add("", urls(adId));
                // an AdCaffe vendor bids first (flashEnable): its ad is the one the strategy answer handed out
                vendor.addProperty("bidding", "bidding");
                vendor.addProperty("flashEnable", true);
                vendors.add(vendor);
            }
            detailed.add(obj("vendorIds", vendors));
        }
        send(exchange, 200, "application/json", obj("waterfall", detailed).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject obj(String name, JsonArray value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    private static JsonObject testAd(int format, int ctaType) {
        String adid = UUID.randomUUID().toString();
        JsonObject ad = new JsonObject();
        ad.addProperty("adid", adid);
        ad.addProperty("adformat", format);
        ad.addProperty("price", 2.5);
        ad.addProperty("buyertype", 2);
        ad.addProperty("buyerid", 0);
        ad.addProperty("ctatype", ctaType);
        ad.addProperty("redirect", false);
        if (format == 5) {
            ad.addProperty("isadm", 1);
            ad.addProperty("adm", "<html><body><video src=\"http://cdn.example/video.mp4\" autoplay></video><script>"
                    + "adcaffejava.startCountDownCloseButton(5000);"
                    + "document.querySelector('video').onended = function () {"
                    + " adcaffejava.onPlayEnd(); adcaffejava.onReward(); adcaffejava.showClose(); };"
                    + "</script></body></html>");
        } else {
            ad.addProperty("isadm", 0);
        }
        ad.add("nurls", urls(tracker("nurl", format, adid)));
        ad.add("imptracers", urls(tracker("imp", format, adid) + "&impid={impid}&imptime={imptime}&placementid={placementid}"));
        ad.add("clicktracers", urls(tracker("click", format, adid)));
        JsonObject video = new JsonObject();
        video.add("breaktracer", urls(tracker("break", format, adid) + "&ts=${CLIENT_TIMESTAMP}"));
        video.add("endtracer", urls(tracker("end", format, adid)));
        video.add("rewardtracer", urls(tracker("reward", format, adid)));
        ad.add("videotracers", video);
        ad.add("deeplinktracers", new JsonObject());
        JsonObject content = new JsonObject();
        content.addProperty("title", "测试广告 " + format);
        content.addProperty("content", "本地广告服务返回的测试广告");
        content.addProperty("description", "测试广告");
        content.addProperty("appname", "测试应用");
        content.addProperty("ctaname", ctaType == 2 ? "下载" : "查看");
        content.addProperty("ctaurl", ctaType == 2 ? "http://cdn.example/download/" + adid + ".apk" : "http://cdn.example/landing/" + adid);
        content.add("urls", urls("http://cdn.example/image/" + adid + ".png"));
        content.add("iconurls", urls("http://cdn.example/icon/" + adid + ".png"));
        ad.add("ad", content);
        return ad;
    }

    private static String tracker(String kind, int format, String adid) {
        return "http://track.example/" + kind + "/" + format + "?adid=" + adid;
    }

    private static JsonArray urls(String url) {
        JsonArray array = new JsonArray();
        array.add(url);
        return array;
    }

    private static void track(HttpExchange exchange) throws IOException {
        if (failTracking) {
            // No answer at all: the client sees the connection end, an IOException.
            exchange.close();
            return;
        }
        String key = exchange.getRequestURI().getPath().substring(1);
        trackCounts.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
        send(exchange, 200, "text/plain", new byte[0]);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
