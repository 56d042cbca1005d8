/*
 * Robolectric tests of PelvadorApiClient, OkHttpChatServer and SocketIoChatServer against
 * SdkStubServer. setUp starts the stub and fills the FrameworkManager singleton with the base URL,
 * app id, package check, user id, atom and message context that the client reads. The tests issue
 * a real init token, send messages through the client, and check the form fields the stub
 * recorded, the answers passed to callbacks, and the exact order of state changes and messages at
 * the chat listeners. Each await polls for up to about 5 s without running the main looper.
 */
package com.pelvador.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.pelvador.framework.FrameworkManager;
import com.pelvador.framework.PelvadorApiClient;
import com.pelvador.framework.connect.ConnectCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okio.Buffer;
import sdkstub.SdkStubServer;

import static com.pelvador.message.ConnectServer.State.STATE_CONNECTED;
import static com.pelvador.message.ConnectServer.State.STATE_CONNECTIONG;
import static com.pelvador.message.ConnectServer.State.STATE_DISCONNECT;
import static org.robolectric.Shadows.shadowOf;

/** PelvadorApiClient, OkHttpChatServer and SocketIoChatServer against the SDK stub servers. */
@RunWith(RobolectricTestRunner.class)
public class SdkMessagingTest {

    private SdkStubServer stub;
    /**
     * Listener output in arrival order: state names, messages, or "room"/"custom" prefixed text.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * One entry per answer from answer(): "code body", or "failed " followed by the exception.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        stub = new SdkStubServer();
        FrameworkManager fm = FrameworkManager.getInstance();
        fm.baseUrl = stub.start();
        fm.appId = "app-1";
        fm.packageCheck = "pkg";
        fm.thirdPartyUserId = "user-1";
        fm.atom = "atom";
        // "ctx" and "user-1" come back in the send form and in the messages the stub echoes.
        fm.setMessageContext("ctx");
    }

    @After
    public void tearDown() throws Exception {
        stub.stop();
    }

    @Test
    public void apiClientGetsTokenAndSendsMessagesWithAndWithoutRoom() throws Exception {
        String token = PelvadorApiClient.requestInitToken();
        // The stub records each token it issues, so the returned token can be looked up.
        assertTrue(stub.tokens.containsKey(token));

        PelvadorApiClient.sendMessage("hi", token, "service_room", "ch", "", answer());
        await(() -> answers.size() == 1);
        Map<String, String> form = stub.lastParams.get("v2/message/send");
        // An empty room id leaves room_id out of the form, and no_audit defaults to "0".
        assertFalse(form.containsKey("room_id"));
        assertEquals("0", form.get("no_audit"));
        assertEquals("service_room", form.get("type"));
        assertEquals("ctx", form.get("context"));
        assertEquals("200", answers.get(0).substring(0, 3));

        // This overload takes no_audit as its sixth argument, here "1".
        PelvadorApiClient.sendMessage("hi", token, "service_room", "ch", "r1", "1", answer());
        await(() -> answers.size() == 2);
        form = stub.lastParams.get("v2/message/send");
        assertEquals("r1", form.get("room_id"));
        assertEquals("1", form.get("no_audit"));

        PelvadorApiClient.sendMessage("hi", "not-issued", "service_room", "ch", "", answer());
        await(() -> answers.size() == 3);
        // A token the stub never issued is answered with 401.
        assertEquals("401", answers.get(2).substring(0, 3));

        // no callback: the log callback writes the answer under VHAPI
        PelvadorApiClient.sendMessage("hi", token, "service_room", "ch", "", null);
        await(() -> !ShadowLog.getLogsForTag("VHAPI").isEmpty());
        // The stub's answer body contains "code":200 even though no callback was given.
        assertTrue(ShadowLog.getLogsForTag("VHAPI").get(0).msg.contains("\"code\":200"));

        // a refused init gives null, not the error body
        FrameworkManager.getInstance().appId = "";
        assertNull(PelvadorApiClient.requestInitToken());
    }

    @Test
    public void uploadProgressCountsDownToZeroThenDone() throws Exception {
        File file = File.createTempFile("upload", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[5000]);
        }
        final List<String> progress = new ArrayList<>();
        PelvadorApiClient.FileUploadBody body = new PelvadorApiClient.FileUploadBody("application/octet-stream", file,
                (total, remain, done) -> progress.add(total + "/" + remain + "/" + done));
        Buffer sink = new Buffer();
        body.writeTo(sink);
        // The idle lets progress callbacks posted to the main looper run before progress is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, sink.size());
        // 5000 bytes in 2048-byte steps: 5000−2048=2952, 2952−2048=904, then the last 904 bytes
        // reach 0, and done is true only there.
        assertEquals(Arrays.asList("5000/2952/false", "5000/904/false", "5000/0/true"), progress);
        // the file is closed after it is sent
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().equals(file.getCanonicalPath()));
        }
        file.delete();
    }

    @Test
    public void webSocketMessagesAndStatesReachConnectCallbackThroughFrameworkManager() throws Exception {
        String token = PelvadorApiClient.requestInitToken();
        OkHttpChatServer ws = new OkHttpChatServer();
        // The socket is set on FrameworkManager, which passes its messages and states on to
        // registered ConnectCallbacks.
        FrameworkManager.getInstance().setConnectServer(ws);
        ConnectCallback callback = new ConnectCallback() {
            @Override
            public void onMessage(String msg) {
                seen.add("room " + msg);
            }

            @Override
            public void onCustomMessage(String msg) {
                seen.add("custom " + msg);
            }

            @Override
            public void onConnectStateChanged(ConnectServer.State state, int errCode) {
                seen.add(state + " " + errCode);
            }
        };
        FrameworkManager.getInstance().registerCallback(callback);
        try {
            ws.connect("");
            // An empty URL opens nothing and reports no state change.
            assertEquals(STATE_DISCONNECT, ws.getState());
            assertTrue(seen.isEmpty());

            ws.connect(stub.wsUrl("ch", "r1"));
            await(() -> ws.getState() == STATE_CONNECTED);
            PelvadorApiClient.sendMessage("{\"type\":\"live_start\"}", token, "service_room", "ch", "r1", null);
            await(() -> seen.size() >= 3);
            // The socket joined room r1, so this message to r2 yields only an answer and no entry
            // in seen.
            PelvadorApiClient.sendMessage("elsewhere", token, "service_room", "ch", "r2", answer());
            // A service_custom message reaches onCustomMessage, not onMessage.
            PelvadorApiClient.sendMessage("sale", token, "service_custom", "ch", "", null);
            await(() -> seen.size() >= 4 && answers.size() == 1);
            ws.disconnect();
            await(() -> ws.getState() == STATE_DISCONNECT);
            await(() -> seen.size() >= 5);

            assertEquals("STATE_CONNECTIONG 0", seen.get(0));
            assertEquals("STATE_CONNECTED 0", seen.get(1));
            assertEquals("room " + SdkStubServer.message("service_room", "{\"type\":\"live_start\"}", "ch", "r1", "ctx", "user-1"),
                    seen.get(2));
            assertEquals("custom " + SdkStubServer.message("service_custom", "sale", "ch", "", "ctx", "user-1"), seen.get(3));
            assertEquals(Arrays.asList("STATE_DISCONNECT 0"), seen.subList(4, seen.size()));

            // a second connect replaces the socket, and the old socket's end leaves the new one's state
            seen.clear();
            ws.connect(stub.wsUrl("ch", "r1"));
            await(() -> ws.getState() == STATE_CONNECTED);
            ws.connect(stub.wsUrl("ch", "r1"));
            await(() -> seen.size() >= 4);
            // The sleep lets any late callback from the replaced socket arrive; the list must
            // still hold exactly four entries.
            Thread.sleep(300);
            assertEquals(Arrays.asList("STATE_CONNECTIONG 0", "STATE_CONNECTED 0", "STATE_CONNECTIONG 0", "STATE_CONNECTED 0"), seen);
            ws.disconnect();
            await(() -> seen.size() >= 5);

            // the server closes a socket without a channel
            seen.clear();
            // An empty channel makes the stub close the socket right after it connects, so the
            // state ends as disconnected.
            ws.connect(stub.wsUrl("", ""));
            await(() -> seen.size() >= 3);
            assertEquals(Arrays.asList("STATE_CONNECTIONG 0", "STATE_CONNECTED 0", "STATE_DISCONNECT 0"), seen.subList(0, 3));
            assertEquals(STATE_DISCONNECT, ws.getState());
        } finally {
            // The FrameworkManager singleton outlives the test, so the callback is removed even
            // when an assertion fails.
            FrameworkManager.getInstance().unregisterCallback(callback);
        }
    }

    @Test
    public void socketIoNeedsTokenAndUrlJoinsLeavesAndIgnoresConnectWhileConnected() throws Exception {
        String token = PelvadorApiClient.requestInitToken();
        SocketIoChatServer sio = new SocketIoChatServer();
        sio.setListener(new ConnectServer.ChatListener() {
            @Override
            public void onStateChanged(ConnectServer.State state) {
                seen.add(state.name());
            }

            @Override
            public void onMessage(String msg) {
                seen.add(msg);
            }
        });
        sio.connect(stub.socketIoUrl());
        sio.setToken(token);
        sio.connect("");
        // A connect before any token is set, or with an empty URL, does nothing and reports no
        // state.
        assertTrue(seen.isEmpty());

        sio.setToken("not-issued");
        sio.connect(stub.socketIoUrl());
        await(() -> seen.size() >= 2);
        // An unissued token gets through connecting and then drops to disconnected.
        assertEquals(Arrays.asList("STATE_CONNECTIONG", "STATE_DISCONNECT"), seen);
        seen.clear();

        // a connect while still connecting closes the first socket
        sio.setToken(token);
        sio.connect(stub.socketIoUrl());
        sio.connect(stub.socketIoUrl());
        await(() -> sio.getState() == STATE_CONNECTED);
        // A connect while already connected adds no state, so three states are followed by the
        // join answer.
        sio.connect(stub.socketIoUrl());
        sio.joinRoom(new JSONObject().put("channel_id", "ch").put("room_id", "r1"));
        await(() -> seen.size() >= 4);
        assertEquals(Arrays.asList("STATE_CONNECTIONG", "STATE_CONNECTIONG", "STATE_CONNECTED"), seen.subList(0, 3));
        // The join answer reports one member in the room.
        assertEquals(1, new JSONObject(seen.get(3)).getInt("count"));

        PelvadorApiClient.sendMessage("one", token, "service_room", "ch", "r1", null);
        await(() -> seen.size() >= 5);
        sio.emitJson("msg", new JSONObject().put("channel_id", "ch").put("type", "service_custom").put("body", "two"));
        await(() -> seen.size() >= 6);
        sio.leaveRoom(new JSONObject().put("channel_id", "ch").put("room_id", "r1"));
        // After leaving r1 this room message is not delivered; the channel-wide "three" still is.
        sio.emitText("msg", "{\"channel_id\":\"ch\",\"room_id\":\"r1\",\"body\":\"lost\"}");
        sio.emitText("msg", "{\"channel_id\":\"ch\",\"body\":\"three\"}");
        await(() -> seen.size() >= 7);
        Thread.sleep(300);
        assertEquals(Arrays.asList("one", "two", "three"), Arrays.asList(body(4), body(5), body(6)));
        // The sleep before this check would let a late "lost" message show up as an eighth entry.
        assertEquals(7, seen.size());

        sio.disconnect();
        // disconnect sets the state at once, but the stub's member count drops later, hence the
        // wait.
        assertEquals(STATE_DISCONNECT, sio.getState());
        await(() -> stub.memberCount() == 0);
        PelvadorApiClient.sendMessage("after", token, "service_room", "ch", "", answer());
        await(() -> answers.size() == 1);
        // With no member left, the stub reports no delivery.
        assertTrue(answers.get(0), answers.get(0).contains("\"delivered\":0"));
    }

    private String body(int i) throws Exception {
        // The message's "data" field, which holds the body that was sent.
        return new JSONObject(seen.get(i)).getString("data");
    }

    private Callback answer() {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answers.add("failed " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                answers.add(response.code() + " " + response.body().string());
            }
        };
    }

    /**
     * Unlike the player tests' await, this one does not idle the main looper, so it suits only
     * work done on other threads.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }
}
