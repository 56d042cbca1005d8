/*
 * Stand-in for the live-streaming service's servers, for tests and examples: the play-info API
 * (POST {base}v1/lss/play_info with room_id and access_token), the dispatch server
 * (GET /api/dispatch_play?webinar_id=..&rand=..) and the watermark image (/watermark.png). It
 * answers from the rooms in lss_rooms.json beside it, where ${stub} stands for its own address. It
 * listens on loopback on a port the run chooses.
 */
package sdkstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LssStubServer {

    private HttpServer http;
    private JSONObject rooms;
    /** Requests served, as "METHOD path?query", in order. */
    public final List<String> requests = new ArrayList<>();

    /** Starts listening on a free loopback port and returns the base URL (ending in "/"). */
    public String start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String self = "http://127.0.0.1:" + http.getAddress().getPort();
        rooms = new JSONObject(read(LssStubServer.class.getResourceAsStream("lss_rooms.json")).replace("${stub}", self))
                .getJSONObject("rooms");
        http.createContext("/", this::serve);
        http.start();
        return self + "/";
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** The dispatch URL the live player builds for a room, for a run that starts a player with it. */
    public String dispatchUrl(String roomId) {
        JSONObject data = rooms.optJSONObject(roomId).optJSONObject("data");
        return data.optString("dispatch_server") + "/api/dispatch_play?webinar_id=" + roomId
                + "&rand=" + data.optJSONObject("default_server").optString("rand") + "&uid=id&bu=1&app_type=" + data.optInt("app_type");
    }

    /** Every play URL of a room under urlKey and resolution, dispatch ones first, then the default ones. */
    public List<String> playUrls(String roomId, String urlKey, String resolution) {
        List<String> urls = new ArrayList<>();
        JSONObject room = rooms.optJSONObject(roomId);
        for (JSONObject from : new JSONObject[] {room.optJSONObject("dispatch"), room.optJSONObject("data").optJSONObject("default_server")}) {
            JSONArray list = from.optJSONObject(urlKey) == null ? null : from.optJSONObject(urlKey).optJSONArray(resolution);
            for (int i = 0; list != null && i < list.length(); i++) {
                urls.add(list.optString(i));
            }
        }
        return urls;
    }

    private synchronized void serve(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        try {
            if (path.equals("/watermark.png")) {
                send(exchange, "image/png", readBytes(LssStubServer.class.getResourceAsStream("watermark.png")));
                return;
            }
            JSONObject answer;
            if (path.equals("/v1/lss/play_info")) {
                answer = playInfo(SdkStubServer.parse(read(exchange.getRequestBody())));
            } else if (path.equals("/api/dispatch_play")) {
                answer = dispatch(SdkStubServer.parse(query));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            try {
                send(exchange, "application/json; charset=utf-8", answer(500, e.toString()).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    /** The room's own answer (its code, msg and data), once the request names a room and a token. */
    private JSONObject playInfo(Map<String, String> form) throws Exception {
        JSONObject room = rooms.optJSONObject(String.valueOf(form.get("room_id")));
        if (isEmpty(form.get("access_token"))) {
            return answer(401, "access_token required");
        }
        if (room == null) {
            return answer(404, "room not found");
        }
        JSONObject answer = answer(room.optInt("code"), room.optString("msg"));
        if (room.has("data")) {
            answer.put("data", room.getJSONObject("data"));
        }
        return answer;
    }

    /** {"code":200,"data":{urlKey:{resolution:[url,...]}}} for a room and its rand. */
    private JSONObject dispatch(Map<String, String> query) throws Exception {
        JSONObject room = rooms.optJSONObject(String.valueOf(query.get("webinar_id")));
        if (room == null || !room.has("dispatch")) {
            return answer(404, "room not found");
        }
        if (!room.getJSONObject("data").getJSONObject("default_server").optString("rand").equals(query.get("rand"))) {
            return answer(403, "rand does not match");
        }
        return answer(200, "success").put("data", room.getJSONObject("dispatch"));
    }

    private static JSONObject answer(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(InputStream in) throws Exception {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws Exception {
        try {
            return SdkStubServer.read(in);
        } finally {
            in.close();
        }
    }
}
