// Stand-in for the SDK's own servers (config, account, pay, reports, ...), which are a game's
// servers and not here: an HTTP server on this machine that answers each request from its input.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SdkServer {
    /** The port that src/main/assets/sdk_config.json's serverUrl names. */
    public static final int PORT = 18661;

    /** Answers one request with the JSON body to send. */
    public interface Handler {
        String handle(String path, Map<String, String> params) throws Exception;
    }

    private static final Map<String, Handler> HANDLERS = new LinkedHashMap<>();
    /** Each request received: its path and form parameters, oldest first. */
    public static final List<Map.Entry<String, Map<String, String>>> requests =
            Collections.synchronizedList(new ArrayList<>());
    private static HttpServer sServer;

    static {
        HANDLERS.put("/api/park/sdk/init", (path, params) ->
                ok(new JSONObject().put("app_id", params.get("app_id")).put("env_id", params.get("env_id"))));
        HANDLERS.put("/v2/api/sdk/pay/", new PayHandler());
        HANDLERS.put("/api/park/sdk/account/", new AccountHandler());
        HANDLERS.put("/api/park/sdk/funnel/", new AccountHandler());
        HANDLERS.put("/v2/api/sdk/pup_auth", new WebHandler());
        HANDLERS.put("/api/park/sdk/customer_service", new WebHandler());
        for (String path : DeviceHandler.PATHS) HANDLERS.put(path, new DeviceHandler());
        for (String path : DouYinHandler.PATHS) HANDLERS.put(path, new DouYinHandler());
        HANDLERS.put("/api/park/sdk/report/", new ReportHandler());
    }

    public static synchronized void start() throws Exception {
        if (sServer != null) {
            return;
        }
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        sServer.createContext("/", SdkServer::serve);
        sServer.start();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    /** The parameters of each request to this path, oldest first. */
    public static List<Map<String, String>> all(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (requests) {
            for (Map.Entry<String, Map<String, String>> request : requests) {
                if (request.getKey().equals(path)) {
                    found.add(request.getValue());
                }
            }
        }
        return found;
    }

    /** The parameters of the newest request to this path, or null. */
    public static Map<String, String> last(String path) {
        List<Map<String, String>> found = all(path);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** A v2 answer: {"result":{"code":0,"msg":""},"data":data}. */
    public static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("result", new JSONObject().put("code", 0)).put("data", data).toString();
    }

    /** A v2 error answer with its code and message. */
    public static String error(int code, String msg) throws Exception {
        return new JSONObject().put("result", new JSONObject().put("code", code).put("msg", msg)).toString();
    }

    private static void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            requests.add(new java.util.AbstractMap.SimpleEntry<>(path, params));
            Handler handler = null;
            String prefix = "";
            for (Map.Entry<String, Handler> entry : HANDLERS.entrySet()) {
                if (path.startsWith(entry.getKey()) && (handler == null || entry.getKey().length() > prefix.length())) {
                    handler = entry.getValue();
                    prefix = entry.getKey();
                }
            }
            byte[] body = (handler == null ? error(404, "no handler for " + path) : handler.handle(path, params))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(handler == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parse(String form) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
