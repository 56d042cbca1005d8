/*
 * Stand-in for the SDK's socket.io chat server (the one SocketIoChatServer connects to), for tests
 * and examples. A client connects with the query token=<a token SdkStubServer issued> (others are
 * refused) and then uses these events:
 *   join  {"channel_id":c[,"room_id":r]}  joins the channel (and room); answered with "joined"
 *         {"channel_id":c,"room_id":r,"count":<members there now>};
 *   leave {"channel_id":c[,"room_id":r]}  leaves the room, or without a room the channel;
 *   msg   {"channel_id":c[,"room_id":r],"type":t,"body":b} (object or its JSON text) delivers a
 *         message as v2/message/send does.
 * Delivered messages arrive as "msg" events whose one argument is the message text. Loopback only,
 * on a port the run chooses.
 */
package sdkstub;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;

import org.json.JSONObject;

import java.net.ServerSocket;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SocketIoChatStubServer {

    final int port;
    private final SdkStubServer api;
    private final SocketIOServer server;
    private final Map<UUID, SdkStubServer.Member> members = new ConcurrentHashMap<>();

    SocketIoChatStubServer(final SdkStubServer api) throws Exception {
        this.api = api;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setAuthorizationListener(data -> api.tokens.containsKey(SdkStubServer.value(data.getSingleUrlParam("token"))));
        server = new SocketIOServer(config);
        server.addEventListener("join", Object.class, new DataListener<Object>() {
            @Override
            public void onData(SocketIOClient client, Object data, AckRequest ack) throws Exception {
                JSONObject place = json(data);
                String channelId = place.optString("channel_id");
                String roomId = place.optString("room_id");
                if (SdkStubServer.isEmpty(channelId)) {
                    return;
                }
                api.join(member(client), channelId, roomId);
                client.sendEvent("joined", new JSONObject().put("channel_id", channelId).put("room_id", roomId)
                        .put("count", api.count(channelId, roomId)).toString());
            }
        });
        server.addEventListener("leave", Object.class, new DataListener<Object>() {
            @Override
            public void onData(SocketIOClient client, Object data, AckRequest ack) throws Exception {
                JSONObject place = json(data);
                api.leave(member(client), place.optString("channel_id"), place.optString("room_id"));
            }
        });
        server.addEventListener("msg", Object.class, new DataListener<Object>() {
            @Override
            public void onData(SocketIOClient client, Object data, AckRequest ack) throws Exception {
                JSONObject m = json(data);
                String channelId = m.optString("channel_id");
                if (SdkStubServer.isEmpty(channelId)) {
                    return;
                }
                HandshakeData hs = client.getHandshakeData();
                api.deliver(channelId, m.optString("room_id"), SdkStubServer.message(m.optString("type"), m.optString("body"),
                        channelId, m.optString("room_id"), m.optString("context"), api.tokens.get(hs.getSingleUrlParam("token"))));
            }
        });
        server.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                SdkStubServer.Member member = members.remove(client.getSessionId());
                if (member != null) {
                    api.remove(member);
                }
            }
        });
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop();
    }

    private SdkStubServer.Member member(final SocketIOClient client) {
        SdkStubServer.Member member = members.get(client.getSessionId());
        if (member == null) {
            member = new SdkStubServer.Member() {
                @Override
                public void send(String text) {
                    client.sendEvent("msg", text);
                }
            };
            members.put(client.getSessionId(), member);
        }
        return member;
    }

    private static JSONObject json(Object data) throws Exception {
        return data instanceof Map ? new JSONObject((Map<?, ?>) data) : new JSONObject(String.valueOf(data));
    }
}
