/*
 * Robolectric tests of the live player and the VOD/live PelvadorPlayer against a stub LSS server.
 * setUp starts the stub, points FrameworkManager at it, and registers every play URL the stub can
 * hand out as 60-second shadow media. A create listener records each MediaPlayer, so playing() can
 * map the newest one back to its URL. Listener callbacks go into events as "state …", "event who
 * msg" or "error what msg", and the tests assert on those strings and on the stub's request log.
 * The helpers await and idle drive the main looper so that posted callbacks run.
 */
package com.pelvador;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;

import com.pelvador.framework.FrameworkManager;
import com.pelvador.lss.live.LivePlayer;
import com.pelvador.player.Constants;
import com.pelvador.player.PelvadorPlayer;
import com.pelvador.player.PlayerListener;
import com.pelvador.player.stream.play.impl.VHVideoPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkstub.LssStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, so the await loops can read the list while listener callbacks append to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Every MediaPlayer the shadow creates, in creation order; the last one is the player in use.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * All play URLs the stub can return for the rows in setUp; playing() searches only these.
     */
    private final List<String> urls = new ArrayList<>();
    private LssStubServer stub;
    private LivePlayer live;
    private PelvadorPlayer pp;

    private final PlayerListener listener = new PlayerListener() {
        @Override
        public void onStateChanged(Constants.State state) {
            events.add("state " + state);
        }

        @Override
        public void onEvent(int who, String msg) {
            events.add("event " + who + " " + msg);
        }

        @Override
        public void onError(int what, int extra, String msg) {
            events.add("error " + what + " " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        stub = new LssStubServer();
        // The base URL must end in "/", because url() appends the path without its leading slash.
        FrameworkManager.getInstance().baseUrl = stub.start();
        // Each row is an id, a URL field and a resolution. The "same" row for room 1001 yields
        // more than one URL, since same-a.flv and same-b.flv are both used later.
        for (String[] r : new String[][] {{"1001", "rtmp_url", "same"}, {"1001", "rtmp_url", "720p"}, {"1001", "rtmp_url", "916crop"},
                {"vod1", "hls_domainname", "same"}, {"vod1", "hls_domainname", "720p"},
                {"vod2", "hls_domainname", "same"}}) {
            urls.addAll(stub.playUrls(r[0], r[1], r[2]));
        }
        for (String url : urls) {
            // MediaInfo(60000, 0) gives each source a 60000 ms duration and no preparation delay,
            // which is why getDuration reports 60000 and prepare completes at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
    }

    @After
    public void tearDown() {
        if (live != null) {
            // Players are released before the stub stops, so no request reaches a closed server.
            live.release();
        }
        if (pp != null) {
            pp.release();
        }
        stub.stop();
    }

    // Play info, dispatch, the url reaches the live player; a start while started is refused.
    @Test
    public void startPlayPlaysTheDispatchedUrl() throws Exception {
        live = new LivePlayer.Builder().playerView(new VHVideoPlayerView(app)).playerListener(listener).build();
        live.startPlay("1001", "token");
        await(live::isPlaying);
        assertEquals(url("/live/1001/same-a.flv"), playing());
        // -261 carries the resolutions the stream offers, and -260 the one chosen.
        assertTrue(events.contains("event -261 [\"same\",\"720p\",\"480p\",\"916crop\"]"));
        assertTrue(events.contains("event -260 same"));
        assertEquals(Constants.State.START, live.getState());

        live.startPlay("1001", "token");
        // The sleep and idle give a second start time to send a request; the play_info count still
        // being 1 shows it was refused.
        Thread.sleep(300);
        idle();
        assertEquals(1, count("POST /v1/lss/play_info"));
    }

    // Room messages through FrameworkManager; live_converted dispatches again, and none arrives
    // after release.
    @Test
    public void roomMessagesBecomeEvents() throws Exception {
        live = new LivePlayer.Builder().playerListener(listener).build();
        live.startPlay("1001", "token");
        await(live::isPlaying);
        FrameworkManager.getInstance().onMessage(room("live_start"));
        FrameworkManager.getInstance().onMessage(room("live_over"));
        // A service_chat message creates no room event; only service_room types reach the
        // listener.
        FrameworkManager.getInstance().onMessage("{\"service_type\":\"service_chat\",\"data\":\"{}\"}");
        idle();
        assertTrue(events.contains("event -272 {\"type\":\"live_start\"}"));
        assertTrue(events.contains("event -273 {\"type\":\"live_over\"}"));

        events.clear();
        // live_converted dispatches again, so dispatch_play is called twice in total.
        FrameworkManager.getInstance().onMessage(room("live_converted"));
        await(live::isPlaying);
        assertEquals(2, count("GET /api/dispatch_play"));
        assertTrue(events.contains("event -260 same"));

        live.release();
        live = null;
        // After release the message no longer causes a dispatch; the count stays at 2.
        FrameworkManager.getInstance().onMessage(room("live_converted"));
        assertEquals(2, count("GET /api/dispatch_play"));
    }

    // Play-info failures: no request without room or token, code != 200, no stream, no network.
    @Test
    public void playInfoFailuresAreReported() throws Exception {
        live = new LivePlayer.Builder().playerListener(listener).build();
        live.startPlay("", "token");
        live.startPlay("1001", "");
        Thread.sleep(200);
        // With an empty room or token, no request reaches the stub at all.
        assertTrue(stub.requests.isEmpty());

        live.startPlay("1003", "token");
        await(() -> !events.isEmpty());
        assertEquals("error -1 room is closed", events.get(0));

        live.startPlay("1002", "token");
        await(() -> events.size() > 1);
        assertEquals("event -275 There is no stream push !", events.get(1));
        // No stream means no dispatch is tried.
        assertEquals(0, count("GET /api/dispatch_play"));

        stub.stop();
        live.startPlay("1001", "token");
        await(() -> events.size() > 2);
        // The stub is stopped, so the play-info call fails and is reported as event -1.
        assertEquals("event -1 error network,please try later！", events.get(2));

        // an event posted before release() and run after it is dropped
        FrameworkManager.getInstance().baseUrl = stub.start();
        live.startPlay("1002", "token");
        // Waits, for at most about 2 s, until the main looper holds a queued task, meaning the
        // event has been posted but has not yet run.
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        live.release();
        live = null;
        idle();
        assertEquals(3, events.size());
    }

    // VOD plays the hls_domainname url; seek, speed, looping, duration and position; another
    // resolution or the same video again goes on from the position, another video starts at 0.
    @Test
    public void vodPlaysTheHlsUrl() throws Exception {
        pp = new PelvadorPlayer(app, PelvadorPlayer.MODE_VOD);
        pp.setListener(listener);
        pp.setLooping(true);
        pp.startWithUrl(stub.dispatchUrl("vod1"), "");
        await(pp::isPlaying);
        assertEquals(url("/vod/vod1/same.m3u8"), playing());
        assertTrue(players.get(players.size() - 1).isLooping());
        assertEquals(60000, pp.getDuration());
        pp.seekTo(30000);
        idle();
        assertTrue(pp.getPosition() >= 30000);
        // 3 comes back as 2 and 0.1 as 0.25, so setSpeed returns the speed actually used, held
        // between those values.
        assertEquals(2f, pp.setSpeed(3f), 0);
        assertEquals(0.25f, pp.setSpeed(0.1f), 0);

        pp.setResolution("720p");
        await(() -> url("/vod/vod1/720p.m3u8").equals(playing()) && pp.isPlaying());
        assertTrue(pp.getPosition() >= 30000);
        // The current player count lets the next await wait for a newly opened player, not the old
        // one.
        int opened = players.size();
        pp.startWithUrl(stub.dispatchUrl("vod1"), "");
        await(() -> players.size() > opened && pp.isPlaying());
        assertTrue(String.valueOf(pp.getPosition()), pp.getPosition() >= 30000);
        pp.startWithUrl(stub.dispatchUrl("vod2"), "");
        await(() -> url("/vod/vod2/same.m3u8").equals(playing()) && pp.isPlaying());
        // A different video starts near 0, so the kept position applies only to the same video.
        assertTrue(String.valueOf(pp.getPosition()), pp.getPosition() < 30000);
    }

    // Pause, resume through dispatch, resolution change while playing, stop, release.
    @Test
    public void controlsDriveDispatch() throws Exception {
        pp = new PelvadorPlayer(null, PelvadorPlayer.MODE_LIVE);
        pp.setListener(listener);
        pp.startWithUrl(stub.dispatchUrl("1001"), "");
        await(pp::isPlaying);
        pp.pause();
        assertFalse(pp.isPlaying());
        pp.resume();
        await(pp::isPlaying);
        // Resume dispatches again, which gives the second dispatch_play.
        assertEquals(2, count("GET /api/dispatch_play"));

        pp.setResolution("720p");
        await(pp::isPlaying);
        assertEquals(url("/live/1001/720p.flv"), playing());
        assertTrue(events.contains("event -260 720p"));

        pp.stop();
        assertFalse(pp.isPlaying());
        pp.release();
        pp = null;
        assertTrue(events.contains("state END"));
    }

    // "916crop" takes the original resolution; a play error moves to the next url, then ends in -1.
    @Test
    public void dispatchTakesOriginalForCropAndMovesOnErrors() throws Exception {
        // same-a.flv throws when it is set as the data source, so the player has to move on to
        // same-b.flv.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url("/live/1001/same-a.flv")), new IOException("refused"));
        pp = new PelvadorPlayer(null, PelvadorPlayer.MODE_LIVE);
        pp.setListener(listener);
        pp.setResolution("916crop");
        pp.startWithUrl(stub.dispatchUrl("1001"), "");
        await(pp::isPlaying);
        assertEquals(url("/live/1001/same-b.flv"), playing());
        // "916crop" was asked for, but the event reports "same": the crop resolution plays the
        // original stream.
        assertTrue(events.contains("event -260 same"));

        // A server-died error on the last URL leaves no URL to move to, so playback ends in error
        // -1 and stops.
        shadowOf(players.get(players.size() - 1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        await(() -> events.get(events.size() - 1).startsWith("error"));
        assertTrue(events.get(events.size() - 1).startsWith("error -1 "));
        assertFalse(pp.isPlaying());
    }

    private String url(String path) {
        return FrameworkManager.getInstance().baseUrl + path.substring(1);
    }

    /**
     * The data value is JSON inside a JSON string; for "live_start" it gives
     * {"service_type":"service_room","data":"{\"type\":\"live_start\"}"}.
     */
    private static String room(String type) {
        return "{\"service_type\":\"service_room\",\"data\":\"{\\\"type\\\":\\\"" + type + "\\\"}\"}";
    }

    /**
     * Counts the stub's logged requests that begin with the prefix, for example "GET
     * /api/dispatch_play".
     */
    private int count(String prefix) {
        int n = 0;
        for (String request : stub.requests) {
            n += request.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    /**
     * Matches the newest player's data source against the known URLs; returns null when the source
     * is none of them.
     */
    private String playing() {
        DataSource source = shadowOf(players.get(players.size() - 1)).getDataSource();
        for (String url : urls) {
            if (DataSource.toDataSource(url).equals(source)) {
                return url;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times, 50 ms apart, which is about 5 s, and idles the main looper each round
     * so posted work runs. It does not fail on timeout; the assertions that follow do. The last
     * idle runs whatever was posted during the final wait.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }
}
