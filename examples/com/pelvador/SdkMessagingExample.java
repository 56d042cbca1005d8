/*
 * Exercises the messaging path of the SDK against SdkStubServer. An init token is fetched over
 * HTTP. A WebSocket chat client is registered with FrameworkManager so its traffic reaches a
 * ConnectCallback, and a socket.io client connects with that token. Every received line or state
 * change is appended to a per-client list, and await() polls the sizes of those lists so each step
 * has landed before the next send. FrameworkManager's fields are filled before requestInitToken;
 * the callback is unregistered and the stub stopped only after both clients disconnect.
 */
package com.pelvador;

import com.pelvador.framework.FrameworkManager;
import com.pelvador.framework.PelvadorApiClient;
import com.pelvador.framework.connect.ConnectCallback;
import com.pelvador.message.ConnectServer;
import com.pelvador.message.OkHttpChatServer;
import com.pelvador.message.SocketIoChatServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import sdkstub.SdkStubServer;

/**
 * Starts the SDK's stub servers, points FrameworkManager at them, asks for an init token, connects
 * the WebSocket chat (through FrameworkManager to a ConnectCallback) and the socket.io chat (with
 * the token), joins a room, sends messages with and without a room through
 * PelvadorApiClient.sendMessage and prints what each client received and each state change.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkMessagingExample {

    /**
     * Lines logged by the WebSocket callback. A CopyOnWriteArrayList is used because callbacks
     * append from client threads while the test thread reads size().
     */
    private final List<String> wsSeen = new CopyOnWriteArrayList<>();
    /**
     * Same for the socket.io listener. Its state-change lines count toward the awaited sizes along
     * with messages.
     */
    private final List<String> sioSeen = new CopyOnWriteArrayList<>();

    @Test
    public void messaging() throws Exception {
        SdkStubServer stub = new SdkStubServer();
        String base = stub.start();
        FrameworkManager fm = FrameworkManager.getInstance();
        fm.appId = "demo-app";
        fm.packageCheck = "com.ecmoban.android.shopkeeper.coopyph";
        fm.thirdPartyUserId = "user-1";
        fm.atom = "atom-1";
        // baseUrl points FrameworkManager at the stub. It is set after the identity fields and
        // before the token request.
        fm.baseUrl = base;
        fm.setMessageContext("{\"nick_name\":\"店主\"}");
        System.out.println("stub API at " + base);

        // A blocking call on the test thread. The token it returns is used both for socket.io and
        // for every valid sendMessage below.
        String token = PelvadorApiClient.requestInitToken();
        System.out.println("v1/init/start -> token " + token);

        OkHttpChatServer ws = new OkHttpChatServer();
        // The WebSocket client is given to FrameworkManager before the callback is registered and
        // before connect().
        fm.setConnectServer(ws);
        ConnectCallback callback = new ConnectCallback() {
            @Override
            public void onMessage(String msg) {
                log(wsSeen, "WebSocket (ConnectCallback.onMessage) received " + msg);
            }

            @Override
            public void onCustomMessage(String msg) {
                log(wsSeen, "WebSocket (ConnectCallback.onCustomMessage) received " + msg);
            }

            @Override
            public void onConnectStateChanged(ConnectServer.State state, int errCode) {
                log(wsSeen, "WebSocket state " + state + " (" + errCode + ")");
            }
        };
        fm.registerCallback(callback);
        // channel-1 and room-7 match the joinRoom arguments and the channel that send() always
        // uses.
        ws.connect(stub.wsUrl("channel-1", "room-7"));

        SocketIoChatServer sio = new SocketIoChatServer();
        sio.setToken(token);
        sio.setListener(new ConnectServer.ChatListener() {
            @Override
            public void onStateChanged(ConnectServer.State state) {
                log(sioSeen, "socket.io state " + state);
            }

            @Override
            public void onMessage(String msg) {
                log(sioSeen, "socket.io received " + msg);
            }
        });
        sio.connect(stub.socketIoUrl());
        // Both clients must report STATE_CONNECTED. await gives up silently after about 5 seconds.
        await(() -> ws.getState() == ConnectServer.State.STATE_CONNECTED && sio.getState() == ConnectServer.State.STATE_CONNECTED);

        sio.joinRoom(new JSONObject().put("channel_id", "channel-1").put("room_id", "room-7"));
        // The sizes awaited here and below are running totals of logged lines, state changes
        // included, so each threshold is the previous one plus the lines one step adds.
        await(() -> sioSeen.size() >= 3);

        // A room message for room-7; the next wait needs one more line on each client than before.
        send("{\"type\":\"live_start\",\"room_id\":\"room-7\"}", token, "service_room", "room-7");
        await(() -> wsSeen.size() >= 3 && sioSeen.size() >= 4);
        // A custom message without a room. Again each client's threshold rises by one.
        send("店铺今天八折", token, "service_custom", "");
        await(() -> wsSeen.size() >= 4 && sioSeen.size() >= 5);
        // Sent with a token other than the one issued. Nothing awaits a delivery; the fixed 500 ms
        // sleep only gives the HTTP response time to print before disconnect.
        send("ignored", "bad-token", "service_custom", "");
        Thread.sleep(500);

        ws.disconnect();
        sio.disconnect();
        // Only the WebSocket state is awaited. The socket.io state is printed as it stands.
        await(() -> ws.getState() == ConnectServer.State.STATE_DISCONNECT);
        System.out.println("after disconnect: WebSocket " + ws.getState() + ", socket.io " + sio.getState());
        fm.unregisterCallback(callback);
        stub.stop();
    }

    /**
     * Posts through PelvadorApiClient.sendMessage, always on channel-1; an empty roomId sends
     * without a room. The callback prints the HTTP code and the body, which is read once.
     */
    private void send(String body, String token, String type, String roomId) {
        System.out.println("sendMessage(body=" + body + ", type=" + type + ", channel=channel-1, room=" + roomId + ")");
        PelvadorApiClient.sendMessage(body, token, type, "channel-1", roomId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("  send failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                System.out.println("  v2/message/send -> HTTP " + response.code() + " " + response.body().string());
            }
        });
    }

    /**
     * Appends before printing; the list size is what await checks.
     */
    private static void log(List<String> seen, String line) {
        seen.add(line);
        System.out.println(line);
    }

    /**
     * Polls up to 100 times with 50 ms sleeps and never idles the main looper. It returns when the
     * condition holds or time runs out, and never throws on timeout.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }
}
