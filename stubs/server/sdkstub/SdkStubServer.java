/*
 * Stand-in for the SDK's HTTP API server, for tests and examples. It answers "v1/init/start" with
 * a new token (the body is the token text) for the SDK's own access token, and "v2/message/send",
 * which checks that token and delivers the message to the chat clients of its channel (and room
 * when given) on the two chat stand-ins it starts with it: WsChatStubServer (WebSocket) and
 * SocketIoChatStubServer (socket.io). It listens on loopback on ports the run chooses. Other paths
 * can be added with on(path, action).
 *
 * A delivered message is the JSON text
 *   {"service_type":<type>,"data":<body>,"channel_id":..,"room_id":..(only when given),"context":..,"sender":..}
 * where type and body are the send's "type" and "body" fields (so type "service_room" with body
 * {"type":"live_start"} is what the players read).
 */
package sdkstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SdkStubServer {

    /** The access token every SDK client sends to "v1/init/start". */
    public static final String SDK_ACCESS_TOKEN = "pelvador";

    /** One path: answers the request's query and form fields with a body, or throws Refused. */
    public interface Action {
        String handle(Map<String, String> params) throws Exception;
    }

    /** An answer other than 200: the status and a JSON body {"code":status,"msg":msg}. */
    public static class Refused extends Exception {
        final int status;

        public Refused(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** A chat client on either chat server: the places it is in and how to send it a text. */
    public interface Member {
        void send(String text);
    }

    /** Issued tokens and the third-party user each was issued to. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The last fields each path received. */
    public final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    /** Each connected member and its places: "channel" or "channel/room". */
    private final Map<Member, Set<String>> members = new ConcurrentHashMap<>();
    private final Map<String, Action> actions = new HashMap<>();
    private HttpServer http;
    private WsChatStubServer ws;
    private SocketIoChatStubServer socketIo;

    public SdkStubServer() {
        on("v1/init/start", new Action() {
            @Override
            public String handle(Map<String, String> p) throws Exception {
                if (!SDK_ACCESS_TOKEN.equals(p.get("access_token")) || isEmpty(p.get("app_id"))) {
                    throw new Refused(403, "unknown app or access token");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, value(p.get("third_party_user_id")));
                return token;
            }
        });
        on("v2/message/send", new Action() {
            @Override
            public String handle(Map<String, String> p) throws Exception {
                String sender = tokens.get(value(p.get("access_token")));
                if (sender == null) {
                    throw new Refused(401, "invalid token");
                }
                if (isEmpty(p.get("channel_id"))) {
                    throw new Refused(400, "channel_id missing");
                }
                int delivered = deliver(p.get("channel_id"), p.get("room_id"),
                        message(p.get("type"), p.get("body"), p.get("channel_id"), p.get("room_id"), p.get("context"), sender));
                return new JSONObject().put("code", 200).put("msg", "success")
                        .put("data", new JSONObject().put("delivered", delivered)).toString();
            }
        });
    }

    public void on(String path, Action action) {
        actions.put(path, action);
    }

    /** Starts the API and both chat servers on loopback; returns the API base URL (ends in "/"). */
    public String start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
        ws = new WsChatStubServer(this);
        ws.startAndWait();
        socketIo = new SocketIoChatStubServer(this);
        socketIo.start();
        return baseUrl();
    }

    public void stop() throws Exception {
        if (socketIo != null) {
            socketIo.stop();
        }
        if (ws != null) {
            ws.stop(1000);
        }
        if (http != null) {
            http.stop(0);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The WebSocket chat URL for a channel and, when not empty, a room. */
    public String wsUrl(String channelId, String roomId) {
        return "ws://127.0.0.1:" + ws.getPort() + "/chat?channel_id=" + channelId
                + (isEmpty(roomId) ? "" : "&room_id=" + roomId);
    }

    public String socketIoUrl() {
        return "http://127.0.0.1:" + socketIo.port;
    }

    /** Builds the delivered message text (see the top of this file). */
    public static String message(String type, String body, String channelId, String roomId, String context, String sender)
            throws Exception {
        JSONObject msg = new JSONObject().put("service_type", value(type)).put("data", value(body))
                .put("channel_id", channelId);
        if (!isEmpty(roomId)) {
            msg.put("room_id", roomId);
        }
        return msg.put("context", value(context)).put("sender", value(sender)).toString();
    }

    void join(Member member, String channelId, String roomId) {
        Set<String> places = members.get(member);
        if (places == null) {
            places = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
            members.put(member, places);
        }
        places.add(channelId);
        if (!isEmpty(roomId)) {
            places.add(channelId + "/" + roomId);
        }
    }

    /** Leaves the room, or with no room the channel and all its rooms. */
    void leave(Member member, String channelId, String roomId) {
        Set<String> places = members.get(member);
        if (places == null) {
            return;
        }
        if (!isEmpty(roomId)) {
            places.remove(channelId + "/" + roomId);
            return;
        }
        for (String place : places) {
            if (place.equals(channelId) || place.startsWith(channelId + "/")) {
                places.remove(place);
            }
        }
    }

    void remove(Member member) {
        members.remove(member);
    }

    /** How many chat clients are connected. */
    public int memberCount() {
        return members.size();
    }

    int count(String channelId, String roomId) {
        String place = isEmpty(roomId) ? channelId : channelId + "/" + roomId;
        int n = 0;
        for (Set<String> places : members.values()) {
            n += places.contains(place) ? 1 : 0;
        }
        return n;
    }

    /** Sends text to every member of the channel, or of the room when one is given. */
    int deliver(String channelId, String roomId, String text) {
        String place = isEmpty(roomId) ? channelId : channelId + "/" + roomId;
        int n = 0;
        for (Map.Entry<Member, Set<String>> e : members.entrySet()) {
            if (e.getValue().contains(place)) {
                e.getKey().send(text);
                n++;
            }
        }
        return n;
    }

    private void serve(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        lastParams.put(path, params);
        int status = 200;
        String body;
        Action action = actions.get(path);
        try {
            if (action == null) {
                throw new Refused(404, "no such path: " + path);
            }
            body = action.handle(params);
        } catch (Refused r) {
            status = r.status;
            body = "{\"code\":" + r.status + ",\"msg\":" + JSONObject.quote(r.getMessage()) + "}";
        } catch (Exception e) {
            status = 500;
            body = "{\"code\":500,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parse(String query) throws java.io.UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (isEmpty(query)) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String value(String s) {
        return s == null ? "" : s;
    }
}
