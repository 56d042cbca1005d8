/*
 * Lists the player states that BasePlayer reports and the play event codes it sends to dispatch.
 */
package com.pelvador.player;

/**
 * States the players report and the play events they send back to dispatch.
 */
public class Constants {

    public enum State {
        IDLE,
        PREPARING,
        START,
        PAUSE,
        STOP,
        END
    }

    /** The source could not be played; dispatch moves to the next url. */
    public static final int EVENT_PLAY_ERROR = -250;
    /**
     * Sent by BasePlayer.onInfo when MediaPlayer starts or ends buffering.
     */
    public static final int EVENT_BUFFER_START = -251;
    public static final int EVENT_BUFFER_END = -252;
}
