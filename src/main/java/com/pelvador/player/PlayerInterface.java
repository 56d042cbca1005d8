package com.pelvador.player;

import android.view.SurfaceView;

import com.pelvador.player.live.listener.BufferListener;
import com.pelvador.player.live.listener.StreamListener;

/**
 * Common surface of the live and VOD players. PelvadorPlayer also implements it and forwards each
 * call to the wrapped player.
 */
public interface PlayerInterface {
    void setSurfaceView(SurfaceView view);

    void setSource(String source);

    void setExtra(String source);

    long getDuration();

    long getPosition();

    boolean isPlaying();

    Constants.State getState();

    void setDrawMode(int mode);

    float setSpeed(float speed);

    void seekTo(long seekTo);

    void resume();

    void pause();

    void release();

    void stop();

    void setStreamListener(StreamListener listener);

    void setBufferListener(BufferListener bufferListener);

    void setListener(PlayerListener listener);
}
