/*
 * Starting playback is a chain: startPlay checks its arguments and the player state, and
 * requestStream sends one play-info request. parseResponse then stores the dispatch URL,
 * default-server JSON, log parameters and watermark settings in fields, and startPlayback hands
 * these to the wrapped PelvadorPlayer and registers this object with FrameworkManager. Instances
 * come only from Builder, whose options are forwarded to the wrapped player before playback
 * starts. Outcomes and room events reach the PlayerListener through postEvent and postError on the
 * main thread. After release the player field is null; only startPlayback, isPlaying and the
 * response callback check for that.
 */
package com.pelvador.lss.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;

import com.pelvador.framework.FrameworkManager;
import com.pelvador.framework.connect.ConnectCallback;
import com.pelvador.framework.connect.PelvadorConnectService;
import com.pelvador.logmanager.L;
import com.pelvador.logmanager.LogInfo;
import com.pelvador.logmanager.LogManager;
import com.pelvador.lss.LssRequest;
import com.pelvador.message.ConnectServer;
import com.pelvador.player.Constants;
import com.pelvador.player.PlayerInterface;
import com.pelvador.player.PlayerListener;
import com.pelvador.player.PelvadorPlayer;
import com.pelvador.player.live.listener.BufferListener;
import com.pelvador.player.live.listener.StreamListener;
import com.pelvador.player.stream.play.impl.VHVideoPlayerView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live-stream player. It fetches play info for a room, passes the resulting URLs to PelvadorPlayer,
 * and as a ConnectCallback turns room messages into player events.
 */
public class LivePlayer implements PlayerInterface, ConnectCallback {

    private static final String TAG = "VHLivePlayer";

    private Context context;
    /**
     * Held so the watermark code can cast it to VHVideoPlayerView. Only done after an instanceof
     * check in startPlayback.
     */
    private StreamListener playerView;
    /**
     * Bound to the main looper, so listener calls and watermark view updates posted through it run
     * on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String watermarkUrl = "";   //水印url
    /**
     * Filled from the response's watermark object. 0 makes startPlayback skip the watermark
     * download.
     */
    private int watermarkPosition = 0;    //水印位置

    /**
     * Built from LogInfo in parseResponse and set as the player's extra before it starts.
     */
    private String logParams;
    /**
     * The play-info response with its data field replaced by the default_server object, kept as a
     * JSON string for startWithUrl.
     */
    private String defaultUrls;

    /**
     * Lets only one play-info request be pending at a time. It is cleared on network failure and
     * after a response is handled, even when handling it throws.
     */
    private boolean requesting = false;

    /**
     * Built in parseResponse only when the stream status allows playback; hasDispatchUrl tests it.
     */
    private String dispatchUrl;
    /**
     * Set only after a successful response, so getRoomId returns null before the first success and
     * keeps the previous room after a failed request.
     */
    private String roomId;

    private PlayerListener playerListener;
    private PelvadorConnectService.PelvadorConnectListener connectListener;
    /**
     * Live mode, created with a null first argument; release sets it to null.
     */
    private PelvadorPlayer player = new PelvadorPlayer(null, PelvadorPlayer.MODE_LIVE);

    /**
     * Called from the play-info response callback once parseResponse has succeeded.
     */
    private void startPlayback() {
        if (player == null) {
            return;
        }
        // Log parameters are handed over before startWithUrl, which takes the dispatch URL first
        // and the default-server JSON second.
        player.setExtra(logParams);
        Log.e(TAG, "start: " + logParams);
        player.startWithUrl(dispatchUrl, defaultUrls);
        // Each successful start registers again, and release is the only place here that
        // unregisters.
        FrameworkManager.getInstance().registerCallback(this);
        // The image is fetched only when a position is set, the view is a VHVideoPlayerView and it
        // shows no watermark yet. A second start therefore does not download it again.
        if (watermarkPosition != 0) {
            if (playerView != null && playerView instanceof VHVideoPlayerView && ((VHVideoPlayerView) playerView).getWaterMark() == null) {
                loadWaterMark();
            }
        }
    }

    @Override
    public Constants.State getState() {
        return player.getState();
    }

    @Override
    public void pause() {
        player.pause();
    }

    /**
     * Room messages and listeners are detached before the player is stopped and released. The
     * player reference is nulled last.
     */
    @Override
    public void release() {
        FrameworkManager.getInstance().unregisterCallback(this);
        // Clearing this also stops queued postEvent and postError runnables from delivering, since
        // they recheck the field on the main thread.
        playerListener = null;
        player.setListener(null);
        player.stop();
        player.release();
        player = null;
    }

    @Override
    public void setDrawMode(int drawMode) {
        player.setDrawMode(drawMode);
    }

    /**
     * Always 0 here, as is getPosition.
     */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getPosition() {
        return 0;
    }

    @Override
    public void setSource(String source) {
        player.setSource(source);
    }

    @Override
    public void setExtra(String source) {
        player.setExtra(source);
    }

    @Override
    public void resume() {
        player.resume();
    }

    @Override
    public void stop() {
        player.stop();
    }

    /**
     * Every option calls a setter on the one LivePlayer created with the Builder, so options apply
     * in call order. build returns that same instance each time.
     */
    public static class Builder {

        LivePlayer player = new LivePlayer();

        public Builder eventListener(BufferListener listener) {
            player.setBufferListener(listener);
            return this;
        }

        /**
         * A value of 0 or below leaves the player's decode mode as it is.
         */
        public Builder decodeMode(int decode) {
            if (decode > 0) {
                player.setDecodeType(decode);
            }

            return this;
        }

        /**
         * Resolves to the private seekTo(int), which forwards to PelvadorPlayer, not to the public
         * seekTo(long). Non-positive positions are ignored.
         */
        public Builder seekPosition(int position) {
            if (position > 0) {
                player.seekTo(position);
            }
            return this;
        }

        public Builder playerView(StreamListener playerView) {
            player.setStreamListener(playerView);
            return this;
        }

        public Builder playerListener(PlayerListener listener) {
            player.setListener(listener);
            return this;
        }


        /**
         * The ratio ends up as the player's draw mode through setAspectRatio; 0 or below is
         * ignored.
         */
        public Builder aspectRatio(int ratio){
            if(ratio>0){
                player.setAspectRatio(ratio);
            }
            return this;
        }

        public LivePlayer build() {
            return player;
        }

    }


    private LivePlayer() {
    }


    private void setBufferTime(int millS) {
        player.setQuality(millS);
    }

    /**
     * Downloads the image on a new thread with 5 s connect and read timeouts. On a network or URL
     * error the stack trace is printed and no watermark is set. The drawable needs context, which
     * setStreamListener fills only for a VHVideoPlayerView. The view update is posted to the main
     * thread and rechecks that no watermark appeared in the meantime.
     */
    private void loadWaterMark() {
        // The download runs off the calling thread because the response callback that reaches here
        // must not block on network I/O while playback starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(watermarkUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    InputStream in = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    conn.disconnect();
                    final Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (playerView != null && ((VHVideoPlayerView) playerView).getWaterMark() == null) {
                                ((VHVideoPlayerView) playerView).setWaterMark(drawable);
                                // Position 1 gives left, 2 right, 3 bottom-right and 4
                                // bottom-left; any other value keeps the image with its gravity
                                // unchanged.
                                switch (watermarkPosition) {
                                    case 1:
                                        ((VHVideoPlayerView) playerView).setWaterMarkGravity(Gravity.LEFT);
                                        break;
                                    case 2:
                                        ((VHVideoPlayerView) playerView).setWaterMarkGravity(Gravity.RIGHT);
                                        break;
                                    case 3:
                                        ((VHVideoPlayerView) playerView).setWaterMarkGravity(Gravity.RIGHT | Gravity.BOTTOM);
                                        break;
                                    case 4:
                                        ((VHVideoPlayerView) playerView).setWaterMarkGravity(Gravity.LEFT | Gravity.BOTTOM);
                                        break;
                                }
                            }
                        }
                    });
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Forwarded to the player's setResolution.
     */
    public void setPlayUrl(String url) {
        player.setResolution(url);
    }

    @Override
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public int getQuality() {
        return player.getQuality();
    }

    /**
     * True once parseResponse has built a dispatch URL from a response whose stream status allowed
     * playback.
     */
    public boolean hasDispatchUrl() {
        return !TextUtils.isEmpty(dispatchUrl);
    }

    public void redispatch() {
        player.redispatch();
    }

    /**
     * While a request is pending, further calls return at once without any event, so overlapping
     * startPlay calls collapse into the first request.
     */
    private void requestStream(final String roomId, String token) {
        if (requesting) {
            return;
        }
        requesting = true;
        LssRequest.requestPlayInfo(roomId, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                requesting = false;
                // A network failure reports error code -1 for result 2003 and posts event -1 with
                // a message to the listener.
                LogManager.getInstance().setErrorCode("-1");
                LogManager.getInstance().reportResult("2003", false, null);
                postEvent(-1, "error network,please try later！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Resetting requesting in finally lets a later startPlay retry even if reading the
                // body or parsing threw.
                try {
                    String responseStr = response.body().string();
                    L.i(TAG, responseStr);
                    boolean responseOk = parseResponse(responseStr, roomId, token);
                    if (responseOk) {
                        LivePlayer.this.roomId = roomId;
                        // Checked because release may have nulled the player while the request was
                        // in flight.
                        if (LivePlayer.this.player != null) {
                            startPlayback();
                        }
                    }
                } finally {
                    requesting = false;
                }
            }
        });
    }


    /**
     * Used only by Builder.seekPosition.
     */
    private void seekTo(int milliseconds) {
        player.seekTo(milliseconds);
    }


    /**
     * Only JSON whose service_type is service_room gets past the first checks. Its data, whether a
     * nested object or a JSON string, is parsed again and branched on its type. For example,
     * {"service_type":"service_room","data":"{\"type\":\"live_over\"}"} posts event -273 with
     * {"type":"live_over"}. Unknown types and malformed JSON end with no event, the latter after a
     * printed stack trace.
     */
    @Override
    public void onMessage(String jsonMsg) {
        if (TextUtils.isEmpty(jsonMsg)){
            return;
        }
        try {
            JSONObject data = new JSONObject(jsonMsg);
            String serviceType = data.optString("service_type");
            if (TextUtils.isEmpty(serviceType)){
                return;
            }
            if (!serviceType.equals("service_room")){
                return;
            }
            String roomMsgData = data.optString("data");
            JSONObject innerData = new JSONObject(roomMsgData);
            String msgType = innerData.optString("type");
            if (TextUtils.isEmpty(msgType)){
                return;
            }
            if (msgType.equals("live_start")){
                postEvent(-272,innerData.toString());
            }else if (msgType.equals("live_over")){
                postEvent(-273,innerData.toString());
            }else if (msgType.equals("live_converted")){
                player.onLiveConverted();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropped when no listener is set at the time of posting or when it runs; otherwise delivered
     * on the main thread.
     */
    private void postEvent(final int code, final String msg) {
        if (playerListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null) {
                        playerListener.onEvent(code, msg);
                    }
                }
            });
        }
    }

    /**
     * Receives the connection state changes forwarded by onConnectStateChanged; null stops
     * forwarding.
     */
    public void setConnectListener(PelvadorConnectService.PelvadorConnectListener listener) {
        this.connectListener = listener;
    }

    /**
     * Both arguments must be non-empty, and a player already in START state ignores the call.
     * Otherwise the request runs asynchronously and its outcome arrives only through the listener.
     */
    public void startPlay(String roomId, String token) {
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(token)) {
            L.e(TAG, "roomId or accessToken should not be null");
            return;
        }

        if (player.getState() == Constants.State.START) {
            L.e(TAG, "player has already started");
            return;
        }
        requestStream(roomId, token);
    }


    private void setDecodeType(int type) {
        player.setMode(type);
    }

    /**
     * The view goes to the wrapped player as well. context is refreshed only for a
     * VHVideoPlayerView, the one view type the watermark code works with.
     */
    @Override
    public void setStreamListener(StreamListener playerView) {
        this.playerView = playerView;
        if (playerView instanceof VHVideoPlayerView) {
            context = ((VHVideoPlayerView) playerView).getContext();
        }
        player.setStreamListener(playerView);
    }

    @Override
    public void setSurfaceView(SurfaceView surfaceView) {

    }

    @Override
    public void seekTo(long milliseconds) {

    }

    public void setSubtitleUrl(String vttFileUrl) {

    }

    @Override
    public void setBufferListener(BufferListener listener) {
        player.setBufferListener(listener);
    }

    @Override
    public void setListener(PlayerListener listener) {
        // Also kept here so that postEvent and postError reach the same listener PelvadorPlayer
        // reports to.
        playerListener = listener;
        player.setListener(listener);
    }


    public String getRoomId() {
        return roomId;
    }

    private void setPlayMode(int playModel) {
        player.setPlayMode(playModel);
    }

    /**
     * The speed is not changed; 1.0 is returned for any input.
     */
    @Override
    public float setSpeed(float mul) {
        return 1.0f;
    }

    @Override
    public void onCustomMessage(String jsonMsg) {

    }

    /**
     * Forwarded only when a listener was set with setConnectListener.
     */
    @Override
    public void onConnectStateChanged(ConnectServer.State state, int errCode) {
        if (connectListener != null) {
            connectListener.onStateChanged(state, errCode);
        }
    }

    /**
     * Returns true only when code is 200 and stream_status is 1 or absent, after filling
     * logParams, dispatchUrl, defaultUrls and the watermark fields. A non-200 code posts
     * onError(-1, 0, msg). Any other stream_status posts event -275. Any exception, including a
     * missing data, default_server or watermark object, reports error -2 and returns false.
     */
    private boolean parseResponse(String response, String roomId, String token) {

        boolean result = true;
        try {
            JSONObject base = new JSONObject(response);
            String msg = base.optString("msg");
            // optInt yields 0 when code is absent, so a response without a code counts as a
            // failure.
            int code = base.optInt("code");
            if (code != 200) {
                postError(-1, msg);
                LogManager.getInstance().setErrorCode(code + ":" + msg);
                LogManager.getInstance().reportResult("2003", false, null);
                return false;
            }
            JSONObject data = base.optJSONObject("data");
            JSONObject dfs = data.optJSONObject("default_server");
            boolean init = data.has("stream_status");
            int streamStatus;
            // If init is false, streamStatus defaults to 1, the value that starts playback.
            if (init) {
                streamStatus = data.optInt("stream_status");
            } else {
                streamStatus = 1;
            }


            if (streamStatus == 1) {
                LogInfo.getInstance().roomId = roomId;
                logParams = LogInfo.getInstance().toString();
                Log.e(TAG, "getData: "+logParams );
                // With dispatch_server S, roomId 42, rand 7 and app_type 3, this gives
                // S/api/dispatch_play?webinar_id=42&rand=7&uid=id&bu=1&app_type=3. uid is always
                // the literal text id.
                dispatchUrl = data.optString("dispatch_server") + "/api/dispatch_play?webinar_id=" + roomId + "&rand=" + dfs.optString("rand") + "&uid=" + "id" + "&bu=1&app_type=" + data.optInt("app_type");
                // base is changed in place, so defaultUrls keeps code and msg but carries
                // default_server as its data.
                base.put("data", dfs);
                defaultUrls = base.toString();
                L.i(TAG, "mDefaultURLS:" + defaultUrls);
                JSONObject wm = data.optJSONObject("watermark");
                watermarkUrl = wm.optString("url");
                watermarkPosition = wm.optInt("position");
            } else {
                result = false;
                postEvent(-275, "There is no stream push !");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            LogManager.getInstance().setErrorCode("-2");
            LogManager.getInstance().reportResult("2003", false, null);
            return false;
        }
        // This report also runs when result is false because stream_status was not 1. If it
        // throws, error -2 is reported but result is kept.
        try {
            LogManager.getInstance().report("2003", null);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogManager.getInstance().setErrorCode("-2");
            LogManager.getInstance().reportResult("2003", false, null);
        }

        return result;
    }

    /**
     * Delivers onError with a second argument of 0 on the main thread, and only if a listener is
     * set both at the post and when it runs.
     */
    private void postError(final int code, final String msg) {
        if (playerListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null) {
                        playerListener.onError(code, 0, msg);
                    }
                }
            });
        }
    }

    /**
     * Same effect as setDrawMode; the ratio value is used directly as the draw mode.
     */
    private void setAspectRatio(int ratio) {
        player.setDrawMode(ratio);
    }
}
