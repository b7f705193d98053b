package storage;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the storage service the net.zallario requests talk to: an HTTP server on 127.0.0.1
 * (JDK httpserver) holding objects and resumable-upload sessions. It answers an object's metadata
 * (GET /v0/b/BUCKET/o/NAME) and the "query" and "cancel" commands posted to a session
 * (/upload/ID), and records each request it gets.
 */
public final class StorageServer {
    /** One request as the server saw it; headers are looked up case-insensitively. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Headers headers;

        Call(String method, String path, Headers headers) {
            this.method = method;
            this.path = path;
            this.headers = headers;
        }
    }

    public final List<Call> calls = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger sessionCount = new AtomicInteger();
    private final HttpServer server;

    public StorageServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** http://127.0.0.1:PORT */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void put(String bucket, String name, byte[] data) {
        objects.put(bucket + "/" + name, data);
    }

    /** Opens an upload session that has received the given byte count; returns its URI. */
    public String openSession(long received) {
        String id = "s" + sessionCount.incrementAndGet();
        sessions.put(id, received);
        return address() + "/upload/" + id;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        calls.add(new Call(method, path, exchange.getRequestHeaders()));
        exchange.getRequestBody().readAllBytes();
        Headers out = exchange.getResponseHeaders();
        String body = "";
        int code = 404;
        String[] object = path.split("/o/", 2);
        if (method.equals("GET") && object.length == 2 && object[0].startsWith("/v0/b/")) {
            String bucket = object[0].substring(6);
            String name = URLDecoder.decode(object[1], StandardCharsets.UTF_8);
            byte[] data = objects.get(bucket + "/" + name);
            if (data != null) {
                code = 200;
                out.set("Content-Type", "application/json");
                // Only bucket, name and size come back, while Firebase Storage metadata also has
                // fields such as contentType, generation and timeCreated.
                body = "{\"bucket\":\"" + bucket + "\",\"name\":\"" + name
                        + "\",\"size\":\"" + data.length + "\"}";
            }
        } else if (method.equals("POST") && path.startsWith("/upload/") && sessions.containsKey(path.substring(8))) {
            String id = path.substring(8);
            String command = exchange.getRequestHeaders().getFirst("X-Goog-Upload-Command");
            code = 200;
            if ("query".equals(command)) {
                // The status is always active, even for a session whose upload the real service
                // would report as final.
                out.set("X-Goog-Upload-Status", "active");
                out.set("X-Goog-Upload-Size-Received", String.valueOf(sessions.get(id)));
            } else if ("cancel".equals(command)) {
                sessions.remove(id);
            } else {
                // Any other command, upload and finalize included, gets 400 here, though the
                // resumable upload protocol accepts them.
                code = 400;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
