/*
 * Receives a player's event code and message so PelvadorPlayer can forward them into dispatch.
 */
package com.pelvador.player;

public interface DispatchEventListener {
    void onDispatchEvent(int who, String msg);
}
