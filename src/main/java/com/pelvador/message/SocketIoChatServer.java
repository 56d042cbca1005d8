/*
 * Wraps a socket.io client; setToken must be called before connect, which sends the token as a
 * query parameter and builds a new socket that does not reconnect. The connect, connect_error,
 * connect_timeout and disconnect events drive the shared state field and notify the ChatListener.
 * msg and joined payloads are passed to it as strings. The room and emit methods do nothing while
 * no socket exists. disconnect tears down only a connected socket; connect itself closes any other
 * leftover socket.
 */
package com.pelvador.message;

import android.text.TextUtils;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONObject;

/**
 * socket.io实现的WebSocket服务器连接
 *
 */

public final class SocketIoChatServer implements ConnectServer {

    /**
     * Event names whose payloads are both forwarded to ChatListener.onMessage.
     */
    private static final String MSG_EVENT = "msg";
    private static final String JOINED_EVENT = "joined";

    /**
     * connect returns without action while this is null or empty.
     */
    private String token;
    private Socket socket;
    private State state = State.STATE_DISCONNECT;
    private ChatListener listener;

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void disconnect() {

        // A socket that is still connecting or has dropped is kept here; the next connect closes
        // it. The listeners are removed first, so disconnectListener does not fire for this close.
        // State is set directly and the ChatListener is not told.
        if (socket != null && socket.connected()) {
            socket.off("connect", connectListener);
            socket.off("connect_error", errorListener);
            socket.off("connect_timeout", errorListener);
            socket.off("disconnect", disconnectListener);
            socket.off(MSG_EVENT, msgListener);
            socket.off(JOINED_EVENT, joinedListener);

            socket.disconnect();
            socket.close();
            socket = null;
            state = State.STATE_DISCONNECT;
        }
    }

    @Override
    public State getState() {
        return state;
    }

    /**
     * Emits a leave event with the given JSON; nothing happens when no socket exists.
     */
    public void leaveRoom(JSONObject jsonObject) {
        if (socket != null) {
            socket.emit("leave", jsonObject);
        }
    }

    @Override
    public void connect(String url) {

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token)) {
            return;
        }

        // A connected socket is kept even when url or token differ from the ones it was opened
        // with.
        if (state == State.STATE_CONNECTED) {
            return;
        }

        // A socket from an earlier connect that is still connecting, or failed, is closed first.
        if (socket != null) {
            // off() with no arguments removes every listener, so the old socket's events can no
            // longer change state.
            socket.off();
            socket.close();
            socket = null;
        }

        try {
            io.socket.client.IO.Options options = new io.socket.client.IO.Options();
            // For example, token abc gives the query token=abc.
            options.query = "token" + "=" + token;
            // With reconnection off, state stays DISCONNECT after a drop until connect is called
            // again.
            options.reconnection = false;
            // WebSocket is listed first, with polling as the second transport.
            options.transports = new String[]{ "websocket","polling" };
            // forceNew gives each call its own connection instead of sharing one for the same URL.
            options.forceNew = true;
            socket = io.socket.client.IO.socket(url , options);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        // socket creation failed
        if (socket == null) {
            return;
        }

        // CONNECTIONG is reported before the listeners are attached and socket.connect starts the
        // handshake.
        state = State.STATE_CONNECTIONG;

        if (listener != null) {
            listener.onStateChanged(state);
        }

        socket.on("connect", connectListener);
        socket.on("connect_error", errorListener);
        socket.on("connect_timeout", errorListener);
        socket.on("disconnect", disconnectListener);
        socket.on(MSG_EVENT, msgListener);
        socket.on(JOINED_EVENT, joinedListener);
        socket.connect();


    }

    @Override
    public void setListener(ChatListener listener) {
        this.listener = listener;
    }

    /**
     * Emits a join event with the given JSON; nothing happens when no socket exists.
     */
    public void joinRoom(JSONObject jsonObject) {
        if (socket != null) {
            socket.emit("join", jsonObject);
        }
    }

    /**
     * emitText sends a string payload and emitJson a JSONObject; both do nothing without a socket.
     */
    public void emitText(String event, String content) {
        if (socket != null) {
            socket.emit(event, content);
        }
    }

    public void emitJson(String event, JSONObject jsonObject) {
        if (socket != null) {
            socket.emit(event, jsonObject);
        }
    }

    /**
     * The listeners are fields so that disconnect can pass these exact instances to off().
     */
    private Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            state = State.STATE_CONNECTED;
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    };

    /**
     * Used for both connect_error and connect_timeout, each setting DISCONNECT.
     */
    private Emitter.Listener errorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            state = State.STATE_DISCONNECT;
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    };

    private Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            state = State.STATE_DISCONNECT;
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    };

    /**
     * Only the first argument is used; toString turns a JSONObject payload into JSON text.
     */
    private Emitter.Listener msgListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            String msg = args[0].toString();
            if (listener != null) {
                listener.onMessage(msg);
            }
        }
    };

    /**
     * Joined payloads reach the same onMessage callback as msg, so the ChatListener cannot tell
     * the two apart by callback.
     */
    private Emitter.Listener joinedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            String msg = args[0].toString();
            if (listener != null) {
                listener.onMessage(msg);
            }

        }
    };
}
