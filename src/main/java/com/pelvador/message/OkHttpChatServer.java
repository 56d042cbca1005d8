/*
 * Keeps one OkHttp WebSocket at a time: connect closes any earlier socket, reports CONNECTIONG,
 * then opens a new socket. That socket's callbacks update the shared state field and pass text
 * messages to the ChatListener. The generation counter is bumped on each connect and captured by
 * that connect's callbacks, so close and failure reports from a replaced socket are dropped. Each
 * connect builds its own client without timeouts and shuts down that client's dispatcher executor
 * right after starting the socket.
 */
package com.pelvador.message;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * OkHttp实现的WebSocket服务器连接
 *
 */

public final class OkHttpChatServer implements ConnectServer {

    private static final String TAG = "ChatServer";

    /**
     * Replaced on every connect and null after disconnect.
     */
    private WebSocket webSocket;
    private ChatListener listener;
    /**
     * Written both by connect on the caller's thread and by OkHttp callbacks.
     */
    private State state = State.STATE_DISCONNECT;
    /** Counts the connects, so a socket that a later connect replaced no longer sets the state. */
    private int generation;

    /**
     * close sends a normal close frame with code 1000, and an IllegalStateException from it is
     * ignored; cancel then drops the connection at once. The state field is left as it is here.
     */
    @Override
    public void disconnect() {
        if (webSocket != null) {
            try {
                webSocket.close(1000, "closed by user");
            } catch (IllegalStateException ignored) {
            }

            webSocket.cancel();
            webSocket = null;
        }
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void connect(String url) {
        // An empty URL is ignored without touching the current socket or state.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Bumped before disconnect, so callbacks of the socket being closed already see a newer
        // number and cannot overwrite CONNECTIONG.
        final int current = ++generation;
        disconnect();
        state = State.STATE_CONNECTIONG;
        if (listener != null) {
            listener.onStateChanged(state);
        }
        // A timeout of 0 means no limit for connecting, reading and writing.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder().url(url).build();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            // OkHttp calls these on its own thread. Opening sets CONNECTED, a close from the
            // server or a failure sets DISCONNECT, and each is forwarded to the listener. A close or
            // failure of a socket that a later connect replaced is left out.
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                state = State.STATE_CONNECTED;
                if (listener != null) {
                    listener.onStateChanged(state);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                if (listener != null) {
                    listener.onMessage(text);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                if (current != generation) {
                    return;
                }
                state = State.STATE_DISCONNECT;
                if (listener != null) {
                    listener.onStateChanged(state);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                if (current != generation) {
                    return;
                }
                state = State.STATE_DISCONNECT;
                if (listener != null) {
                    listener.onStateChanged(state);
                }
            }
        });
        // Every connect has its own client, so shutting down this dispatcher's executor affects no
        // other socket.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public void setListener(ChatListener listener) {
        this.listener = listener;
    }
}
