package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Set-up of this machine as the app's outside world, for the tests and the start command: an HTTP
 * proxy on 127.0.0.1 (the JVM's http.proxyHost/http.proxyPort settings point every plain
 * HTTP request at it) that hands each request to the local stand-in registered for the request's
 * host, so no request leaves this machine and no address is written into the app's code.
 * (AndroidPlatform does the rest of the host's set-up.)
 */
public final class LocalHost {

    private static final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();
    private static HttpServer server;

    private LocalHost() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", LocalHost::dispatch);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Serves every request for {@code host} with {@code handler}. */
    public static void serve(String host, HttpHandler handler) {
        hosts.put(host, handler);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        HttpHandler handler = host == null ? null : hosts.get(host.replaceFirst(":\\d+$", ""));
        if (handler == null) {
            byte[] body = ("no stand-in for " + host).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            return;
        }
        handler.handle(exchange);
    }
}
