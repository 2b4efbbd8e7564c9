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

/**
 * Stand-in for the AdCaffe ad server (strategy, bid and tracking hosts of app.ads.config.ServerUrls
 * and of the ads it hands out), reached through standin.LocalHost.
 * <ul>
 * <li>POST http://api.example/adsconfig/v1/strategy: reads the AdRequest and answers a new strategy
 * record (flag 0) with one test ad of the asked format (imp[0].adformat: 1 banner, 2 interstitial,
 * 3 native, 4 splash, 5 rewarded video) for placement "adcaffe-&lt;format&gt;-&lt;tagid&gt;". The
 * rewarded ad is an HTML creative that calls the "adcaffejava" bridge's startCountDownCloseButton,
 * onReward and showClose; the others are an image ad.</li>
 * <li>GET http://config.example/adsconfig/v1/waterfall: an empty waterfall.</li>
 * <li>GET http://track.example/&lt;kind&gt;/&lt;format&gt;: a tracking call, counted under
 * "&lt;kind&gt;/&lt;format&gt;" (imp, click, nurl, reward, end, break); while failTracking is set
 * the connection is dropped unanswered, as a network failure.</li>
 * <li>GET http://cdn.example/...: the ads' images and landing pages, a small PNG.</li>
 * <li>POST http://log.example/adsevent/v1/event?type=ad_event: an ad event batch, read as the app's
 * own message app.etl.params.ClientInfo (its EventBatch inside) and counted under its url
 * (ad_impression, ad_click, ...).</li>
 * </ul>
 */
public final class AdServer {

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
        LocalHost.serve("config.example", exchange -> send(exchange, 200, "application/json", "{\"waterfall\":[]}".getBytes(StandardCharsets.UTF_8)));
        LocalHost.serve("track.example", AdServer::track);
        LocalHost.serve("cdn.example", exchange -> send(exchange, 200, "image/png", PNG));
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
        String placementId = "adcaffe-" + format + "-" + imp.get("tagid").getAsString();

        JsonObject strategy = new JsonObject();
        strategy.addProperty("flag", 0);
        strategy.addProperty("strategy_id", 1000 + format);
        strategy.addProperty("strategy_ts", System.currentTimeMillis());
        strategy.addProperty("waterfall", "[]");

        JsonArray ads = new JsonArray();
        ads.add(testAd(format));
        JsonObject responseImp = new JsonObject();
        responseImp.addProperty("placementid", placementId);
        responseImp.add("ads", ads);
        JsonArray imps = new JsonArray();
        imps.add(responseImp);
        JsonObject adResp = new JsonObject();
        adResp.addProperty("id", request.get("id").getAsString());
        adResp.add("imp", imps);

        JsonObject body = new JsonObject();
        body.add("strategy", strategy);
        body.addProperty("waterfall_ts", System.currentTimeMillis());
        body.addProperty("refresh_config", 0);
        body.add("adResp", adResp);
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject testAd(int format) {
        String adid = UUID.randomUUID().toString();
        JsonObject ad = new JsonObject();
        ad.addProperty("adid", adid);
        ad.addProperty("adformat", format);
        ad.addProperty("price", 2.5);
        ad.addProperty("buyertype", 2);
        ad.addProperty("buyerid", 0);
        ad.addProperty("ctatype", 0);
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
        content.addProperty("ctaname", "查看");
        content.addProperty("ctaurl", "http://cdn.example/landing/" + adid);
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
