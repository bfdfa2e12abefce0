/*
 * Stand-in for the SDK's server, for tests, the example and manual runs. It is not the maker's
 * server: it is a small loopback HTTP server that answers every path the SDK posts to, from a
 * campaign data file (JSON) it loads and from what it was sent, in the shapes the SDK's response
 * beans parse ("code" "0" is success).
 *
 * Campaign file (all keys optional except appKey):
 *   {
 *     "appKey": "...",                 the key /push/sdk/login accepts
 *     "rule": {...},                   passed as the login answer's "rule" (dayDialogMaxCount,
 *                                      activityUpdateTime)
 *     "dialogs": [...],                /push/sdk/in_app data (TableDialogBean items)
 *     "triggers": [...],               /push/sdk/event/subscribe data (TableTriggerEventBean items)
 *     "banners": [...],                /push/sdk/banner data (TableBannerBean items)
 *     "defaultBanners": [...]          /push/sdk/defBanner data (TableDefaultBannerBean items)
 *   }
 * Items are passed through as they stand. "${server}" anywhere in the file is replaced by the
 * server's base URL (http://127.0.0.1:PORT) when it is loaded. GET /pictures/NAME serves the file
 * NAME from the folder "pictures" next to the campaign file.
 *
 * In-process: SdkServer.start(campaignFile, port) (port 0 = any free port), url(), received(path),
 * awaitReceived(path, count, timeoutMillis), issuedTokens(), stop().
 * By itself: java sdkserver.SdkServer CAMPAIGN_FILE [PORT]; runs until killed.
 */
package sdkserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkServer {

    public static final String LOGIN = "/push/sdk/login";
    public static final String IN_APP = "/push/sdk/in_app";
    public static final String IN_APP_CALLBACK = "/push/sdk/in_app/callback";
    public static final String EVENT_SUBSCRIBE = "/push/sdk/event/subscribe";
    public static final String EVENT_TRIGGER = "/push/sdk/event/trigger";
    public static final String BANNER = "/push/sdk/banner";
    public static final String DEFAULT_BANNER = "/push/sdk/defBanner";
    public static final String TOKEN = "/push/sdk/token";
    public static final String ALIAS = "/push/sdk/alias";
    public static final String WECHAT = "/push/wechat/user/profile";
    public static final String PAGEVIEW_UPLOAD = "/push/sdk/pageview/upload";
    public static final String PICTURES = "/pictures/";

    /** Paths whose answer is only code "0": what was sent is kept. */
    private static final List<String> UPLOAD_PATHS = Arrays.asList(
            IN_APP_CALLBACK, EVENT_TRIGGER, TOKEN, ALIAS, WECHAT, PAGEVIEW_UPLOAD);

    public static final String CODE_OK = "0";
    public static final String CODE_BAD_REQUEST = "40000";
    public static final String CODE_BAD_APP_KEY = "40001";
    public static final String CODE_BAD_TOKEN = "40002";

    private static final int LOG_BODY_MAX = 300;

    private final HttpServer server;
    private final ExecutorService executor;
    private final String url;
    private final File pictureDir;
    private final JSONObject data;
    private final Set<String> tokens = Collections.synchronizedSet(new LinkedHashSet<String>());
    private final Map<String, List<JSONObject>> received = new HashMap<>();

    private SdkServer(File campaignJson, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        String text = new String(Files.readAllBytes(campaignJson.toPath()), StandardCharsets.UTF_8);
        data = JSON.parseObject(text.replace("${server}", url), Feature.OrderedField);
        File dir = campaignJson.getAbsoluteFile().getParentFile();
        pictureDir = new File(dir, "pictures");
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Loads the campaign file and starts serving on 127.0.0.1.
     *
     * @param port 0 for any free port
     */
    public static SdkServer start(File campaignJson, int port) throws IOException {
        SdkServer s = new SdkServer(campaignJson, port);
        s.server.start();
        return s;
    }

    /** "http://127.0.0.1:PORT", the value for the SDK config's url. */
    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Every request body received on the path, in order, whatever the answer was (requests with a
     * wrong key or token included). A body that is not JSON is kept as {"_raw": text}; a GET of a
     * picture is kept as {"method": "GET"} under its path ("/pictures/NAME").
     */
    public List<JSONObject> received(String path) {
        synchronized (received) {
            List<JSONObject> list = received.get(path);
            return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
        }
    }

    /** Waits until at least count requests were received on the path; false on timeout. */
    public boolean awaitReceived(String path, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                List<JSONObject> list = received.get(path);
                if (list != null && list.size() >= count) {
                    return true;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                received.wait(left);
            }
        }
    }

    /** Tokens handed out by successful logins, oldest first. */
    public List<String> issuedTokens() {
        synchronized (tokens) {
            return new ArrayList<>(tokens);
        }
    }

    private void keep(String path, JSONObject body) {
        synchronized (received) {
            List<JSONObject> list = received.get(path);
            if (list == null) {
                list = new ArrayList<>();
                received.put(path, list);
            }
            list.add(body);
            received.notifyAll();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(PICTURES)) {
                servePicture(exchange, method, path);
            } else {
                serveApi(exchange, method, path);
            }
        } catch (Throwable t) {
            System.out.println("sdk-server error: " + t);
            try {
                send(exchange, 500, "text/plain", bytes("error"));
            } catch (Throwable ignore) {
                // the client is gone
            }
        } finally {
            exchange.close();
        }
    }

    private void servePicture(HttpExchange exchange, String method, String path) throws IOException {
        String name = path.substring(PICTURES.length());
        File file = new File(pictureDir, name);
        boolean ok = "GET".equals(method) && file.isFile();
        JSONObject kept = new JSONObject();
        kept.put("method", method);
        keep(path, kept);
        log(method, path, ok ? "200" : "404", "");
        if (!ok) {
            send(exchange, 404, "text/plain", bytes("not found"));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private void serveApi(HttpExchange exchange, String method, String path) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!isApiPath(path)) {
            log(method, path, "404", text);
            send(exchange, 404, "text/plain", bytes("not found"));
            return;
        }
        if (!"POST".equals(method)) {
            log(method, path, "405", text);
            send(exchange, 405, "text/plain", bytes("POST only"));
            return;
        }
        JSONObject body = null;
        try {
            body = JSON.parseObject(text);
        } catch (Throwable ignore) {
            // kept raw below
        }
        if (body == null) {
            JSONObject raw = new JSONObject();
            raw.put("_raw", text);
            keep(path, raw);
        } else {
            keep(path, body);
        }

        JSONObject answer = body == null ? reply(CODE_BAD_REQUEST, "body is not a JSON object") : answer(path, body);
        log(method, path, answer.getString("code"), text);
        send(exchange, 200, "application/json; charset=utf-8", bytes(answer.toJSONString()));
    }

    private static boolean isApiPath(String path) {
        return LOGIN.equals(path) || IN_APP.equals(path) || EVENT_SUBSCRIBE.equals(path) || BANNER.equals(path)
                || DEFAULT_BANNER.equals(path) || UPLOAD_PATHS.contains(path);
    }

    private JSONObject answer(String path, JSONObject body) {
        if (LOGIN.equals(path)) {
            return login(body);
        }
        String token = body.getString("token");
        if (token == null || !tokens.contains(token)) {
            return reply(CODE_BAD_TOKEN, "invalid token");
        }
        if (IN_APP.equals(path)) {
            return ok(list("dialogs"));
        } else if (EVENT_SUBSCRIBE.equals(path)) {
            return ok(list("triggers"));
        } else if (BANNER.equals(path)) {
            return ok(list("banners"));
        } else if (DEFAULT_BANNER.equals(path)) {
            return ok(list("defaultBanners"));
        }
        // uploads: already kept by serveApi
        return reply(CODE_OK, "success");
    }

    private JSONObject login(JSONObject body) {
        String appKey = body.getString("appKey");
        if (appKey == null || !appKey.equals(data.getString("appKey"))) {
            return reply(CODE_BAD_APP_KEY, "invalid appKey");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        JSONObject answer = reply(CODE_OK, "success");
        answer.put("token", token);
        JSONObject rule = data.getJSONObject("rule");
        answer.put("rule", rule == null ? new JSONObject() : rule);
        return answer;
    }

    private JSONArray list(String key) {
        JSONArray array = data.getJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    private static JSONObject ok(JSONArray list) {
        JSONObject answer = reply(CODE_OK, "success");
        answer.put("data", list);
        return answer;
    }

    private static JSONObject reply(String code, String message) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }

    private static void log(String method, String path, String result, String body) {
        String shortBody = body.replace('\n', ' ').replace('\r', ' ');
        if (shortBody.length() > LOG_BODY_MAX) {
            shortBody = shortBody.substring(0, LOG_BODY_MAX) + "...";
        }
        System.out.println("sdk-server " + method + " " + path + " -> " + result + (shortBody.isEmpty() ? "" : " " + shortBody));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** args: CAMPAIGN_FILE [PORT] (PORT 0 or left out = any free port). Runs until killed. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: SdkServer CAMPAIGN_FILE [PORT]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        final SdkServer s = start(new File(args[0]), port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("sdk-server listening on " + s.url() + " (campaign " + new File(args[0]).getAbsolutePath() + ")");
        new CountDownLatch(1).await();
    }
}
