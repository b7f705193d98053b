package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the analytics API, which can't be had here: a small HTTP server on 127.0.0.1 that
 * registers clients (POST /client; 409 for a key already registered), takes client patches
 * (PATCH /client), answers config fetches (GET /config/{key}) with the config a test sets, or 204
 * (no newer config) when none is set or currentkey already is its version, and stores stats events
 * (POST /v1/stats). A request without x-api-key gets 401. Start it and set
 * the system property analytics.baseUrl to url() before the SDK's network clients are first used.
 */
public final class AnalyticsApiServer {

    /** One request as the server received it; path includes the query. */
    public static final class Request {
        public final String method, path, apiKey, body;

        Request(String method, String path, String apiKey, String body) {
            this.method = method;
            this.path = path;
            this.apiKey = apiKey;
            this.body = body;
        }

        @Override public String toString() {
            return method + " " + path;
        }
    }

    public final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    public final Set<String> clients = ConcurrentHashMap.newKeySet();
    public final List<JsonElement> events = new CopyOnWriteArrayList<>();
    /** When not 0, every request is answered with this status, as by a failing server. */
    public volatile int failWith;
    /** The config answered to a fetch: JSON with its "version"; null for none. */
    public volatile JsonObject config;
    private final HttpServer server;

    public AnalyticsApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String apiKey = exchange.getRequestHeaders().getFirst("x-api-key");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(method, exchange.getRequestURI().toString(), apiKey, body));
        String answer = null;
        int status;
        if (failWith != 0) {
            status = failWith;
        } else if (apiKey == null) {
            status = 401;
        } else if (method.equals("POST") && path.equals("/client")) {
            String key = JsonParser.parseString(body).getAsJsonObject().get("clientKey").getAsString();
            status = clients.add(key) ? 201 : 409;
        } else if (method.equals("PATCH") && path.equals("/client")) {
            status = 200;
            answer = "{}";
        } else if (method.equals("GET") && path.startsWith("/config/")) {
            JsonObject current = config;
            String query = "&" + exchange.getRequestURI().getQuery() + "&";
            boolean upToDate = current == null || query.contains("&currentkey=" + current.get("version").getAsString() + "&");
            status = upToDate ? 204 : 200;
            answer = upToDate ? null : current.toString();
        } else if (method.equals("POST") && path.equals("/v1/stats")) {
            JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("events").forEach(events::add);
            status = 200;
        } else {
            status = 404;
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
