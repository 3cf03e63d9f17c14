// Stand-in for the app's server (the bsxw API, its pages and files, and the OSS storage the uploads go to): not
// reachable from here, so this small server on the JDK's built-in HTTP server answers every address the app calls,
// at the app's setting `server_url` (http://127.0.0.1:18080), from stubs/server/data.json and what it is sent.
package server;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's server on this machine. {@link #start()} starts it once per JVM and returns the running instance,
 * {@link #stop()} stops it; {@link #main} runs it by itself.
 *
 * <p>It reads the app's settings (server_url, app_key, app_secret) from src/main/res/values/settings.xml and its
 * data (settings, tabs, channels, videos, ads, hot words, tags, versions) from stubs/server/data.json, both found
 * from the project root. What the app sends (SMS codes, users, client ids, searches, submitted videos, uploads,
 * ad reads, shares, orders) it keeps in memory; uploaded bytes go to a temporary folder.
 */
public class AppServer {

    /** A property holding the stop action of the running server, so a copy of this class loaded by another class loader (a test sandbox) can free the port. */
    private static final String RUNNING_KEY = "server.AppServer.running";

    private static AppServer running;

    final String baseUrl;
    final String appKey;
    final String appSecret;
    final File root;
    final Api api;
    final Storage storage;
    final Pages pages;
    private final HttpServer http;
    private final ExecutorService executor;

    /** Starts the server if it is not running in this class loader, and returns the running instance. */
    public static synchronized AppServer start() {
        if (running != null) return running;
        Object other = System.getProperties().get(RUNNING_KEY);
        if (other instanceof Runnable) ((Runnable) other).run();
        try {
            running = new AppServer(findRoot());
        } catch (IOException e) {
            throw new IllegalStateException("the app's server could not start: " + e, e);
        }
        final AppServer started = running;
        System.getProperties().put(RUNNING_KEY, new Runnable() {
            @Override
            public void run() {
                started.close();
            }
        });
        return running;
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
            System.getProperties().remove(RUNNING_KEY);
            running = null;
        }
    }

    public static void main(String[] args) {
        AppServer server = start();
        log("serving " + server.baseUrl + " (data " + new File(server.root, "stubs/server/data.json") + ", storage "
                + server.storage.folder + "); stop with Ctrl-C");
    }

    /** The last SMS code the server sent to a number (what its gateway delivered), or null. */
    public String lastSmsCode(String mobile) {
        return api.lastSmsCode(mobile);
    }

    /** The push client id the server keeps for a user (uid), or null. */
    public String clientId(String uid) {
        return api.clientId(uid);
    }

    /** The ad reads the app has reported (ad_id, art_id, play_time, uid, uuid), oldest first. */
    public List<JSONObject> adReads() {
        return api.adReads();
    }

    /** The reward orders the app has placed (order_no, vid, uid, amount, pay_type, os), oldest first. */
    public List<JSONObject> orders() {
        return api.orders();
    }

    /** The storage's calls for the joined uploads (bucket, object, size), oldest first. */
    public List<JSONObject> uploadCallbacks() {
        return api.uploadCallbacks();
    }

    /** The address of the server, e.g. http://127.0.0.1:18080. */
    public String url() {
        return baseUrl;
    }

    private AppServer(File root) throws IOException {
        this.root = root;
        String settings = new String(Files.readAllBytes(new File(root, "src/main/res/values/settings.xml").toPath()),
                StandardCharsets.UTF_8);
        baseUrl = setting(settings, "server_url").replaceAll("/+$", "");
        appKey = setting(settings, "app_key");
        appSecret = setting(settings, "app_secret");
        JSONObject data = JSONObject.parseObject(new String(Files.readAllBytes(
                new File(root, "stubs/server/data.json").toPath()), StandardCharsets.UTF_8), Feature.OrderedField);

        storage = new Storage(this, data);
        pages = new Pages(this, data);
        api = new Api(this, data);

        URI uri = URI.create(baseUrl);
        try {
            http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        } catch (BindException e) {
            throw new IOException(uri.getHost() + ":" + uri.getPort() + " is in use", e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        log("started at " + baseUrl);
    }

    private void close() {
        http.stop(0);
        executor.shutdownNow();
        log("stopped");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            if (request.path.startsWith("/oss/")) {
                storage.handle(exchange, request);
            } else if (request.path.equals("/callback/upload")) {
                api.uploadCallback(exchange, request);
            } else if (request.path.startsWith("/page/") || request.path.startsWith("/files/")) {
                pages.handle(exchange, request);
            } else {
                api.handle(exchange, request);
            }
        } catch (Exception e) {
            log("error on " + exchange.getRequestURI() + ": " + e);
            e.printStackTrace();
            sendJson(exchange, 500, envelope(500, "服务器错误", null));
        } finally {
            exchange.close();
        }
    }

    // ------------------------------------------------------------------ signing

    /**
     * The sign the app's OkHttpUtils puts on a request (JKYSignature.getSignature2): MD5 of app_key, then each
     * field name and value with both non-empty, names sorted, then app_secret; upper-case hex. The fields
     * "sign" and "fkey" (added after signing) and the given unsigned fields are left out.
     */
    String sign(Map<String, String> params, String... unsigned) {
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder source = new StringBuilder(appKey);
        for (String key : keys) {
            if (key.equals("sign") || key.equals("fkey") || Arrays.asList(unsigned).contains(key)) continue;
            String value = params.get(key);
            if (!key.isEmpty() && value != null && !value.isEmpty()) source.append(key).append(value);
        }
        source.append(appSecret);
        return md5Hex(source.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase();
    }

    // ------------------------------------------------------------------ replies

    /** The reply envelope the app's JsonBase reads. */
    static JSONObject envelope(int code, String msg, Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = JSONObject.toJSONString(json, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sends bytes, honouring a "Range: bytes=a-b" request header (206) and HEAD. */
    static void sendBytes(HttpExchange exchange, Request request, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0, to = bytes.length - 1, status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        if (m != null && m.matches() && bytes.length > 0) {
            if (!m.group(1).isEmpty()) {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            } else if (!m.group(2).isEmpty()) {
                from = Math.max(0, bytes.length - Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        int length = to - from + 1;
        if ("HEAD".equals(request.method)) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        if (length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes, from, length);
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    static String md5Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void log(String line) {
        System.out.println("[app-server] " + line);
    }

    private static String setting(String xml, String name) {
        Matcher m = Pattern.compile("<string\\s+name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(xml);
        if (!m.find()) throw new IllegalStateException("settings.xml has no string " + name);
        return m.group(1).trim();
    }

    /** The project root: the first folder, from the working directory up, holding stubs/server/data.json. */
    private static File findRoot() throws IOException {
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            if (new File(dir, "stubs/server/data.json").isFile()) return dir;
        }
        throw new IOException("stubs/server/data.json not found from " + System.getProperty("user.dir"));
    }
}
