/*
 * Follows a link through PlayControllerKk from setDataSource to the player and back through its
 * PlayStateListener, recording each callback as a string in `events`. The link types are a plain
 * http one, one the parser cannot open and tvbus ones that play the engine's local stream. Other
 * tests cover cancelling a queued parse, the engine after a destroy, and the engine reporting
 * ready before start waits. waitFor idles the main looper until the expected event appears or 8
 * seconds pass.
 */
package com.qy.kktv.home.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qy.kktv.home.Singletons;
import com.qy.kktv.home.d.KPlaySource;
import com.zalmemex.engine.TVBusManager;
import com.zalmemex.engine.TVCore;
import com.zalmemex.engine.TVListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A link goes setDataSource → MiuiParserMain.parse → the player, and back as listener callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayControllerKkTest {

    /**
     * Callbacks may add from other threads while waitFor reads, so a copy-on-write list is used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private PlayControllerKk controller;

    @Before
    public void setUp() {
        controller = new PlayControllerKk(RuntimeEnvironment.getApplication());
        // As LivePresenter.initPlayer does with nothing saved.
        controller.setChannelSettings(0, 1);
        controller.setPlayStateListener(new PlayControllerKk.PlayStateListener() {
            public void onURLParseStart() { events.add("parseStart"); }
            public void onURLParseEnd(KPlaySource playSource) { events.add("parseEnd"); }
            public void onURLParseError(int what) { events.add("parseError"); }
            public void onError(int what, int extra, String url) { events.add("error"); }
            public void onPrepared(String url) { events.add("prepared:" + url); }
            public void onRenderStart() { }
            public void onBufferingStart() { }
            public void onBufferingEnd() { }
            public void onComplete() { }
        });
    }

    @Test
    public void channelLinkReachesThePlayerAndIsPrepared() {
        String url = "http://127.0.0.1:1/live/ch1.m3u8";
        // A plain http link reaches the player unchanged, and the prepared callback carries the
        // same URL.
        controller.setDataSource(url);
        waitFor("prepared:" + url);
        assertEquals(url, IjkMediaPlayer.getLastDataSource());
        assertTrue(controller.isPlaying());
    }

    @Test
    public void linkTheParserCannotOpenTakesTheParseErrorPath() {
        // The parser gives no source for this link, so the error path runs, parseEnd never fires
        // and the player never gets the link.
        controller.setDataSource("p2p://ch1");
        waitFor("parseError");
        assertNotEquals("p2p://ch1", IjkMediaPlayer.getLastDataSource());
        assertFalse(events.contains("parseEnd"));
    }

    @Test
    public void tvbusLinkPlaysTheEnginesLocalStream() {
        // The player gets the engine's local HLS address, while onPrepared still reports the tvbus
        // link.
        controller.setDataSource("tvbus://ch1");
        waitFor("prepared:tvbus://ch1");
        assertEquals("http://127.0.0.1:8902/ch1", IjkMediaPlayer.getLastDataSource());
    }

    @Test
    public void aStopBeforeTheQueuedParseRunsKeepsItFromRunning() {
        // setDataSource only queues the parse, so a stop before the looper runs it must stop
        // parseStart from ever firing.
        controller.setDataSource("http://127.0.0.1:1/live/ch2.m3u8");
        controller.stopPlayback();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.contains("parseStart"));
    }

    @Test
    public void tvbusLinkPlaysOnTheEnginesNewCoreAfterADestroy() {
        // After a destroy, the core singleton is cleared and the SDK is set up again, so the tvbus
        // link must play through the new core.
        TVBusManager.getInstance().destroy();
        Singletons.reset(TVCore.class, "sInstance"); // the engine makes a new core after a destroy
        TVBusManager.getInstance().initSdk();
        controller.setDataSource("tvbus://ch2");
        waitFor("prepared:tvbus://ch2");
        assertEquals("http://127.0.0.1:8902/ch2", IjkMediaPlayer.getLastDataSource());
    }

    @Test
    public void anEngineReadyBeforeStartWaitsEndsTheWaitAtOnce() throws InterruptedException {
        // Reaches into the manager's core, listener and wait lock so the test can play the
        // engine's part.
        TVBusManager manager = TVBusManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        TVCore core = ReflectionHelpers.getField(manager, "core");
        TVListener listener = ReflectionHelpers.getField(manager, "callListener");
        core.setTVListener(null); // the test reports for the engine
        Object lock = ReflectionHelpers.getField(manager, "mWaitLock");
        // While the test holds mWaitLock, the start thread blocks as it enters; once it is
        // BLOCKED, onPrepared is delivered with the lock still held. The ready signal therefore
        // comes before start waits, and after the lock is released start must return within 2
        // seconds instead of waiting.
        Thread start = new Thread(() -> manager.start("tvbus://ch3"));
        try {
            synchronized (lock) {
                start.start();
                while (start.getState() != Thread.State.BLOCKED) Thread.sleep(5);
                // the engine is ready before start gets to its wait
                listener.onPrepared("{\"hls\":\"http://127.0.0.1:8902/ch3\"}");
            }
            start.join(2000);
            assertFalse(start.isAlive());
        } finally {
            // The cleanup waits for the thread to end, puts the listener back on the core and
            // stops the stream, so later tests see the engine as before.
            start.join();
            core.setTVListener(listener);
            manager.stop("tvbus://ch3");
        }
    }

    // The parse runs on an AsyncTask thread; its result and the player's callbacks come on the main looper.
    private void waitFor(String event) {
        // Gives up after 8 seconds and fails with the events seen so far in the message.
        long end = System.currentTimeMillis() + 8000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue("no " + event + " in " + events, events.contains(event));
    }
}
