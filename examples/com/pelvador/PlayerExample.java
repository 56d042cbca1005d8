/*
 * Runs the live and VOD players end to end inside Robolectric against LssStubServer, printing each
 * step. Every play url the stub hands out is registered with ShadowMediaPlayer so those sources
 * can be prepared. Each ShadowMediaPlayer is recorded as it is created, so playing() can map the
 * newest one's data source back to a url. Control alternates between a player call and either
 * idle(), which drains the main looper once, or await(), which polls a condition while draining
 * it. The live player is released before the VOD player is built, and the stub is stopped last,
 * after its request log is printed.
 */
package com.pelvador;

import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.pelvador.framework.FrameworkManager;
import com.pelvador.lss.live.LivePlayer;
import com.pelvador.player.Constants;
import com.pelvador.player.PelvadorPlayer;
import com.pelvador.player.PlayerListener;
import com.pelvador.player.stream.play.impl.VHVideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sdkstub.LssStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays room 1001 with the lss LivePlayer against the stub servers, delivers a live_start room
 * message through FrameworkManager, then plays a VOD through PelvadorPlayer and drives it.
 * Robolectric's MediaPlayer is the device: every play url of the stub's rooms is registered with it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {

    /**
     * Play urls registered with ShadowMediaPlayer. playing() searches them in this order, so the
     * first url whose DataSource is equal wins.
     */
    private final List<String> urls = new ArrayList<>();
    /**
     * Every ShadowMediaPlayer created during the test, in creation order. The last entry is taken
     * as the player currently in use.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Test
    public void play() throws Exception {
        LssStubServer stub = new LssStubServer();
        FrameworkManager framework = FrameworkManager.getInstance();
        // start() returns the address that is stored on the shared FrameworkManager singleton
        // before any player call. The stub stays up until stop() at the end.
        framework.baseUrl = stub.start();
        framework.appId = "demo-app";
        framework.thirdPartyUserId = "demo-user";
        System.out.println("stub servers at " + framework.baseUrl);
        // Only urls gathered here are known to ShadowMediaPlayer. The "720p" list is needed
        // because the later resolution switch is detected by finding "720p" in the url playing()
        // returns.
        urls.addAll(stub.playUrls("1001", "rtmp_url", "same"));
        urls.addAll(stub.playUrls("vod1", "hls_domainname", "same"));
        urls.addAll(stub.playUrls("vod1", "hls_domainname", "720p"));
        for (String url : urls) {
            // Each url gets a MediaInfo with a 600000 ms duration and a preparation delay of 0, so
            // preparing such a source completes without a wait.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        // Registered after the urls and before any player exists, so every MediaPlayer created
        // afterwards lands in players; playing() reads the last element and needs at least one.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        // One listener prints state changes, events and errors for both the live and the VOD
        // player.
        PlayerListener printer = new PlayerListener() {
            @Override
            public void onStateChanged(Constants.State state) {
                System.out.println("  state " + state);
            }

            @Override
            public void onEvent(int who, String msg) {
                System.out.println("  event " + who + " " + msg);
            }

            @Override
            public void onError(int what, int extra, String msg) {
                System.out.println("  error " + what + " " + msg);
            }
        };

        VHVideoPlayerView view = new VHVideoPlayerView(RuntimeEnvironment.getApplication());
        // The view is kept in a local so its watermark child can be inspected after playback
        // starts.
        final LivePlayer live = new LivePlayer.Builder().playerView(view).playerListener(printer).build();
        System.out.println("lss LivePlayer.startPlay(\"1001\", token)");
        live.startPlay("1001", "demo-token");
        // Waits up to about 5 seconds (100 rounds of 50 ms) for playback. await returns without
        // failing if the condition never holds, so the next print just shows whatever is current.
        await(live::isPlaying);
        System.out.println("live player plays " + playing());
        await(() -> view.getWaterMark() != null);
        // Child index 1 of the player view is read as the watermark image, and its FrameLayout
        // gravity is compared to RIGHT | BOTTOM.
        int gravity = ((FrameLayout.LayoutParams) view.getChildAt(1).getLayoutParams()).gravity;
        System.out.println("watermark image set, at the bottom right: " + (gravity == (Gravity.RIGHT | Gravity.BOTTOM)));
        System.out.println("room message live_start through FrameworkManager");
        // The message is JSON whose data field is itself a JSON string, hence the doubly escaped
        // quotes. The room_id 1001 is the room the live player is on.
        framework.onMessage("{\"service_type\":\"service_room\",\"data\":\"{\\\"type\\\":\\\"live_start\\\",\\\"room_id\\\":\\\"1001\\\"}\"}");
        // A single idle() only runs what is already posted to the main looper; no condition is
        // awaited here.
        idle();
        System.out.println("live pause");
        live.pause();
        idle();
        System.out.println("live resume (dispatch again)");
        live.resume();
        await(live::isPlaying);
        System.out.println("live player plays " + playing());
        System.out.println("live release");
        live.release();
        idle();

        // Built only after the live player is released, so the last created ShadowMediaPlayer
        // belongs to the VOD player when playing() is next read.
        final PelvadorPlayer vod = new PelvadorPlayer(RuntimeEnvironment.getApplication(), PelvadorPlayer.MODE_VOD);
        vod.setListener(printer);
        System.out.println("VOD startWithUrl(" + stub.dispatchUrl("vod1") + ")");
        vod.startWithUrl(stub.dispatchUrl("vod1"), "");
        await(vod::isPlaying);
        // setSpeed(3f) is called while this line is built, after isPlaying was seen true, and its
        // return value is printed inline.
        System.out.println("VOD plays " + playing() + ", duration " + vod.getDuration() + " ms, speed " + vod.setSpeed(3f));
        System.out.println("VOD pause");
        vod.pause();
        idle();
        System.out.println("VOD resume");
        vod.resume();
        idle();
        System.out.println("VOD setResolution(\"720p\") while playing");
        vod.setResolution("720p");
        // Waits for playback and for the newest MediaPlayer's source to be a 720p url, because
        // isPlaying alone can already be true from before the switch.
        await(() -> vod.isPlaying() && playing().contains("720p"));
        System.out.println("VOD plays " + playing());
        System.out.println("VOD release");
        vod.release();
        idle();
        // requests is read before stop(), while the stub is still running.
        System.out.println("stub served: " + stub.requests);
        stub.stop();
    }

    /**
     * Compares the newest MediaPlayer's DataSource with each registered url's DataSource. Returns
     * "?" when none matches, for example when a source came from an unregistered url.
     */
    private String playing() {
        DataSource source = players.get(players.size() - 1).getDataSource();
        for (String url : urls) {
            if (DataSource.toDataSource(url).equals(source)) {
                return url;
            }
        }
        return "?";
    }

    private static void idle() {
        // Runs every task due on the paused main looper. Callbacks posted there stay queued until
        // this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Checks the condition first, then idles and sleeps 50 ms, for at most 100 rounds. The
        // final idle() after the loop runs tasks posted since the last check.
        for (int i = 0; i < 100 && !done.call(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }
}
