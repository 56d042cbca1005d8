/*
 * Wraps a LivePlayer or a VodPlayer, chosen by mode, and gets the play url from
 * LocalDispatchPlayer instead of taking it directly. The wrapped player's dispatch events go
 * through dispatchListener into localDispatch. localDispatch's results come back through
 * eventListener, which moves them onto the main thread and there either sets the player's source,
 * stops the player or notifies the PlayerListener. Calls that belong to one mode check mode or the
 * player's type and otherwise do nothing or return 0 or false. A typical session is setListener,
 * then startWithUrl, then pause, resume or setResolution, and finally release.
 */
package com.pelvador.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.pelvador.player.live.LivePlayer;
import com.pelvador.player.live.listener.BufferListener;
import com.pelvador.player.live.listener.StreamListener;
import com.pelvador.player.vod.VodPlayer;
import com.pelvador.player.vod.VodPlayerView;

public class PelvadorPlayer implements PlayerInterface {

    public static final int MODE_LIVE = 1;
    public static final int MODE_VOD = 2;

    private PlayerListener listener;
    private int mode = MODE_LIVE;
    /**
     * Holds the url from the latest -260 event, which is the value passed to the player's
     * setSource.
     */
    public String resolution = "";

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private DispatchEventListener dispatchListener;
    /**
     * Last url given to startWithUrl in VOD mode; used to tell a new video from a replay of the
     * same one.
     */
    private String lastUrl = "";
    private PlayerEventListener eventListener;
    public LocalDispatchPlayer localDispatch;
    public PlayerInterface player;

    public PelvadorPlayer(Context context, int mode) {
        this.mode = mode;
        this.localDispatch = new LocalDispatchPlayer();
        this.dispatchListener = new DispatchEventListener() {
            @Override
            public void onDispatchEvent(int who, String msg) {
                localDispatch.setPlayEvent(who, msg);
            }
        };
        this.eventListener = new PlayerEventListener() {
            @Override
            public void onEvent(final int who, final String msg, final String extra) {
                // Handled in a runnable on the main looper, so player calls and listener
                // notifications run there whichever thread the dispatch callback came from.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (who) {
                            // supported resolutions
                            case -261:
                                // notifyEvent posts again, so the listener sees this event one
                                // main-loop turn after this runnable.
                                notifyEvent(who, msg);
                                break;
                            // start with url: msg is the resolution, extra the url
                            case -260:
                                notifyEvent(who, msg);
                                resolution = extra;
                                player.setSource(resolution);
                                break;
                            // Reported to the listener as error -1 with the dispatch message, and
                            // playback stops.
                            case 3:
                                notifyError(-1, msg);
                                player.stop();
                                break;
                            default:
                                // Other codes go to a live player's handler; in VOD mode they are
                                // dropped.
                                if (player instanceof LivePlayer) {
                                    ((LivePlayer) player).handlePlayEvent(who, msg);
                                }
                                break;
                        }
                    }
                });
            }

            @Override
            public void onStop() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        player.stop();
                    }
                });
            }
        };
        localDispatch.setEventListener(eventListener);
        switch (this.mode) {
            case MODE_VOD:
                vod_init(context);
                break;
            case MODE_LIVE:
                live_init();
                break;
        }
    }

    private void live_init() {
        player = new LivePlayer.Builder().build();
        // Each mode passes its own key to the switch's Start: rtmp_url here, hls_domainname for
        // VOD.
        localDispatch.urlKey = "rtmp_url";
        ((LivePlayer) player).setDispatchEventListener(dispatchListener);
    }

    private void vod_init(Context context) {
        player = VodPlayer.getInstance(context);
        localDispatch.urlKey = "hls_domainname";
        ((VodPlayer) player).setDispatchEventListener(dispatchListener);
        ((VodPlayer) player).setDispatchEnabled(true);
    }

    @Override
    public void setSurfaceView(SurfaceView view) {
        player.setSurfaceView(view);
    }

    public void setVodPlayerView(VodPlayerView view) {
        if (player instanceof VodPlayer) {
            ((VodPlayer) player).setVodPlayerView(view);
        }
    }

    public void setResolution(String resolution) {
        // While playing, pause stops both dispatch and the player, and dispatch restarts with the
        // new resolution, whose -260 event sets the new source. When idle, the value is only
        // stored for the next start.
        if (this.player.isPlaying()) {
            pause();
            localDispatch.startWithResolution(resolution);
        } else {
            localDispatch.currentDpi = resolution;
        }
    }

    @Override
    public void setSource(String source) {
        player.setSource(source);
    }

    @Override
    public void setExtra(String source) {
        player.setExtra(source);
    }

    public void setUrlKey(String urlKey) {
        this.localDispatch.urlKey = urlKey;
    }

    @Override
    public long getDuration() {
        // Live streams report 0 for both duration and position.
        if (this.mode == MODE_VOD) {
            return this.player.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public long getPosition() {
        if (this.mode == MODE_VOD) {
            return this.player.getPosition();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public Constants.State getState() {
        return player.getState();
    }

    public void setSpeedLevel(int level) {
        if (this.mode == MODE_LIVE) ((LivePlayer) player).setSpeedLevel(level);
    }

    public int getLevel() {
        if (mode == MODE_LIVE) return ((LivePlayer) player).getLevel();
        return 0;
    }

    @Override
    public void setDrawMode(int mode) {
        player.setDrawMode(mode);
    }

    @Override
    public float setSpeed(float speed) {
        if (this.mode == MODE_VOD) {
            // VOD rates are clamped to the range 0.25 to 2, so 3.0 becomes 2 and 0.1 becomes 0.25;
            // live rates pass through unchanged.
            if (speed < 0.25) {
                speed = 0.25f;
            } else if (speed > 2) {
                speed = 2f;
            }
        }
        return player.setSpeed(speed);
    }

    @Override
    public void seekTo(long time) {
        // Seeking is ignored for live.
        if (this.mode == MODE_VOD) {
            player.seekTo(time);
        }
    }

    public long getBufferPosition() {
        if (this.mode == MODE_VOD) {
            return ((VodPlayer) player).getBufferPosition();
        }
        return 0;
    }

    public boolean isPrepared() {
        if (player instanceof VodPlayer) {
            return ((VodPlayer) player).isPrepared();
        }
        return false;
    }

    public void pushMsgInfo() {
        this.localDispatch.pushMsgInfo();
    }

    public void setLooping(boolean loop) {
        if (player instanceof VodPlayer) {
            ((VodPlayer) player).setLooping(loop);
        }
    }

    @Override
    public void pause() {
        // Stops dispatch as well as the player, so a live stream has to dispatch again to resume
        // (see resume).
        localDispatch.stop();
        player.pause();
    }

    @Override
    public void release() {
        // The listener is cleared before dispatch is destroyed, so notifications posted after this
        // find no listener and are skipped.
        player.release();
        listener = null;
        localDispatch.destroy();

    }

    public boolean hasDispatchUrl() {
        return localDispatch.hasUrl();
    }

    @Override
    public void stop() {
        // Same as pause: dispatch and the player are stopped but nothing is released.
        pause();
    }

    public void setBitrate(int rate) {
        if (this.mode == MODE_LIVE) ((LivePlayer) player).setBitrate(rate);
    }

    @Override
    public void setBufferListener(BufferListener listener) {
        if (this.mode == MODE_LIVE) player.setBufferListener(listener);
    }

    public void setQuality(int quality) {
        if (this.mode == MODE_LIVE) {
            ((LivePlayer) player).setQuality(quality);
        }
    }

    public int getQuality() {
        if (mode == MODE_LIVE) return ((LivePlayer) player).getQuality();
        return 0;
    }

    /**
     * Asks dispatch again for the play url, if a dispatch url was set.
     */
    public void redispatch() {
        // hasUrl is true only for a non-empty dispatchUrl; after reset it is false.
        if (localDispatch.hasUrl()) {
            localDispatch.start();
        }
    }

    /**
     * The room's stream was converted: the current url is dropped and dispatch gives the new one.
     */
    public void onLiveConverted() {
        // The stop is posted to the main thread, while redispatch runs at once on the caller's
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                player.stop();
            }
        });
        redispatch();
    }

    /**
     * The decode type. MediaPlayer picks its own decoder, so there is nothing to set; the aspect
     * ratio goes to setDrawMode.
     */
    public void setMode(int mode) {
    }

    /**
     * Switches between MODE_LIVE and MODE_VOD, releasing the wrapped player and making the other.
     */
    public void setPlayMode(int playMode) {
        // Asking for the current mode is a no-op; otherwise the saved listener is attached to the
        // new player below.
        if (playMode == this.mode) return;
        player.release();
        this.mode = playMode;
        // Both init methods also reset localDispatch.urlKey, so the next start asks for the new
        // mode's key.
        if (playMode == MODE_VOD) vod_init(null);
        else live_init();
        player.setListener(listener);
    }

    public void setVolume(int volume) {
        if (mode == MODE_LIVE) ((LivePlayer) player).setVolume(volume);
    }

    public void setLevel(int level) {
        if (mode == MODE_LIVE) ((LivePlayer) player).setLevel(level);
    }

    @Override
    public void resume() {
        // Live resumes by dispatching again, which ends in a -260 event and a fresh setSource; VOD
        // resumes the paused player.
        if (this.mode == MODE_LIVE) {
            if (localDispatch.hasUrl()) {
                localDispatch.start();
            }
        } else {
            player.resume();
        }
    }

    public void startWithUrl(String url, String defaultUrl) {
        // Only a changed url in VOD mode rewinds the start position to 0 and is remembered;
        // replaying the same url keeps the start position.
        if (!TextUtils.equals(lastUrl, url)) {
            if (player instanceof VodPlayer) {
                ((VodPlayer) player).setStartPosition(0);
                this.lastUrl = url;
            }
        }
        localDispatch.startWithUrl(url, defaultUrl);
    }

    @Override
    public void setStreamListener(StreamListener listener) {
        if (this.mode == MODE_LIVE) player.setStreamListener(listener);
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
        // Stored as well as forwarded, so setPlayMode can attach it to a replacement player.
        player.setListener(this.listener);
    }

    private void notifyError(final int what, final String msg) {
        // Error notifications always carry 0 as the extra code.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (PelvadorPlayer.this.listener != null) {
                    PelvadorPlayer.this.listener.onError(what, 0, msg);
                }
            }
        });
    }

    private void notifyEvent(final int what, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (PelvadorPlayer.this.listener != null) {
                    PelvadorPlayer.this.listener.onEvent(what, msg);
                }
            }
        });
    }

    private void notifyState(final Constants.State state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (PelvadorPlayer.this.listener != null) {
                    PelvadorPlayer.this.listener.onStateChanged(state);
                }
            }
        });
    }
}
