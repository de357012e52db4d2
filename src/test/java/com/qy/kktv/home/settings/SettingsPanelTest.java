/*
 * Walks the settings panel opened with MENU, row by row with remote keys, and checks that each row
 * saves what the rest of the app reads back. It covers the source, decoder, scale, favourite,
 * swap, province, start-up list, boot and remember rows, the group gate, self-built upload and
 * clearing, reset, the update check, exit, and the no-network dialog. openPanel closes the channel
 * menu that opens at start and opens the panel on row 0. choose visits the next row's page, and
 * press pauses 200 ms after each key so focus and pages settle before the next key.
 */
package com.qy.kktv.home.settings;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_MENU;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.qy.kktv.LiveActivity;
import com.qy.kktv.LiveScreen;
import com.qy.kktv.R;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.Singletons;
import com.qy.kktv.home.area.LocalManager;
import com.qy.kktv.home.dialog.ChannelManageDialog;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.utils.CustomDataManager;
import com.qy.kktv.home.utils.CustomReadUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import unnamed.PyConfigManager;

/** The settings panel (MENU) and its rows, from the start with the remote's keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SettingsPanelTest {
    private LiveScreen screen;

    @After
    public void tearDown() {
        if (screen != null) screen.stop();
    }

    private void repeat(int times, int key) {
        // Sends the same key `times` times, with press's pause after each.
        for (int i = 0; i < times; i++) press(key);
    }

    private void press(int... keys) {
        for (int key : keys) {
            screen.key(key);
            // Each key is followed by 200 ms of app time, so the next key finds the focus and page
            // it expects.
            screen.waitFor(200);
        }
    }

    /** The channel menu opens at start: BACK closes it, MENU opens the panel on row 0. */
    private void openPanel() {
        assertTrue(screen.waitUntil(() -> screen.activity().isShowingChannelMenu(), 15000));
        // The pause lets the menu take focus, so BACK closes it instead of going elsewhere.
        screen.waitFor(1000); // the menu takes focus
        press(KEYCODE_BACK);
        assertTrue(screen.waitUntil(() -> !screen.activity().isShowingChannelMenu(), 2000));
        press(KEYCODE_MENU);
        assertTrue(screen.waitUntil(() -> screen.activity().isShowSettingMenu(), 2000));
    }

    /** The next row's page: DOWN to the row, RIGHT into its page, the keys, then OK and LEFT back. */
    private void choose(int... keys) {
        // Assumes focus is on the row list, one row above the target.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        press(keys);
        press(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_LEFT);
    }

    @Test
    public void rowsZeroToEightSaveWhatTheAppReadsBack() {
        screen = LiveScreen.start();
        openPanel();
        String region = LocalManager.getInstance().getCode();
        LocalDataPref pref = LocalDataPref.getInstance();

        // Row 0: RIGHT enters the source page, DOWN picks the second source, OK applies it and
        // LEFT returns. The player switches to the 720 link, and the row shows 2 of 2.
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_LEFT);   // 0 source: the second
        assertTrue(IjkMediaPlayer.getLastDataSource().contains("/live/cctv1/720.m3u8"));
        assertTrue(screen.shownText().contains("信号源(2/2)"));
        choose(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);       // 1 decoder: 软解
        choose(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);       // 2 scale: 16:9
        choose(KEYCODE_DPAD_UP);                                               // 3 favourite: 是
        choose(KEYCODE_DPAD_UP);                                               // 4 swap up/down: 是
        choose(KEYCODE_DPAD_DOWN);                                             // 5 province: the next
        choose(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN);           // 6 start-up list: 进入收藏
        choose(KEYCODE_DPAD_UP);                                               // 7 start on boot: 是
        choose(KEYCODE_DPAD_UP);                                               // 8 remember source: 是

        // Option indexes as saved: three DOWNs from the first option give 2 for the decoder and 3
        // for the scale, and UP, UP, DOWN gives 1 for the start-up list.
        assertEquals(2, pref.getInt(LocalDataPref.USER_DECODE_CBL, -1));
        assertEquals(3, pref.getInt(LocalDataPref.USER_SCALE_CBL, -1));
        assertTrue(pref.isContainChannelCollect(LivePresenter.getCurrentPlayChannel()));
        assertTrue(pref.getSwitchReverse());
        assertNotEquals(region, LocalManager.getInstance().getCode());
        assertEquals(1, pref.getInt(LocalDataPref.CHANNEL_START_SETTINGS, -1));
        assertTrue(pref.isAutoStart());
        assertTrue(pref.getBoolean(LocalDataPref.KEY_JIYI_LAST, false));

        // Read back: UP now goes forward (CCTV-5), DOWN back to CCTV-1 on the remembered source.
        press(KEYCODE_BACK, KEYCODE_DPAD_UP);
        assertTrue(screen.waitUntil(() -> IjkMediaPlayer.getLastDataSource().contains("/live/cctv5/"), 3000));
        press(KEYCODE_DPAD_DOWN);
        assertTrue(screen.waitUntil(() -> IjkMediaPlayer.getLastDataSource().contains("/live/cctv1/720.m3u8"), 3000));
    }

    @Test
    public void aPageWithoutItsDataLeavesTheShownPageWorking() {
        screen = LiveScreen.start();
        openPanel();
        LocalDataPref pref = LocalDataPref.getInstance();
        // Four DOWNs show row 4's page, and then the region list is dropped.
        repeat(4, KEYCODE_DPAD_DOWN);                // 4 swap up/down: its page shows
        Singletons.reset(LocalManager.class, "sInstance");   // the region list is not loaded yet
        // Row 5's page needs the region list, so after DOWN the shown page stays row 4's. RIGHT,
        // UP and OK in it must still set swap to yes.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);   // 5: 4's page, 是
        assertTrue(pref.getSwitchReverse());

        int favourites = pref.getTempCollect().size();
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP);
        // Clearing the playing channel makes the favourite page have nothing to add, so OK on yes
        // must leave the favourites count unchanged.
        Singletons.reset(LivePresenter.class, "mCurChannel");   // no channel playing
        press(KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);   // 3 favourite: 是
        assertEquals(favourites, pref.getTempCollect().size());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-television-xhdpi")   // a 720p screen: the menu scrolls
    public void menuRowsScrolledBackShowOnlyTheFocusedRowHighlighted() {
        screen = LiveScreen.start();
        openPanel();
        // 14 DOWNs from row 0 reach row 14, 13 UPs go back to row 1 and 6 DOWNs reach row 7. Row 7
        // must be the only highlighted row, so rows recycled while scrolling keep no old
        // highlight.
        repeat(14, KEYCODE_DPAD_DOWN);
        repeat(13, KEYCODE_DPAD_UP);
        repeat(6, KEYCODE_DPAD_DOWN);
        assertEquals(Arrays.asList("开机自启动"), LiveScreen.highlighted(screen.activity().findViewById(R.id.set_menu_recyview)));
    }

    @Test
    public void rowNineHidesAGroupBehindTheLoginGate() {
        // A config with showLogin true turns on the gate before start.
        PyConfigManager.getInstance().saveUiConfig(RuntimeEnvironment.getApplication(), "{\"showLogin\":true}");
        screen = LiveScreen.start();
        openPanel();
        FragmentManager fragments = screen.activity().getSupportFragmentManager();

        repeat(9, KEYCODE_DPAD_DOWN);
        // With nobody logged in, OK on row 9 shows the login prompt toast and the login fragment
        // instead of the group dialog.
        press(KEYCODE_DPAD_CENTER);                 // login on, nobody logged in: the gate
        assertEquals("请先微信登录，立享更多权益", ShadowToast.getTextOfLatestToast());
        assertNotNull(fragments.findFragmentByTag("wx_login_set"));
        assertNull(fragments.findFragmentByTag(ChannelManageDialog.TAG));

        // With login off in the config, BACK and OK open the group dialog.
        PyConfigManager.getInstance().saveUiConfig(RuntimeEnvironment.getApplication(), "{}");
        press(KEYCODE_BACK, KEYCODE_DPAD_CENTER);   // login off: the groups
        assertNotNull(fragments.findFragmentByTag(ChannelManageDialog.TAG));
        // Deleting the first group is refused because it is the one playing. The next group is
        // deleted, and its delete type "ws" is saved.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals("不能删除正在播放的频道组", ShadowToast.getTextOfLatestToast());
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals("ws", LocalDataPref.getInstance().getDeleteType());

        // BACK and OK open the channel menu, and it no longer lists 卫视频道.
        press(KEYCODE_BACK, KEYCODE_DPAD_CENTER);   // the channel menu without 卫视频道
        assertTrue(screen.activity().isShowingChannelMenu());
        assertTrue(screen.shownText().contains("中央频道\n"));
        assertFalse(screen.shownText().contains("卫视频道"));
    }

    @Test
    public void rowsTenAndElevenUploadAndClearSelfBuiltChannels() throws Exception {
        screen = LiveScreen.start();
        openPanel();
        repeat(10, KEYCODE_DPAD_DOWN);
        press(KEYCODE_DPAD_CENTER);                 // Wi-Fi upload: the tip names the server's URL
        Matcher port = Pattern.compile("http://[^:\\s]*:(\\d+)").matcher(screen.shownText());
        assertTrue(port.find());

        // A one-part multipart body under boundary XB, holding one line in the form name,url, so
        // the upload should produce one channel named "My News".
        String body = "--XB\r\nContent-Disposition: form-data; name=\"file\"; filename=\"live.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nMy News,http://127.0.0.1/news.m3u8\n\r\n--XB--\r\n";
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + port.group(1) + "/").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=XB");
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        assertTrue(screen.waitUntil(() -> "自建数据成功".equals(ShadowToast.getTextOfLatestToast()), 3000));

        // OK closes the tip and LEFT opens the channel menu; six DOWNs reach 自建频道, which lists the
        // uploaded channel.
        press(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_LEFT);   // the channel menu's 自建频道 lists it
        repeat(6, KEYCODE_DPAD_DOWN);
        assertTrue(screen.shownText().contains("My News"));

        press(KEYCODE_BACK, KEYCODE_MENU);
        repeat(11, KEYCODE_DPAD_DOWN);
        // Row 11 asks to confirm; RIGHT moves to 确定 and OK clears both the in-memory list and the
        // saved file.
        press(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);   // clear: 确定
        assertEquals("清空自建频道成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.waitUntil(() -> CustomDataManager.getInstance().getUserChannelList().isEmpty(), 2000));
        assertFalse(CustomReadUtils.getLocalCustomChannelFile(screen.activity()).exists());
    }

    @Test
    public void rowsTwelveToFourteenResetCheckUpdateAndExit() throws Exception {
        screen = LiveScreen.start();
        openPanel();
        // A file put in the cache dir beforehand shows whether reset deletes it.
        File cached = new File(screen.activity().getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());

        repeat(12, KEYCODE_DPAD_DOWN);
        // Row 12's reset, once confirmed, deletes the cache and starts LiveActivity again.
        press(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);   // reset: 确定
        assertFalse(cached.exists());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), restart.getComponent().getClassName());

        // Row 13 must fetch update.json again; the count before is compared so earlier fetches at
        // start don't count.
        int asked = screen.server.hits("/config/update.json");
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);                      // check update
        assertTrue(screen.waitUntil(() -> screen.server.hits("/config/update.json") > asked, 3000));

        // Row 14 opens the exit dialog and closes the panel.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);                      // exit
        assertTrue(screen.activity().isShowExitDialog());
        assertFalse(screen.activity().isShowSettingMenu());
    }

    @Test
    public void noNetworkDialogOpensWifiSettingsAndExits() {
        // The server is down from the start, so the no-network dialog shows.
        screen = LiveScreen.start(server -> server.setDown(true));
        assertTrue(screen.waitUntil(() -> screen.activity().isShowWifiDialog(), 15000));
        SecurityManager before = System.getSecurityManager();
        // The replacement manager allows every permission and turns System.exit into a
        // SecurityException that carries its status. That way the exit can be seen, and the JVM
        // running the tests keeps going.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            press(KEYCODE_DPAD_RIGHT);
            // The test must fail unless the key leads to exit; status 0 is expected.
            screen.key(KEYCODE_DPAD_CENTER);        // 设置: Wi-Fi settings, then the app exits
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The earlier manager is put back even when the assertions fail.
            System.setSecurityManager(before);
        }
        // The Wi-Fi settings screen is opened before the exit, and the activity is finishing.
        Intent wifi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.WIFI_SETTINGS", wifi.getAction());
        assertTrue(screen.activity().isFinishing());
    }
}
