/*
 * Stand-in for the SDK's WebSocket chat server (the one OkHttpChatServer connects to), for tests
 * and examples. A client connects to ws://127.0.0.1:<port>/chat?channel_id=<c>[&room_id=<r>] and
 * from then on receives, as text frames, the messages SdkStubServer delivers to that channel (and
 * room). Loopback only, on a port the run chooses.
 */
package sdkstub;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WsChatStubServer extends WebSocketServer {

    private final SdkStubServer api;
    private final Map<WebSocket, SdkStubServer.Member> members = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    WsChatStubServer(SdkStubServer api) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.api = api;
        setReuseAddr(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("WebSocket chat server did not start");
        }
    }

    @Override
    public void onOpen(final WebSocket conn, ClientHandshake handshake) {
        String resource = handshake.getResourceDescriptor();
        int q = resource.indexOf('?');
        try {
            Map<String, String> params = SdkStubServer.parse(q < 0 ? "" : resource.substring(q + 1));
            if (SdkStubServer.isEmpty(params.get("channel_id"))) {
                conn.close(4000, "channel_id missing");
                return;
            }
            SdkStubServer.Member member = new SdkStubServer.Member() {
                @Override
                public void send(String text) {
                    if (conn.isOpen()) {
                        conn.send(text);
                    }
                }
            };
            members.put(conn, member);
            api.join(member, params.get("channel_id"), params.get("room_id"));
        } catch (Exception e) {
            conn.close(4000, String.valueOf(e));
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        SdkStubServer.Member member = members.remove(conn);
        if (member != null) {
            api.remove(member);
        }
    }

    /** Clients only listen on this server; what they send is not relayed. */
    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
