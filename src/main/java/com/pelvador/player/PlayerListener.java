package com.pelvador.player;

/**
 * PelvadorPlayer posts its own notifications here on the main thread.
 */
public interface PlayerListener {
    void onStateChanged(Constants.State state);

    void onEvent(int who, String msg);

    void onError(int what, int extra, String msg);
}
