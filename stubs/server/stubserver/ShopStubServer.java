/*
 * Stand-in for the shop's API server, for tests and examples: it answers the actions the app's
 * models post ({base}{action}, a form with uid, sid and the call's fields) from an in-memory store
 * loaded from the JSON files beside this class, and the calls change that store. Uploaded files
 * are kept under a URL of their own and a GET of it answers their bytes. It listens on loopback
 * on a port the run chooses.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopStubServer {

    /** One action: answers the form with a whole JSON answer (see {@link #ok} and {@link #fail}). */
    public interface Action {
        JSONObject handle(Map<String, String> form) throws Exception;
    }

    /** The store: every top-level key of every data file. "users" holds the valid sessions. */
    public final JSONObject store = new JSONObject();
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private HttpServer http;
    private String base;

    public ShopStubServer() throws Exception {
        for (String file : new String[] {"users.json", "account.json", "coupons.json"}) {
            InputStream in = ShopStubServer.class.getResourceAsStream(file);
            if (in == null) {
                continue;
            }
            JSONObject data = new JSONObject(read(in));
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                store.put(key, data.get(key));
            }
        }
        AccountActions.register(this);
        CouponActions.register(this);
    }

    public void on(String action, Action handler) {
        actions.put(action, handler);
    }

    /** Starts listening on a free loopback port and returns the base URL to point the app at. */
    public String start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return base;
    }

    /** Keeps the file the form uploaded under field and returns its URL. */
    public String upload(Map<String, String> form, String field) {
        String path = "uploads/" + form.get("uid") + "/" + form.get(field);
        uploads.put(path, form.get(field + "_data").getBytes(StandardCharsets.ISO_8859_1));
        return base + path;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    public static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("status", 1).put("error_desc", "").put("data", data);
    }

    public static JSONObject fail(String errorDesc) throws Exception {
        return new JSONObject().put("status", 0).put("error_desc", errorDesc);
    }

    /** The user whose uid and sid the form carries, or null. */
    public JSONObject user(Map<String, String> form) {
        JSONArray users = store.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user.optString("uid").equals(form.get("uid")) && user.optString("sid").equals(form.get("sid"))) {
                return user;
            }
        }
        return null;
    }

    private synchronized void serve(HttpExchange exchange) {
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] file = uploads.get(exchange.getRequestURI().getPath().substring(1));
            send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
            return;
        }
        JSONObject answer;
        try {
            Map<String, String> form = parseBody(exchange);
            String action = exchange.getRequestURI().getPath().substring(1);
            Action handler = actions.get(action);
            if (handler == null) {
                answer = fail("unknown action " + action);
            } else if (user(form) == null) {
                answer = fail("invalid session");
            } else {
                answer = handler.handle(form);
            }
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer = fail(e.toString());
            } catch (Exception ignored) {
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) {
        try {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * The form of a urlencoded or multipart body. A file part gives its file name under its field,
     * its length in bytes under field + "_size" and its bytes (as ISO-8859-1) under field + "_data".
     */
    private static Map<String, String> parseBody(HttpExchange exchange) throws Exception {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int boundary = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || boundary < 0) {
            return parseForm(read(exchange.getRequestBody()));
        }
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(bytes(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + type.substring(boundary + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            String value = part.substring(head + 4, part.length() - 2);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (file.find()) {
                form.put(name.group(1), file.group(1));
                form.put(name.group(1) + "_size", String.valueOf(value.length()));
                form.put(name.group(1) + "_data", value);
            } else {
                form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static String read(InputStream in) throws Exception {
        return new String(bytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
