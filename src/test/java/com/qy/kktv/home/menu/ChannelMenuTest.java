/*
 * Drives the live screen from a cold start with remote-control key events and checks the channel
 * menu: categories and their channels, the region sub-list, the programme guide with live and
 * time-shifted play, appointments and their alarms, favourites by long press, share-code import,
 * the self-built category and the feedback QR block. Most tests begin with openAtStart, which
 * waits until the menu is open on CCTV-1 with its guide dates loaded, and tearDown stops the
 * screen so no state reaches the next test. Assertions read the UI back through small helpers:
 * focusedText searches the windows from the top down for the focused view and joins its visible
 * texts, channelList does the same for the channel list, and playing reads the last URL handed to
 * IjkMediaPlayer. Time passes either through the screen's waitFor and waitUntil or by idling the
 * main looper directly with idle.
 */
package com.qy.kktv.home.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.LiveScreen;
import com.qy.kktv.R;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.Singletons;
import com.qy.kktv.home.db.DBManager;
import com.qy.kktv.home.recyclerview.BaseAdapter;
import com.qy.kktv.home.recyclerview.CustomAdapterListener;
import com.qy.kktv.home.yh.ProYhHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The channel menu's jobs, from the start and with the keys a remote sends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ChannelMenuTest {
    /**
     * One hour in milliseconds; guide slots are hourly, so programme starts and ends are
     * thisHour() plus or minus whole multiples of it.
     */
    private static final long HOUR = 3600 * 1000L;

    /**
     * Set by each test when it starts the screen; it stays null if a test fails before that, hence
     * the null check in tearDown.
     */
    private LiveScreen screen;

    @After
    public void tearDown() {
        if (screen != null) screen.stop();
    }

    @Test
    public void categoriesThenTheirChannelsAClickPlaysAndTheMenuCloses() {
        openAtStart();
        // LEFT moves focus from the channel list to the category list. DOWN to the second category
        // swaps the channel list to that category's channels on focus alone, with no click.
        screen.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("中央频道", focusedText());
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("卫视频道", focusedText());
        assertTrue(channelList().contains("湖南卫视"));
        // RIGHT enters the channel list at its first row and DOWN moves to the second; OK there
        // closes the menu and plays that channel, which is checked by the path of the URL the
        // player was given.
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(focusedText().contains("浙江卫视"));
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(menuShown());
        assertTrue(screen.waitUntil(() -> playing().contains("/live/zhejiang/"), 5000));

        // With the menu closed, OK reopens it and BACK closes it again.
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(menuShown());
        screen.key(KeyEvent.KEYCODE_BACK);
        assertFalse(menuShown());

        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The reopened menu is still shown after 19 seconds of idle time and gone 1.5 seconds
        // later, so it hides by itself somewhere between 19 and 20.5 seconds without a key.
        idle(19000);
        assertTrue(menuShown());
        idle(1500);
        assertFalse(menuShown());
    }

    @Test
    public void aChannelRowRefreshedInPlaceIsTrackedOnce() {
        openAtStart();
        RecyclerView list = screen.activity().findViewById(R.id.mkt_channel_list);
        BaseAdapter adapter = (BaseAdapter) list.getAdapter();
        int rows = adapter.getViewHolders().size();
        adapter.notifyItemChanged(0, "refresh");
        screen.waitFor(200);
        assertEquals(rows, adapter.getViewHolders().size());
        View.OnFocusChangeListener focus = list.getChildAt(0).getOnFocusChangeListener();
        assertFalse(((CustomAdapterListener.ProxyOnFocusChangeListener) focus).getProxy() instanceof CustomAdapterListener.ProxyOnFocusChangeListener);
    }

    @Test
    public void theRegionCategoryShowsRegionsThenThatRegionsChannels() {
        openAtStart();
        screen.key(KeyEvent.KEYCODE_DPAD_LEFT);
        // Three DOWNs from the first category reach the fourth, the region one. Its region list
        // shows, and the channel list fills with the first region's channels.
        for (int i = 0; i < 3; i++) screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("地方频道", focusedText());
        assertEquals("北京\n上海\n广东\n浙江", texts(screen.activity().findViewById(R.id.vgv_region_list)));
        assertTrue(screen.waitUntil(() -> channelList().contains("北京新闻"), 1000));

        // RIGHT focuses the first region, and two DOWNs reach the third. Focus alone replaces the
        // first region's channels with that region's channels; RIGHT then OK plays the first of
        // them.
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("北京", focusedText());
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("广东", focusedText());
        assertTrue(screen.waitUntil(() -> channelList().contains("广东新闻") && !channelList().contains("北京新闻"), 1000));
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen.waitUntil(() -> playing().contains("/live/gd_news/"), 5000));
    }

    @Test
    public void theGuideLiveSwitchesTheChannelAnEndedProgrammePlaysTimeShifted() {
        openAtStart();
        // DOWN focuses the second channel, CCTV-5, and RIGHT enters its guide on the date column
        // at today. The column has eight dates, and the day holds 24 hourly programmes once
        // loaded.
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("今天", focusedText());
        assertEquals(8, count(R.id.kk_date));
        assertTrue(screen.waitUntil(() -> count(R.id.mkt_program_list) == 24, 5000));
        // RIGHT from a date focuses the programme of the current hour. OK on it plays live, so the
        // URL carries no seekTo.
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(focusedText().startsWith(String.format("%tH:00", thisHour())));
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(menuShown());
        assertTrue(screen.waitUntil(() -> playing().contains("/live/cctv5/") && !playing().contains("seekTo"), 5000));

        // yesterday, at this hour: ended, so it plays time-shifted
        long start = thisHour() - 24 * HOUR;
        // OK reopens the menu on the playing channel. RIGHT, UP moves the date to yesterday, and
        // after its guide loads RIGHT lands on the same hour.
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen.waitUntil(() -> focusedText().contains("CCTV-5"), 1000));
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        screen.key(KeyEvent.KEYCODE_DPAD_UP);
        screen.waitFor(500);
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(menuShown());
        // An ended programme plays from its start to its end, given as epoch milliseconds. For
        // example, seekTo = thisHour() − 86 400 000 and endPlayTime is 3 600 000 later.
        assertTrue(screen.waitUntil(() -> playing().contains("/live/cctv5/1080.m3u8?src=a&seekTo=" + start + "&endPlayTime=" + (start + HOUR)), 5000));

        // the time-shift panel: dates, that day's programmes, the seek bar
        screen.key(KeyEvent.KEYCODE_DPAD_LEFT);
        // LEFT during time-shifted play opens the panel, which lists yesterday among its dates.
        // After DOWN then RIGHT, the new seekTo must be within a second of start + 60 000, one
        // minute (HOUR / 60) past the programme's start.
        screen.waitFor(500);
        assertTrue(screen.shownText().contains("昨天"));
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(screen.waitUntil(() -> Math.abs(seekTo() - (start + HOUR / 60)) < 1000, 5000));

        // a day whose guide fails to load is loaded again when it is chosen again
        screen.key(KeyEvent.KEYCODE_DPAD_UP);
        // Two UPs with pauses bring focus back to yesterday on the date column.
        screen.waitFor(500);
        screen.key(KeyEvent.KEYCODE_DPAD_UP);
        screen.waitFor(500);
        assertTrue(focusedText().startsWith("昨天"));
        // With the server down, LEFT makes a guide request that fails; `failed` is the hit count
        // before it, so a higher count proves the request was made.
        screen.server.setDown(true);
        int failed = screen.server.hits("/epg/epginfo");
        screen.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(screen.waitUntil(() -> screen.server.hits("/epg/epginfo") > failed, 3000));
        screen.waitFor(500);
        screen.server.setDown(false);
        int asked = screen.server.hits("/epg/epginfo");
        // After the server is back, leaving the date and choosing it again must send a new
        // request, so the failed day is not kept as loaded.
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        screen.waitFor(500);
        screen.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(screen.waitUntil(() -> screen.server.hits("/epg/epginfo") > asked, 3000));
    }

    @Test
    public void aFutureProgrammeTogglesAnAppointmentWhoseReminderShowsAtItsStart() {
        // Resetting both singletons means no database or reminder instance carries over from an
        // earlier test, so the appointment count starts at zero.
        Singletons.reset(DBManager.class, "sInstance");
        Singletons.reset(ProYhHelper.class, "sInstance");
        openAtStart();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);     // tomorrow
        screen.waitFor(500);
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);    // tomorrow at this hour
        // A programme that has not started offers an appointment, and OK books it.
        assertTrue(focusedText().contains("预约"));
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The booking work runs in a started service, so it is run here before the label, the
        // database row and the alarm are checked.
        LiveScreen.runStartedServices();
        assertTrue(focusedText().contains("已预约"));
        assertEquals(1, DBManager.getInstance(app).getAllAppointedProgram().size());
        // The alarm is set at the programme's start, tomorrow at this hour: thisHour() + 86 400
        // 000.
        long start = thisHour() + 24 * HOUR;
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(start, alarm.getTriggerAtMs());

        // Firing the alarm shows a reminder that names the channel, and BACK dismisses it.
        alarms.fireAlarm(alarm);
        screen.waitFor(200);
        assertTrue(screen.shownText().contains("您预约的节目 CCTV-5 体育《"));
        screen.key(KeyEvent.KEYCODE_BACK);
        assertFalse(screen.shownText().contains("您预约的节目"));

        // OK again cancels the booking. The label goes back, getAllAppointedProgram returns null
        // rather than an empty list when no rows remain, and no alarm is left scheduled.
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        LiveScreen.runStartedServices();
        assertTrue(focusedText().contains("预约") && !focusedText().contains("已预约"));
        assertNull(DBManager.getInstance(app).getAllAppointedProgram());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void aLongPressTogglesAFavouriteThatTheFavouritesCategoryShows() {
        LocalDataPref.getInstance().getTempCollect().clear(); // a new process starts with none in memory
        openAtStart();
        // DOWN focuses CCTV-5, and a long OK adds it to the favourites while the menu stays open.
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        screen.longKey(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(menuShown());
        // LEFT then UP reaches the favourites category above the first one; it lists CCTV-5 but
        // not the unfavourited CCTV-1.
        screen.key(KeyEvent.KEYCODE_DPAD_LEFT);
        screen.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("我的收藏", focusedText());
        assertTrue(channelList().contains("CCTV-5 体育") && !channelList().contains("CCTV-1"));

        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // A long OK on a favourite removes it. The row leaves the list at once, and the empty text
        // shows in its place.
        screen.longKey(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(menuShown());
        assertFalse(channelList().contains("CCTV-5 体育"));   // the row goes
        assertTrue(screen.shownText().contains("暂无频道"));
    }

    @Test
    public void aShareCodesChannelsAreListedInTheSelfBuiltCategory() {
        openAtStart();
        screen.key(KeyEvent.KEYCODE_DPAD_LEFT);
        // Five DOWNs from the first category reach the sixth, the share-code one.
        for (int i = 0; i < 5; i++) screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("分享码", focusedText());
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < 6; i++) screen.key(KeyEvent.KEYCODE_0);   // the stand-in's code 000000
        // After six digit keys fill the code, DOWN moves to the confirm control and OK submits it;
        // the success toast comes once the server has answered.
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen.waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
        // The shared channels land in the category below, after its management row.
        screen.key(KeyEvent.KEYCODE_DPAD_LEFT);
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("自建频道", focusedText());
        assertTrue(channelList().contains("管理自建频道") && channelList().contains("自建一台"));
    }

    @Test
    public void theSelfBuiltCategorysFirstRowOpensTheWifiTip() {
        openAtStart();
        screen.key(KeyEvent.KEYCODE_DPAD_LEFT);
        for (int i = 0; i < 6; i++) screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("自建频道", focusedText());
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(focusedText().contains("管理自建频道"));
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(menuShown());
        assertTrue(screen.waitUntil(() -> screen.shownText().contains("手机上传自建频道"), 1000));
    }

    @Test
    public void theFeedbackQrFromTheConfigShowsThreeSecondsAfterTheMenuOpens() {
        // Only the container is needed here, so the test starts the screen directly and skips
        // openAtStart.
        screen = LiveScreen.start();
        assertTrue(screen.waitUntil(() -> screen.activity().findViewById(R.id.right_container) != null, 15000));
        View block = screen.activity().findViewById(R.id.right_container);
        // The block must still be GONE at 2.9 s and VISIBLE by 3.1 s after it exists, with the QR
        // image set and the caption shown.
        screen.waitFor(2900);
        assertEquals(View.GONE, block.getVisibility());
        screen.waitFor(200);
        assertEquals(View.VISIBLE, block.getVisibility());
        assertNotNull(((ImageView) screen.activity().findViewById(R.id.img_qr)).getDrawable());
        assertEquals("扫码关注 \n 获取更多频道", texts(block));
    }

    /** The start opens the menu over the first channel, with its guide loaded. */
    private void openAtStart() {
        screen = LiveScreen.start();
        // All three conditions must hold at the same time: the menu is shown, focus is on CCTV-1,
        // and the eight dates are loaded.
        assertTrue(screen.waitUntil(() -> menuShown() && focusedText().contains("CCTV-1") && count(R.id.kk_date) == 8, 15000));
    }

    /** The items of a list of the live screen. */
    private int count(int listId) {
        // Reads the adapter's item count rather than the child views, so rows scrolled out of view
        // are counted too.
        return ((RecyclerView) screen.activity().findViewById(listId)).getAdapter().getItemCount();
    }

    private boolean menuShown() {
        return screen.activity().isShowingChannelMenu();
    }

    /**
     * The channel list's visible texts, one per line, so contains matches a channel's name.
     */
    private String channelList() {
        return texts(screen.activity().findViewById(R.id.mkt_channel_list));
    }

    /** The texts of the focused view of the top window that holds one. */
    private static String focusedText() {
        // The window roots are reversed so that later-added windows, such as dialogs over the
        // activity, are searched before the activity's own window.
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        Collections.reverse(roots);
        for (View root : roots) {
            View focus = focused(root);
            if (focus != null) return texts(focus);
        }
        // Returns an empty string rather than null, so callers can chain contains or startsWith.
        return "";
    }

    /**
     * Depth-first search that skips views which are not VISIBLE, so a focused view inside a hidden
     * container is never reported.
     */
    private static View focused(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.isFocused()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = focused(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    /**
     * The texts are joined with newlines and trimmed, which drops the last newline; the region
     * list, for example, gives "北京\n上海\n广东\n浙江".
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString().trim();
    }

    private static void texts(View v, StringBuilder sb) {
        // Null and non-visible views add nothing, and children are walked in layout order.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private static String playing() {
        // Null before anything has played, which is mapped to an empty string.
        String url = IjkMediaPlayer.getLastDataSource();
        return url == null ? "" : url;
    }

    /** The start of the hour now: the stand-in's programmes are hourly. */
    private static long thisHour() {
        // Clears minutes, seconds and milliseconds in local time, so 14:37:12.500 becomes
        // 14:00:00.000 of the same day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static long seekTo() {
        // Returns the seekTo value from the playing URL, or 0 when there is none, as in live play.
        Matcher m = Pattern.compile("seekTo=(\\d+)").matcher(playing());
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    /** App time passes with nothing else to wait for. */
    private static void idle(long ms) {
        // Moves the main looper's clock forward and runs what falls due, such as the menu's hide
        // timer, without real waiting.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
