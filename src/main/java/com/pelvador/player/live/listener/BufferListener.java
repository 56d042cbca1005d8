/*
 * Callbacks for when live playback stalls to buffer and when it resumes.
 */
package com.pelvador.player.live.listener;

/**
 * Told when the live stream stalls to buffer and when it plays on.
 */
public interface BufferListener {
    void onBufferStart();

    void onBufferStop();
}
