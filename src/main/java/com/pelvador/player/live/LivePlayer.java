/*
 * Plays a live url through BasePlayer and applies a stored volume when the source is prepared.
 * Buffering event codes given to handlePlayEvent go to the BufferListener. Level, speed level,
 * bitrate and quality are only stored here.
 */
package com.pelvador.player.live;

import android.media.MediaPlayer;

import com.pelvador.player.BasePlayer;
import com.pelvador.player.Constants;

/**
 * Plays the live url dispatch gives it. Buffering events come back from dispatch through
 * handlePlayEvent and go to the BufferListener.
 */
public class LivePlayer extends BasePlayer {

    /**
     * These four values are only stored and read back here; speedLevel and bitrate have no getter.
     */
    private int level;
    private int speedLevel;
    private int bitrate;
    private int quality;
    /**
     * Volume from 0 to 100; the default is full volume.
     */
    private int volume = 100;

    public static class Builder {
        /**
         * Each build returns a new player with default values.
         */
        public LivePlayer build() {
            return new LivePlayer();
        }
    }

    public void handlePlayEvent(int who, String msg) {
        // Without a BufferListener, events are dropped; codes other than buffering are ignored.
        if (bufferListener == null) {
            return;
        }
        if (who == Constants.EVENT_BUFFER_START) {
            bufferListener.onBufferStart();
        } else if (who == Constants.EVENT_BUFFER_END) {
            bufferListener.onBufferStop();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The volume is applied before super starts playback, so sound begins at the stored level.
        mp.setVolume(volume / 100f, volume / 100f);
        super.onPrepared(mp);
    }

    /** 0..100. */
    public void setVolume(int volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            // Converts to MediaPlayer's 0 to 1 range: 100 becomes 1.0f and 50 becomes 0.5f.
            mediaPlayer.setVolume(volume / 100f, volume / 100f);
        }
    }

    public void setSpeedLevel(int speedLevel) {
        this.speedLevel = speedLevel;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }
}
