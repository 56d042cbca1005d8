/*
 * Plays each source with a new android.media.MediaPlayer and reports the player state to the
 * PlayerListener. setSource releases any previous player, makes this object all of the new
 * player's listeners, and prepares it asynchronously. onPrepared then applies the stored draw
 * mode, starts playback and applies the stored speed. Play errors go to dispatch as
 * EVENT_PLAY_ERROR, or to the listener when dispatch is off or absent. Buffering goes to dispatch
 * as play events. The prepared flag guards calls that only work after preparation.
 */
package com.pelvador.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelvador.player.live.listener.BufferListener;
import com.pelvador.player.live.listener.StreamListener;

/**
 * What the live and VOD players share: each source is played through android.media.MediaPlayer,
 * the state goes to the PlayerListener, play errors and buffering go back to dispatch as play
 * events (or, without dispatch, errors to the listener as -1).
 */
public abstract class BasePlayer implements PlayerInterface, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Null before the first setSource and after each close.
     */
    protected MediaPlayer mediaPlayer;
    protected Constants.State state = Constants.State.IDLE;
    protected PlayerListener listener;
    protected DispatchEventListener dispatchListener;
    /**
     * When false, errors go to the listener even when a dispatch listener is set.
     */
    protected boolean dispatchEnabled = true;
    protected BufferListener bufferListener;
    protected StreamListener streamListener;
    /**
     * Kept so that every new MediaPlayer gets the current display.
     */
    protected SurfaceHolder display;
    protected String source = "";
    protected String extra = "";
    /**
     * speed and drawMode are kept so that they can be applied again at each preparation and
     * resume.
     */
    protected float speed = 1f;
    protected int drawMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    /**
     * True from onPrepared until the player is closed.
     */
    protected boolean prepared;

    public void setDispatchEventListener(DispatchEventListener listener) {
        dispatchListener = listener;
    }

    /** Plays source from its start, in place of whatever played before. */
    @Override
    public void setSource(String source) {
        this.source = source;
        closeMedia();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // Subclasses can configure the new player before its data source is set.
        onOpen(mediaPlayer);
        try {
            mediaPlayer.setDataSource(source);
            if (display != null) {
                mediaPlayer.setDisplay(display);
            }
            // prepareAsync returns at once; onPrepared or onError follows later.
            mediaPlayer.prepareAsync();
            setState(Constants.State.PREPARING);
        } catch (Exception e) {
            // A failure from setDataSource, such as a bad path, is handled like a playback error.
            playError(source + ": " + e.getMessage());
        }
    }

    protected void onOpen(MediaPlayer mp) {
    }

    @Override
    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // prepared must be set first, or setDrawMode would skip the player.
        prepared = true;
        setDrawMode(drawMode);
        mp.start();
        // setSpeed only changes a playing player, so it must come after start.
        setSpeed(speed);
        setState(Constants.State.START);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playError(source + ": media error " + what + "/" + extra);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only buffering start and end are passed on; returning false leaves other info unhandled.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            dispatch(Constants.EVENT_BUFFER_START, source);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            dispatch(Constants.EVENT_BUFFER_END, source);
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(Constants.State.STOP);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (streamListener != null) {
            streamListener.onVideoSizeChanged(width, height);
        }
    }

    protected void playError(String msg) {
        // The player is closed and STOP reported before dispatch is told, so a next url that
        // dispatch starts gets a fresh player.
        closeMedia();
        setState(Constants.State.STOP);
        if (dispatchEnabled && dispatchListener != null) {
            dispatchListener.onDispatchEvent(Constants.EVENT_PLAY_ERROR, msg);
        } else if (listener != null) {
            // -1 marks a play error when there is no dispatch, with 0 as the extra code.
            listener.onError(-1, 0, msg);
        }
    }

    protected void dispatch(int who, String msg) {
        // Without a dispatch listener, buffering events are dropped.
        if (dispatchListener != null) {
            dispatchListener.onDispatchEvent(who, msg);
        }
    }

    protected void setState(Constants.State state) {
        this.state = state;
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    private void closeMedia() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void setSurfaceView(SurfaceView view) {
        // A null view clears the display.
        display = view == null ? null : view.getHolder();
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(display);
        }
    }

    @Override
    public long getDuration() {
        // Returns 0 until preparation finishes.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public long getPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        // Needs both the START state and a MediaPlayer that reports it is playing.
        return state == Constants.State.START && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public Constants.State getState() {
        return state;
    }

    /** One of MediaPlayer's VIDEO_SCALING_MODE_ values. */
    @Override
    public void setDrawMode(int mode) {
        drawMode = mode;
        if (prepared) {
            try {
                // If the mode cannot be applied, the stored mode falls back to scale-to-fit for
                // later preparations.
                mediaPlayer.setVideoScalingMode(mode);
            } catch (RuntimeException e) {
                drawMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
            }
        }
    }

    @Override
    public float setSpeed(float speed) {
        this.speed = speed;
        // When not playing, the speed is only stored; onPrepared or resume applies it. The speed
        // asked for is returned.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
        return speed;
    }

    @Override
    public void seekTo(long time) {
        if (prepared) {
            // The time is cast to int, so values above Integer.MAX_VALUE wrap.
            mediaPlayer.seekTo((int) time);
        }
    }

    @Override
    public void resume() {
        // Resumes only from PAUSE. From STOP a new setSource is needed.
        if (prepared && state == Constants.State.PAUSE) {
            mediaPlayer.start();
            setSpeed(speed);
            setState(Constants.State.START);
        }
    }

    @Override
    public void pause() {
        if (prepared && state == Constants.State.START) {
            mediaPlayer.pause();
            setState(Constants.State.PAUSE);
        }
    }

    @Override
    public void stop() {
        // Without a player, stop reports no state.
        if (mediaPlayer != null) {
            closeMedia();
            setState(Constants.State.STOP);
        }
    }

    @Override
    public void release() {
        // Reports END even when no player exists.
        closeMedia();
        setState(Constants.State.END);
    }

    @Override
    public void setStreamListener(StreamListener listener) {
        streamListener = listener;
        // The display now comes from the stream listener and replaces one set through
        // setSurfaceView; the last call wins.
        display = listener == null ? null : listener.getSurfaceHolder();
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(display);
        }
    }

    @Override
    public void setBufferListener(BufferListener bufferListener) {
        this.bufferListener = bufferListener;
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }
}
