/*
 * Describes a chat server connection that reports its state and messages to one ChatListener.
 */
package com.pelvador.message;

/**
 * A connection to a chat server. Messages and state changes go to its ChatListener.
 */
public interface ConnectServer {

    enum State {
        STATE_DISCONNECT,
        STATE_CONNECTIONG,
        STATE_CONNECTED
    }

    /**
     * FrameworkManager implements this to hand events on to its callbacks.
     */
    interface ChatListener {
        void onStateChanged(State state);

        void onMessage(String msg);
    }

    void connect(String url);

    void disconnect();

    State getState();

    void setListener(ChatListener listener);
}
