/*
 * Receives the messages and connection states that FrameworkManager hands on.
 */
package com.pelvador.framework.connect;

import com.pelvador.message.ConnectServer;

/**
 * Receives what the chat connection held by FrameworkManager delivers.
 */
public interface ConnectCallback {

    void onMessage(String msg);

    void onCustomMessage(String msg);

    /**
     * FrameworkManager always passes 0 as errCode.
     */
    void onConnectStateChanged(ConnectServer.State state, int errCode);
}
