package configserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import standin.LocalHost;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the autopilot config server, reached through standin.LocalHost.
 * <ul>
 * <li>POST http://ap.autopilot.example/autopilot/v4/get: the config refresh. For each topic the
 * request asks for (capacity, lan_topics) that has cases here, answers the first case whose
 * condition the request's custom_audience meets (a case without condition always does), as
 * {topic_id, case_id, variations}.</li>
 * <li>POST http://ap.autopilot.example/autopilot/v4/submit: an event upload, answered meta code 200.</li>
 * <li>GET http://location.autopilot.example/prod/country/: the country code "CN".</li>
 * <li>POST http://events.example/api/v1/custom_event: the event upload of event.upload, answered 200.</li>
 * </ul>
 * Every request body it got is kept, so a test can look at what the app sent.
 */
public final class ConfigServer {

    /** Cases per topic id, in the order they are tried. */
    private static final Map<String, List<JsonObject>> cases = new LinkedHashMap<>();
    private static final List<JsonObject> refreshes = Collections.synchronizedList(new ArrayList<JsonObject>());
    private static final List<JsonObject> events = Collections.synchronizedList(new ArrayList<JsonObject>());
    private static final List<String> customEvents = Collections.synchronizedList(new ArrayList<String>());

    private ConfigServer() {
    }

    public static void start() throws IOException {
        LocalHost.start();
        LocalHost.serve("ap.autopilot.example", ConfigServer::autopilot);
        LocalHost.serve("location.autopilot.example", exchange ->
                send(exchange, 200, "{\"meta\":{\"code\":200},\"data\":{\"country_code\":\"CN\"}}"));
        LocalHost.serve("events.example", exchange -> {
            customEvents.add(read(exchange));
            send(exchange, 200, "{}");
        });
        synchronized (cases) {
            if (!cases.containsKey("topic-app-config")) {
                addCase("topic-app-config", "case-app-config", null, new JsonObject());
            }
        }
    }

    /**
     * Adds a case to a topic. condition: custom audience property name to the value it must have,
     * or null; variations: variation name to value.
     */
    public static void addCase(String topicId, String caseId, Map<String, String> condition, JsonObject variations) {
        JsonObject topicCase = new JsonObject();
        topicCase.addProperty("case_id", caseId);
        JsonObject when = new JsonObject();
        if (condition != null) {
            for (Map.Entry<String, String> entry : condition.entrySet()) {
                when.addProperty(entry.getKey(), entry.getValue());
            }
        }
        topicCase.add("condition", when);
        JsonObject variationJson = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : variations.entrySet()) {
            JsonObject variation = new JsonObject();
            variation.add("value", entry.getValue());
            variationJson.add(entry.getKey(), variation);
        }
        topicCase.add("variations", variationJson);
        synchronized (cases) {
            List<JsonObject> list = cases.get(topicId);
            if (list == null) {
                list = new ArrayList<>();
                cases.put(topicId, list);
            }
            list.add(0, topicCase);
        }
    }

    /** The config refresh requests received so far. */
    public static List<JsonObject> refreshes() {
        return new ArrayList<>(refreshes);
    }

    /** The events of the uploads received so far. */
    public static List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /** The bodies posted to the custom event endpoint so far. */
    public static List<String> customEvents() {
        return new ArrayList<>(customEvents);
    }

    private static void autopilot(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body = new JsonParser().parse(read(exchange)).getAsJsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("timestamp", System.currentTimeMillis());
        if (path.endsWith("/get")) {
            refreshes.add(body);
            data.add("topics", answerTopics(body));
        } else if (path.endsWith("/submit")) {
            JsonArray uploaded = body.getAsJsonArray("events");
            for (JsonElement event : uploaded) {
                events.add(event.getAsJsonObject());
            }
        } else {
            send(exchange, 404, "{\"meta\":{\"code\":404}}");
            return;
        }
        JsonObject reply = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        reply.add("meta", meta);
        reply.add("data", data);
        send(exchange, 200, reply.toString());
    }

    private static JsonObject answerTopics(JsonObject request) {
        JsonObject audience = request.has("custom_audience") ? request.getAsJsonObject("custom_audience") : new JsonObject();
        List<String> asked = new ArrayList<>();
        for (String key : new String[]{"capacity", "lan_topics"}) {
            if (request.has(key)) {
                for (JsonElement topicId : request.getAsJsonArray(key)) {
                    asked.add(topicId.getAsString());
                }
            }
        }
        JsonObject topics = new JsonObject();
        synchronized (cases) {
            for (String topicId : asked) {
                List<JsonObject> topicCases = cases.get(topicId);
                if (topicCases == null) {
                    continue;
                }
                for (JsonObject topicCase : topicCases) {
                    if (matches(topicCase.getAsJsonObject("condition"), audience)) {
                        JsonObject topic = new JsonObject();
                        topic.addProperty("topic_id", topicId);
                        topic.add("case_id", topicCase.get("case_id"));
                        topic.add("variations", topicCase.get("variations").deepCopy());
                        topics.add(topicId, topic);
                        break;
                    }
                }
            }
        }
        return topics;
    }

    private static boolean matches(JsonObject condition, JsonObject audience) {
        for (Map.Entry<String, JsonElement> entry : condition.entrySet()) {
            JsonElement value = audience.get(entry.getKey());
            if (value == null || !value.getAsString().equals(entry.getValue().getAsString())) {
                return false;
            }
        }
        return true;
    }

    private static String read(HttpExchange exchange) throws IOException {
        StringBuilder text = new StringBuilder();
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
        }
        return text.toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
