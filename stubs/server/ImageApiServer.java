package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Stand-in for the image and chat API, which can't be had here: a small HTTP server on 127.0.0.1
 * (ephemeral port; url() is the base URL the app's ApiService takes) whose endpoints compute their
 * answer from the JSON request, the same body giving the same bytes:
 * - POST text2img/free, text2img/pro: a 64x64 PNG in a colour hashed from input_text and, for pro,
 *   the settings sent with it (seed, steps, guidance, isneg, scheduler);
 * - POST img2img/free, img2img/pro: the PNG fetched from image_url blended toward input_text's
 *   colour by 0.5 (free) or by strength (pro);
 * - POST inpaint/free, inpaint/pro: the image at image_url with the white pixels of the mask at
 *   mask_url painted in input_text's colour;
 * - POST upscale: the image at image_url scaled by upscale;
 * - POST v1/chat/completions: "Stable diffusion prompt: " and the last user message as the reply;
 *   401 without an Authorization header;
 * - GET files/[path]: the file at that path under the files folder, which is the constructor's
 *   argument or else the system property standin.storage.dir, the folder the Firebase Storage
 *   stand-in uploads into (its download URLs should start with url() + "files/").
 * A missing input_text or an unreadable image URL gives 400. Test switches: failWith (a status all
 * but files/ answer with; 0 = off) and delayMillis (a wait before each answer).
 */
public final class ImageApiServer {

    /** One request as the server received it. */
    public static final class Request {
        public final String path, authorization;
        public final JsonObject body;

        Request(String path, String authorization, JsonObject body) {
            this.path = path;
            this.authorization = authorization;
            this.body = body;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public volatile int failWith;
    public volatile long delayMillis;
    public final File filesDir;
    private final HttpServer server;

    public ImageApiServer() throws IOException {
        this(new File(System.getProperty("standin.storage.dir",
                Files.createTempDirectory("files").toString())));
    }

    public ImageApiServer(File filesDir) throws IOException {
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Several threads, since an image request fetches its image_url from this same server.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The RGB colour a text paints with. */
    public static int colour(String text) {
        return text.hashCode() & 0xFFFFFF;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("files/")) {
                File file = new File(filesDir, path.substring(6));
                if (file.isFile()) send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                else send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            JsonObject body = JsonParser.parseString(
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            requests.add(new Request(path, auth, body));
            if (delayMillis > 0) Thread.sleep(delayMillis);
            if (failWith != 0) {
                send(ex, failWith, "text/plain", "failed".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("v1/chat/completions")) {
                chat(ex, auth, body);
            } else {
                send(ex, 200, "image/png", png(path, body));
            }
        } catch (IOException | RuntimeException | InterruptedException e) {
            send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] png(String path, JsonObject body) throws IOException {
        String text = body.get("input_text").getAsString();
        int c = colour(text);
        BufferedImage out;
        switch (path) {
            case "text2img/free", "text2img/pro" -> {
                JsonObject settings = body.deepCopy();
                settings.remove("uuid");
                settings.remove("input_text");
                out = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                int fill = colour(settings.size() == 0 ? text : text + settings);
                for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) out.setRGB(x, y, fill);
            }
            case "img2img/free", "img2img/pro" -> {
                out = fetch(body, "image_url");
                float s = path.endsWith("pro") ? body.get("strength").getAsFloat() : 0.5f;
                for (int y = 0; y < out.getHeight(); y++)
                    for (int x = 0; x < out.getWidth(); x++) out.setRGB(x, y, blend(out.getRGB(x, y), c, s));
            }
            case "inpaint/free", "inpaint/pro" -> {
                out = fetch(body, "image_url");
                BufferedImage mask = fetch(body, "mask_url");
                for (int y = 0; y < Math.min(out.getHeight(), mask.getHeight()); y++)
                    for (int x = 0; x < Math.min(out.getWidth(), mask.getWidth()); x++)
                        if ((mask.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF) out.setRGB(x, y, c);
            }
            case "upscale" -> {
                BufferedImage in = fetch(body, "image_url");
                int k = body.get("upscale").getAsInt();
                out = new BufferedImage(in.getWidth() * k, in.getHeight() * k, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < out.getHeight(); y++)
                    for (int x = 0; x < out.getWidth(); x++) out.setRGB(x, y, in.getRGB(x / k, y / k));
            }
            default -> throw new IOException("no endpoint " + path);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }

    private static BufferedImage fetch(JsonObject body, String key) throws IOException {
        BufferedImage read = ImageIO.read(new URL(body.get(key).getAsString()));
        if (read == null) throw new IOException("not an image: " + key);
        BufferedImage rgb = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < read.getHeight(); y++)
            for (int x = 0; x < read.getWidth(); x++) rgb.setRGB(x, y, read.getRGB(x, y));
        return rgb;
    }

    private static int blend(int from, int to, float s) {
        int out = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            int a = from >> shift & 0xFF, b = to >> shift & 0xFF;
            out |= Math.round(a + (b - a) * s) << shift;
        }
        return out;
    }

    private static void chat(HttpExchange ex, String auth, JsonObject body) throws IOException {
        if (auth == null || auth.isEmpty()) {
            // The body is an empty object here, while a real chat completions service answers 401
            // with an error object.
            send(ex, 401, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String last = "";
        for (JsonElement m : body.getAsJsonArray("messages")) {
            JsonObject o = m.getAsJsonObject();
            if ("user".equals(o.get("role").getAsString())) last = o.get("content").getAsString();
        }
        // The reply holds only choices with one message, without the id, model, usage, index and
        // finish_reason that a real chat completions answer carries.
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", "Stable diffusion prompt: " + last);
        JsonObject choice = new JsonObject();
        choice.add("message", message);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject reply = new JsonObject();
        reply.add("choices", choices);
        send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
