package com.qy.kktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.Singletons;
import com.qy.kktv.home.d.Offline;
import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.offline.OfflineManager;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.program.YhDataManager;
import com.qy.kktv.home.utils.CustomDataManager;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The live screen's jobs, from the start as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LiveActivityTest {
    /**
     * Set by start. tearDown stops it when a test got that far.
     */
    private LiveScreen screen;

    @After
    public void tearDown() {
        // A test that failed before start leaves the screen null, so there is nothing to stop.
        if (screen != null) screen.stop();
    }

    /** Starts the screen with no stream played yet and no channel or list left over from another test. */
    private void start(java.util.function.Consumer<standin.BackendServer> configure) {
        // IjkMediaPlayer keeps its last data source statically. Without this reset, plays could
        // match the previous test's stream.
        Singletons.reset(IjkMediaPlayer.class, "sLastDataSource");
        Singletons.reset(LivePresenter.class, "mCurChannel");
        Singletons.reset(LivePresenter.class, "mCurrentChannelList"); // an earlier test's list and category
        Singletons.reset(LivePresenter.class, "mCurrentDataType");
        // configure may be null, as it is in most tests.
        screen = LiveScreen.start(configure);
    }

    /** Whether the player gets the server's stream of that channel (a path such as "/live/cctv5/"). */
    private boolean plays(String path) {
        // Polls for up to 15 s. contains lets a path match any stream URL under it, such as
        // /live/cctv1/720.m3u8?src=b for the path /live/cctv1/.
        return screen.waitUntil(() -> IjkMediaPlayer.getLastDataSource() != null
                && IjkMediaPlayer.getLastDataSource().contains(path), 15000);
    }

    /** Waits for the first channel, then closes the channel menu that opens at start. */
    private void startPlayingWithTheMenuClosed() {
        startPlayingWithTheMenuClosed(null);
    }

    private void startPlayingWithTheMenuClosed(java.util.function.Consumer<standin.BackendServer> configure) {
        start(configure);
        // The first channel must be playing before the open menu is checked.
        assertTrue(plays("/live/cctv1/"));
        assertTrue(screen.activity().isShowingChannelMenu());
        screen.waitFor(1000); // the menu takes focus
        screen.key(KeyEvent.KEYCODE_BACK);
        // Allows up to 2 s after Back for the menu to close.
        assertTrue(screen.waitUntil(() -> !screen.activity().isShowingChannelMenu(), 2000));
    }

    /**
     * The keys are sent one right after another, so 2 and then 1 form 21 before the timer commits
     * it.
     */
    private void digits(int... codes) {
        for (int code : codes) screen.key(code);
        // the digit timer (2.5 s) commits the number
        screen.waitFor(3000);
    }

    @Test
    public void splashThenTheFirstChannelPlaysTheServersStream() {
        // With null there is no extra configuration, so the server's default list is used and
        // cctv1 comes first.
        start(null);
        assertTrue(plays("/live/cctv1/"));
        // The channel's name must also appear on screen, not only reach the player.
        assertTrue(screen.shownText().contains("CCTV-1"));
    }

    @Test
    public void channelUpAndDownSwitchAndTheLastChannelPlaysAfterARestart() {
        startPlayingWithTheMenuClosed();
        // Down moves from cctv1 to the next channel, cctv5, and Up goes back. The channel keys do
        // the same.
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(plays("/live/cctv5/"));
        screen.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(plays("/live/cctv1/"));
        screen.key(KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertTrue(plays("/live/cctv5/"));
        screen.key(KeyEvent.KEYCODE_CHANNEL_UP);
        assertTrue(plays("/live/cctv1/"));
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(plays("/live/cctv5/"));
        assertTrue(screen.shownText().contains("CCTV-5"));

        // Stopping and starting again makes a new activity, and cctv5, the last channel watched,
        // must play first in it.
        screen.stop();
        start(null);
        assertTrue(plays("/live/cctv5/"));
    }

    @Test
    public void numberKeysPlayAChannelShowTheOfflineNoticeAndTheRadioView() {
        startPlayingWithTheMenuClosed();
        digits(KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_1);
        assertTrue(plays("/live/hunan/"));

        // the server lists cctv13 as offline for the current hour
        digits(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3);
        // the offline picture of the server's config (heart.json offline_pic) in place of the text
        ViewGroup offline = screen.activity().findViewById(R.id.fl_offline);
        // The first child of fl_offline holds the notice, and that child's second child is the
        // picture, which must become visible within 3 s.
        assertTrue(screen.waitUntil(() -> offline.getChildCount() > 0
                && ((ViewGroup) offline.getChildAt(0)).getChildAt(1).getVisibility() == View.VISIBLE, 3000));
        assertNotNull(((ImageView) ((ViewGroup) offline.getChildAt(0)).getChildAt(1)).getDrawable());
        // With the picture shown, the offline text must not appear.
        assertFalse(screen.shownText().contains("该频道暂时停播"));
        // The offline channel does not take over the player: the last source is still hunan.
        assertTrue(IjkMediaPlayer.getLastDataSource().contains("/live/hunan/"));

        // 61 picks the radio channel cnr1. It plays with no offline text, and the radio view is
        // visible.
        digits(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_1);
        assertTrue(plays("/live/cnr1/"));
        assertFalse(screen.shownText().contains("该频道暂时停播"));
        assertEquals(View.VISIBLE, screen.activity().findViewById(R.id.fl_radio).getVisibility());
    }

    @Test
    public void aLongOkOpensTheSettingsAndNotTheChannelMenu() {
        startPlayingWithTheMenuClosed();
        // A long press of the centre key opens settings and leaves the channel menu closed.
        screen.longKey(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen.activity().isShowSettingMenu());
        assertFalse(screen.activity().isShowingChannelMenu());
        // The IS_COMPETE_SETTING_TIP preference must be true afterwards.
        assertTrue(LocalDataPref.getInstance().getBoolean("IS_COMPETE_SETTING_TIP", false));
    }

    @Test
    public void withOneChannelUpSaysThereIsNoPreviousAndDownNoNext() {
        // a new process starts with no favourites and no user channels (an earlier test's USB list) in memory
        LocalDataPref.getInstance().getTempCollect().clear();
        CustomDataManager.getInstance().setUserChannelList(null);
        // serveOnly leaves cctv1 as the only channel, so both ends of the list are the same
        // channel.
        startPlayingWithTheMenuClosed(server -> server.serveOnly("cctv1"));
        screen.key(KeyEvent.KEYCODE_DPAD_UP);
        // The first toast may come after the key returns, so it is awaited for up to 1 s. By then
        // the second one is expected at once.
        assertTrue(screen.waitUntil(() -> ShadowToast.getLatestToast() != null
                && "没有上一个频道了".equals(LiveScreen.text(ShadowToast.getLatestToast())), 1000));
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("没有下一个频道了", LiveScreen.text(ShadowToast.getLatestToast()));
    }

    @Test
    public void menuOpensTheSettingsWhoseFirstRowSwitchesTheSource() {
        startPlayingWithTheMenuClosed();
        screen.key(KeyEvent.KEYCODE_MENU);
        assertTrue(screen.activity().isShowSettingMenu());
        // Half a second lets the panel open and take focus before keys are sent to it.
        screen.waitFor(500);
        // row 0 (信号源), into its list, the second source, OK
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The second source is told apart by its src=b query on the same channel path.
        assertTrue(plays("/live/cctv1/720.m3u8?src=b"));
    }

    @Test
    public void okOpensTheMenuAndBackTheExitDialogWhoseExitEndsTheScreen() {
        startPlayingWithTheMenuClosed();
        // The centre key on a playing channel opens the channel menu, Back closes it, and a second
        // Back opens the exit dialog.
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen.activity().isShowingChannelMenu());
        screen.key(KeyEvent.KEYCODE_BACK);
        assertFalse(screen.activity().isShowingChannelMenu());

        screen.key(KeyEvent.KEYCODE_BACK);
        assertTrue(screen.activity().isShowExitDialog());
        // Waits up to 2 s for the dialog's question text to show.
        assertTrue(screen.waitUntil(() -> screen.shownText().contains("确定退出吗"), 2000));
        // to the exit button, the rightmost: the dialog asks focus for it before it is attached,
        // which this host's default touch mode refuses (a TV's does not), so focus starts left
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // exitApp ends the process after finish(): the test's JVM stays
        SecurityManager before = System.getSecurityManager();
        // This manager allows every permission but turns an exit into an exception the test can
        // catch.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        } catch (SecurityException exited) {
            // the exit was asked for
        } finally {
            // Restored in finally, so later tests run with the manager that was in place before.
            System.setSecurityManager(before);
        }
        // The activity counts as finishing even though the exit of the process was blocked.
        assertTrue(screen.activity().isFinishing());
    }

    @Test
    public void theNoNetworkDialogShowsWhenTheServerIsDown() {
        // The server is marked down before the app starts, and the wifi dialog gets up to 15 s to
        // appear.
        start(server -> server.setDown(true));
        assertTrue(screen.waitUntil(() -> screen.activity().isShowWifiDialog(), 15000));
    }

    /**
     * An empty answer where the address of the channel list is asked: the next source is tried,
     * the old channel link after the zip one, the backup link after the old one.
     */
    @Test
    public void anEmptyAnswerForTheChannelListAddressTriesTheNextSource() throws IOException {
        // At first both channel-list addresses answer empty, so the app must fall through to the
        // backup link.
        HttpServer front = emptyAnswers("/api/getChannelZipUrl", "/api/getChannelUrl");
        try {
            start(server -> {
                System.setProperty("kktv.domain", "http://127.0.0.1:" + front.getAddress().getPort());
                System.setProperty("kktv.bak.channel", server.getBaseUrl() + "/ch.json");
            });
            assertTrue(plays("/live/cctv1/"));
            screen.stop();

            front.removeContext("/api/getChannelUrl");
            start(server -> System.setProperty("kktv.domain", "http://127.0.0.1:" + front.getAddress().getPort()));
            assertTrue(plays("/live/cctv1/"));
            assertEquals(1, screen.server.hits("/api/getChannelUrl"));
        } finally {
            // stop(0) closes the front server at once, without waiting for open exchanges.
            front.stop(0);
            System.clearProperty("kktv.bak.channel");
        }
    }

    /** A server on loopback that answers these paths with an empty body and sends the rest on to
     *  the stand-in server the app was pointed at first. */
    private static HttpServer emptyAnswers(String... paths) throws IOException {
        // Port 0 takes any free port, and a backlog of 0 means the system default.
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context handles every path that has no more specific context and answers it
        // with a 302 to the same URI on kktv.config.host.
        front.createContext("/", exchange -> {
            String backend = System.getProperty("kktv.config.host");
            exchange.getResponseHeaders().add("Location", backend + exchange.getRequestURI());
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        for (String path : paths) {
            front.createContext(path, exchange -> {
                // A 200 with no body is the empty answer.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
        }
        front.start();
        return front;
    }

    @Test
    public void theChannelLeftTakesItsComingStopTimeAndItsGuideAlong() {
        startPlayingWithTheMenuClosed();
        // cctv5 goes off air in 3 s
        Map<String, Offline.DataBean> offline = ReflectionHelpers.getField(OfflineManager.getInstance(), "offlineMap");
        long now = System.currentTimeMillis();
        offline.put("cctv5", new Gson().fromJson("{\"channelId\":\"cctv5\",\"beginTime\":" + (now + 3000)
                + ",\"endTime\":" + (now + 3600000) + "}", Offline.DataBean.class));
        // Leaving cctv5 before its stop time must leave no notice behind: 4 s later, past the 3 s
        // mark, nothing offline shows on cctv1.
        try {
            screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
            assertTrue(plays("/live/cctv5/"));
            screen.waitFor(500);
            screen.key(KeyEvent.KEYCODE_DPAD_UP);
            assertTrue(plays("/live/cctv1/"));
            screen.waitFor(4000);
            assertEquals(View.GONE, screen.activity().findViewById(R.id.fl_offline).getVisibility());
        } finally {
            // Removed in finally so the made-up stop time does not reach other tests.
            offline.remove("cctv5");
        }

        // cctv1's guide is in the bill; then a channel the guide server has nothing for
        TextView current = ReflectionHelpers.getField(screen.activity().getLiveView(), "mBillCurrent");
        // cctv1 has a guide, so the bill's current line carries the now-playing prefix.
        assertTrue(current.getText().toString().startsWith("正在播放："));
        Map<String, Program> guides = ReflectionHelpers.getField(YhDataManager.getInstance(), "mProgramMap");
        // Dropping the cached hunan guides forces a new fetch.
        guides.keySet().removeIf(key -> key.startsWith("hunan-"));
        // Nothing listens on loopback port 1, so the guide fetch fails, and the bill line must end
        // up empty rather than keep cctv1's text.
        System.setProperty("kktv.epg.host", "http://127.0.0.1:1");
        try {
            digits(KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_1);
            assertTrue(plays("/live/hunan/"));
            assertEquals("", current.getText().toString());
        } finally {
            screen.server.pointAppAtMe();
        }
    }

    @Test
    public void resumePlaysOnFromWherePauseStoppedLiveAndTimeShifted() {
        startPlayingWithTheMenuClosed();
        LivePresenter presenter = screen.activity().getLivePresenter();
        // Taken right before the pause. After 3 s paused, the resume point must still be within
        // 0.5 s of it, not 3 s later.
        long pausedAt = System.currentTimeMillis();
        presenter.pausePlay();
        screen.waitFor(3000);
        presenter.resumePlay();
        assertTrue(Math.abs(presenter.getShiftPlayTime() - pausedAt) < 500);

        // an hour back: about 2 s play, then a pause
        long start = System.currentTimeMillis() - 3600000;
        long began = System.currentTimeMillis();
        // Plays a 30-minute window that starts one hour ago.
        presenter.playShiftTime(start, start + 1800000);
        screen.waitFor(2000);
        pausedAt = System.currentTimeMillis();
        presenter.pausePlay();
        screen.waitFor(3000);
        presenter.resumePlay();
        // The expected point is the window start plus the time played before the pause, about
        // start + 2000 ms here, within 0.5 s.
        assertTrue(Math.abs(presenter.getShiftPlayTime() - (start + pausedAt - began)) < 500);
        // The resumed stream's URL must carry that point as seekTo.
        assertTrue(plays("seekTo=" + presenter.getShiftPlayTime()));
    }

    @Test
    public void aSwipeWhoseDownWentElsewhereIsIgnored() {
        startPlayingWithTheMenuClosed();
        // Only MOVE and UP events are sent, with no DOWN: moves at y 400 and 250, then UP at 100,
        // 10 ms apart, a 300 px upward swipe.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            screen.activity().onTouchEvent(MotionEvent.obtain(t, t + i * 10,
                    i < 2 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 400, 400 - i * 150, 0));
        }
        screen.waitFor(500);
        // The player still has cctv1, so the swipe changed no channel.
        assertTrue(IjkMediaPlayer.getLastDataSource().contains("/live/cctv1/"));
    }

    @Test
    public void theSettingsPanelOutlivesARecreatedScreen() {
        startPlayingWithTheMenuClosed();
        screen.key(KeyEvent.KEYCODE_MENU);
        assertTrue(screen.activity().isShowSettingMenu());
        // the system ends the screen and makes it anew from its saved state
        Bundle saved = new Bundle();
        // The old activity's state is saved, and then the activity is ended the way the system
        // would end it.
        screen.controller.saveInstanceState(saved).pause().stop().destroy();
        // The new activity is built from that bundle. It is not screen's own activity, so it is
        // ended separately in finally.
        ActivityController<LiveActivity> again = Robolectric.buildActivity(LiveActivity.class).setup(saved);
        try {
            screen.waitFor(1000);
            // The settings panel's text must show again after the rebuild.
            assertTrue(screen.shownText().contains("解码方式"));
        } finally {
            again.pause().stop().destroy();
        }
    }
}
