/*
 * Wraps BasePlayer as one shared video-on-demand player that keeps its place when the source
 * changes. setSource records the playing position unless setStartPosition already chose one, and
 * onPrepared seeks there before the base class continues. Buffering updates store a percentage,
 * which getBufferPosition turns into a position within the duration.
 */
package com.pelvador.player.vod;

import android.content.Context;
import android.media.MediaPlayer;

import com.pelvador.player.BasePlayer;

/**
 * The one VOD player. A new source of the same video (another resolution) goes on from the
 * position reached; setStartPosition sets where the next source starts.
 */
public class VodPlayer extends BasePlayer implements MediaPlayer.OnBufferingUpdateListener {

    private static VodPlayer instance;
    private boolean looping;
    private long startPosition;
    private boolean startPositionSet;
    private int bufferPercent;

    /**
     * Synchronized so two first calls cannot create two players; every later call returns the same
     * one.
     */
    public static synchronized VodPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new VodPlayer();
        }
        return instance;
    }

    @Override
    public void setSource(String source) {
        // When switching resolution mid-play at 42000 ms, the new source is prepared and then
        // sought to 42000. An explicit setStartPosition takes priority, and the flag is cleared so
        // it applies to one source only.
        if (prepared && !startPositionSet) {
            startPosition = getPosition();
        }
        startPositionSet = false;
        bufferPercent = 0;
        super.setSource(source);
    }

    @Override
    protected void onOpen(MediaPlayer mp) {
        mp.setLooping(looping);
        mp.setOnBufferingUpdateListener(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Zero or less means start from the beginning; the long is narrowed to int for
        // MediaPlayer.seekTo, which takes milliseconds.
        if (startPosition > 0) {
            mp.seekTo((int) startPosition);
        }
        super.onPrepared(mp);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    /** Off: play errors go to the PlayerListener instead of dispatch. */
    public void setDispatchEnabled(boolean enabled) {
        dispatchEnabled = enabled;
    }

    public void setVodPlayerView(VodPlayerView view) {
        setSurfaceView(view);
    }

    public long getBufferPosition() {
        // Example: a duration of 120000 with 25 percent buffered gives 30000. setSource resets the
        // percentage to 0 until the new source reports.
        return getDuration() * bufferPercent / 100;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        // Stored so onOpen applies it to the next opened player, and applied now to any current
        // one.
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
        startPositionSet = true;
    }
}
