/*
 * Carries LocalDispatchPlayer's coded events and stop requests to PelvadorPlayer.
 */
package com.pelvador.player;

public interface PlayerEventListener {
    void onEvent(int who, String msg, String extra);

    void onStop();
}
