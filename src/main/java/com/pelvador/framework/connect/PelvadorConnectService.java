/*
 * Holds the listener type that receives a connection state with an error code.
 */
package com.pelvador.framework.connect;

import com.pelvador.message.ConnectServer;

/**
 * The connection service's listener type, handed the link state by the players.
 */
public class PelvadorConnectService {

    public interface PelvadorConnectListener {
        void onStateChanged(ConnectServer.State state, int errCode);
    }
}
