/*
 * Drives LiveMainActivity through LiveScreen on a TV-sized landscape configuration against a
 * BackendServer started for each test. It checks channel playback, remote keys, broadcasts, bus
 * events, the pay, exit, update, ad and promo dialogs, and the fallback when the server is down.
 * Most tests call start, which waits for the first channel, and then send keys, broadcasts or
 * events and poll with waitUntil on predicates such as playing and shown. All waits are in app
 * time, stepped by LiveScreen's looper. tearDown resets the singletons this process keeps between
 * tests, so ads, payment, login and sticky events from one test do not reach the next.
 */
package com.qy.kktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.view.View;
import android.widget.TextView;

import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.qy.kktv.home.ChannelActions;
import com.google.gson.Gson;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.d.CheckUpdate;
import com.qy.kktv.home.d.ExpireEvent;
import com.qy.kktv.home.d.HideTimeEvent;
import com.qy.kktv.home.d.ShowExit;
import com.qy.kktv.home.d.ShowLoginEvent;
import com.qy.kktv.home.d.ShowSetEvent;
import com.qy.kktv.home.d.ToastEvent;
import com.qy.kktv.home.d.UserInfoModel;
import com.qy.kktv.home.dialog.UpdateDialog;
import com.qy.kktv.home.fuabc.LoginFragment;
import com.qy.kktv.home.hk.CalendarDialog;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.usb.MountService;
import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.LauncherConfig;
import com.qy.kktv.home.utils.RxBus;
import com.qy.kktv.home.utils.UserManager2;
import com.qy.kktv.home.view.SplashLaunchView;
import com.qy.kktv.home.yh.YhDialog;
import com.qy.kktv.view.MobileMaskHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Consumer;

import standin.BackendServer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import unnamed.ExitDialogPy;
import unnamed.ExpireDialog;
import unnamed.ExitDialogVip;
import unnamed.ItemDialog;
import unnamed.PayQrDialog;
import unnamed.PayStateManager;
import unnamed.PlayAdDialog;
import unnamed.PromoteDialog;
import unnamed.PromoteMarketDialog;
import unnamed.SplashAdManager;
import unnamed.PyConfigManager;

/** The other version's live screen (LiveMainActivity), started by its class name, and its jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LiveMainActivityTest {
    /**
     * Set by start or by a test that calls LiveScreen.start itself; each test gets a fresh
     * instance, so it stays null if LiveScreen.start threw.
     */
    private LiveScreen screen;

    @After
    public void tearDown() throws ReflectiveOperationException {
        // The null check covers a test that failed before the screen existed; stop also ends the
        // server and clears settings.
        if (screen != null) screen.stop();
        // singletons outlive the test: no ads, no paid or logged-in user, no sticky events for the next
        Field adData = SplashAdManager.class.getDeclaredField("adData");
        // The field is private, so it is opened by reflection; nulling it on the singleton drops
        // the ad config the splash-ad test loaded.
        adData.setAccessible(true);
        adData.set(SplashAdManager.getInstance(), null);
        PayStateManager.getInstance().setVipUser(false);
        EventBus.getDefault().removeAllStickyEvents();
        UserManager2.getInstance().clearLogin();
    }

    /**
     * Only tests that expect Back to open an exit dialog pass this extra; with a null intent Back
     * does nothing.
     */
    private static Intent backExits() {
        return new Intent().putExtra(BaseActivity.backExitKey, true);
    }

    /**
     * configure runs on the server before the activity is built; the start waits up to 15 s of app
     * time for cctv1 and its banner text, and fails the test otherwise.
     */
    private void start(Intent intent, Consumer<BackendServer> configure) {
        screen = LiveScreen.start(LiveMainActivity.class, intent, configure);
        // the banner shows once the splash is gone and the first channel plays
        assertTrue(screen.waitUntil(() -> playing("cctv1") && screen.shownText().contains("CCTV-1 综合"), 15000));
    }

    /** The screen's current channel is this one and the player got its stream. */
    private boolean playing(String id) {
        // Both checks must agree: the presenter's current channel id, and the last URL given to
        // the player, which LiveScreen resets per start. For id "cctv5" that means getEpgId()
        // equals "cctv5" and the URL contains "/live/cctv5".
        LivePresenter presenter = screen.mainActivity().getLivePresenter();
        String url = IjkMediaPlayer.getLastDataSource();
        return presenter != null && presenter.getCurrentChannel() != null
                && id.equals(presenter.getCurrentChannel().getEpgId()) && url != null && url.contains("/live/" + id);
    }

    /** Whether a fragment of exactly this class is on the screen (a dialog: its window laid out). */
    private boolean shown(Class<? extends Fragment> type) {
        // Only the exact class counts, not subclasses. The loop returns on the first added,
        // non-hidden match, so a second instance is never looked at.
        for (Fragment f : screen.mainActivity().getSupportFragmentManager().getFragments()) {
            if (f.getClass() != type || !f.isAdded() || f.isHidden()) continue;
            if (!(f instanceof DialogFragment)) return true;
            Dialog dialog = ((DialogFragment) f).getDialog();
            // A committed dialog fragment is not enough: its dialog must be showing and its window
            // laid out.
            return dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isLaidOut();
        }
        return false;
    }

    @Test
    public void startsByItsNameAndPlaysAndBackOffersAPaidUserThePlainExit() {
        start(backExits(), null);
        assertTrue(LiveMainActivity.isLive());
        PayStateManager.getInstance().setVipUser(true);   // the test's own call makes the user paid
        // With backExitKey set and the user paid, Back must open ExitDialogVip rather than
        // ExitDialogPy.
        screen.key(KeyEvent.KEYCODE_BACK);
        assertTrue(screen.waitUntil(() -> shown(ExitDialogVip.class), 2000));
    }

    @Test
    public void backOffersAnUnpaidUserThePayExitWhosePayButtonOpensThePayDialogAndItsTerms() {
        start(backExits(), null);
        screen.key(KeyEvent.KEYCODE_BACK);
        assertTrue(screen.waitUntil(() -> shown(ExitDialogPy.class), 2000));
        // The fragment is looked up by its tag "ExitDialog"; its btn_exit is the rightmost of the
        // three buttons.
        View exit = ((DialogFragment) screen.mainActivity().getSupportFragmentManager().findFragmentByTag("ExitDialog"))
                .getDialog().findViewById(R.id.btn_exit);
        assertTrue(exit.getRight() <= ((View) exit.getParent()).getWidth());   // the third button whole
        screen.key(KeyEvent.KEYCODE_DPAD_LEFT);           // buttons: settings, pay, exit
        // Two lefts from any of the three buttons end on settings, so the following right always
        // lands on pay, wherever the focus started.
        screen.key(KeyEvent.KEYCODE_DPAD_LEFT);
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen.waitUntil(() -> shown(PayQrDialog.class), 2000));
        // Opening PayQrDialog from the exit dialog must also close that dialog.
        assertFalse(shown(ExitDialogPy.class));
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);          // from the products to the button: the terms
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The terms open as an ItemDialog on top of the pay dialog.
        assertTrue(screen.waitUntil(() -> shown(ItemDialog.class), 2000));
    }

    @Test
    public void remoteKeysSwitchChannelsAndOpenTheMenusButBackNeedsTheExtra() {
        // No intent, so backExitKey is unset and Back must not offer an exit.
        start(null, null);
        screen.key(KeyEvent.KEYCODE_DPAD_LEFT);           // cctv1 supports back-play: time shift
        // A fixed wait, then a single check: the calendar must already be up after 500 ms.
        screen.waitFor(500);
        assertTrue(shown(CalendarDialog.class));
        // Back here only closes the calendar dialog, before the channel keys are tried.
        screen.key(KeyEvent.KEYCODE_BACK);
        screen.waitFor(500);
        // Down moves to the next channel; the test expects cctv5 after cctv1.
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(screen.waitUntil(() -> playing("cctv5"), 5000));
        // Digits build a channel number: 2 then 1 gives 21, shown at once, while the switch to
        // hunan comes later, hence the longer 6 s wait.
        screen.key(KeyEvent.KEYCODE_2);
        screen.key(KeyEvent.KEYCODE_1);
        assertTrue(screen.shownText().contains("21"));
        assertTrue(screen.waitUntil(() -> playing("hunan"), 6000));
        screen.key(KeyEvent.KEYCODE_BACK);                // no backExitKey extra: nothing
        screen.waitFor(500);
        assertFalse(shown(ExitDialogPy.class));
        // Center on the playing channel opens the channel menu.
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen.waitUntil(() -> screen.mainActivity().isShowingChannelMenu(), 3000));

        // a touch (a phone): a tap on the right closes the menu, and the mobile guide shows once today
        new LauncherConfig(screen.mainActivity()).saveCid(MobileMaskHelper.KEY_MOBILE_MODEL, "{\"isOpen\":true}");
        // The configuration is 960x540 dp at xhdpi (2x), so 1920x1080 px; x 1800 is near the right
        // edge and y 500 is about mid-height.
        tap(1800, 500);
        assertTrue(screen.waitUntil(() -> !screen.mainActivity().isShowingChannelMenu(), 2000));
        // The mobile mask shows only because the config saved just before the tap has isOpen true.
        assertEquals(View.VISIBLE, screen.mainActivity().findViewById(R.id.mask_mobile).getVisibility());
    }

    /**
     * Down and up at one point 50 ms apart, sent straight to the activity rather than through a
     * window; the 100 ms wait runs what the tap posted.
     */
    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        screen.mainActivity().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.mainActivity().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        screen.waitFor(100);
    }

    /**
     * Sent through the application context; each caller then waits for the screen's reaction
     * rather than assuming delivery is immediate.
     */
    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    @Test
    public void voiceAppointmentClockAndUsbBroadcastsReachTheScreenOnceEvenAfterARestartAndRadioShowsItsPanel() {
        start(null, null);
        // A full lifecycle cycle before the broadcasts: afterwards each broadcast must still act
        // exactly once.
        screen.controller.pause().stop().restart().start().resume();
        send(new Intent(ChannelActions.ACTION_NEXT_CHANNEL));
        assertTrue(screen.waitUntil(() -> playing("cctv5"), 5000));
        screen.waitFor(1000);
        // After a further second it is still cctv5, so the single next-channel broadcast moved one
        // step, not two.
        assertTrue(playing("cctv5"));                     // one step, not two
        send(new Intent(ChannelActions.ACTION_PLAY_BY_NAME).putExtra("channel_name", "湖南卫视"));
        assertTrue(screen.waitUntil(() -> playing("hunan"), 5000));
        // Channel number 22 is expected to be zhejiang, one after hunan's 21.
        send(new Intent(ChannelActions.ACTION_PLAY_BY_NUM).putExtra("channel_num", 22));
        assertTrue(screen.waitUntil(() -> playing("zhejiang"), 5000));
        send(new Intent(ChannelActions.ACTION_PLAY_BY_NAME).putExtra("channel_name", "中国之声"));
        // A radio channel plays with the radio_container panel shown instead of video.
        View radio = screen.mainActivity().findViewById(R.id.radio_container);
        assertTrue(screen.waitUntil(() -> radio.getVisibility() == View.VISIBLE, 5000));
        send(new Intent("com.belvodex.base.action.play_data").putExtra("channelId", "cctv1"));
        // Switching by channel id back to a video channel must also hide the radio panel.
        assertTrue(screen.waitUntil(() -> playing("cctv1") && radio.getVisibility() == View.GONE, 5000));
        send(new Intent("com.belvodex.base.action.show_yh").putExtra("channelName", "CCTV-5 体育"));
        assertTrue(screen.waitUntil(() -> shown(YhDialog.class), 2000));

        TextView clock = screen.mainActivity().findViewById(R.id.text_current_time);
        // Emptied first, so a non-empty text proves the time tick rewrote the clock.
        clock.setText("");
        send(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(screen.waitUntil(() -> clock.getText().length() > 0, 1000));

        // The mounted path is the URI's path, "/mnt/usb_stick", which must arrive as the
        // key_mounted_path extra.
        send(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb_stick")));
        screen.waitFor(200);
        // getNextStartedService takes the oldest started-service intent not yet taken, so
        // MountService must be the first one this test started.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MountService.class.getName(), service.getComponent().getClassName());
        assertEquals("/mnt/usb_stick", service.getStringExtra("key_mounted_path"));
    }

    private static boolean toasted(String text) {
        // String.valueOf turns a missing toast into "null", so the check is false instead of
        // throwing.
        return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void busEventsToastCheckUpdateOpenSettingsAndExitHideTheClockAndTellOfExpiry() {
        start(null, null);
        RxBus.getDefault().post(new ToastEvent("一条提示"));
        assertTrue(screen.waitUntil(() -> toasted("一条提示"), 1000));
        RxBus.getDefault().post(new CheckUpdate());       // the server offers no newer version
        assertTrue(screen.waitUntil(() -> toasted("已经是最新版本了"), 5000));
        // Settings come through a sticky EventBus event, while toast, update and exit come through
        // RxBus.
        EventBus.getDefault().postSticky(new ShowSetEvent());
        assertTrue(screen.waitUntil(() -> screen.mainActivity().isShowSettingMenu(), 2000));
        RxBus.getDefault().post(new ShowExit());
        // The exit dialog opening must also close the settings menu.
        assertTrue(screen.waitUntil(() -> shown(ExitDialogPy.class) && !screen.mainActivity().isShowSettingMenu(), 2000));
        screen.key(KeyEvent.KEYCODE_BACK);
        assertTrue(screen.waitUntil(() -> !shown(ExitDialogPy.class), 2000));

        TextView clock = screen.mainActivity().findViewById(R.id.text_current_time);
        // Made visible first, so GONE can only come from the hide event.
        clock.setVisibility(View.VISIBLE);
        EventBus.getDefault().postSticky(new HideTimeEvent());
        assertTrue(screen.waitUntil(() -> clock.getVisibility() == View.GONE, 1000));

        EventBus.getDefault().postSticky(new ExpireEvent());
        assertTrue(screen.waitUntil(() -> toasted("您的会员权益已过期，请及时续费开通会员权益～"), 1000));
        // The toast comes first and the dialog follows later, within 7 s.
        assertFalse(shown(ExpireDialog.class));
        assertTrue(screen.waitUntil(() -> shown(ExpireDialog.class), 7000));
    }

    @Test
    public void aVipChannelPlaysForTheTrialThenThePayDialogComesBackUntilTheTestMakesTheUserPaid() {
        // The server marks cctv5 as a VIP channel before the app starts.
        start(null, server -> server.markVip("cctv5"));
        // the pay switches and the trial time as the pay config fetch stores them
        PyConfigManager.getInstance().savePyConfig(RuntimeEnvironment.getApplication(), "{}");
        // A 3000 trial fits the checks below: no dialog 1 s after play, the dialog within the next
        // 3 s.
        PyConfigManager.getInstance().saveUiConfig(RuntimeEnvironment.getApplication(), "{\"trySeeTime\":3000}");
        send(new Intent(ChannelActions.ACTION_PLAY_BY_NAME).putExtra("channel_name", "CCTV-5 体育"));
        assertTrue(screen.waitUntil(() -> playing("cctv5"), 5000));
        screen.waitFor(1000);
        assertFalse(shown(PayQrDialog.class));
        assertTrue(screen.waitUntil(() -> shown(PayQrDialog.class), 3000));

        screen.key(KeyEvent.KEYCODE_BACK);                // closed: checked again 6 s later
        assertTrue(screen.waitUntil(() -> !shown(PayQrDialog.class), 1000));
        // Up to 8 s, to cover the 6 s recheck after closing.
        assertTrue(screen.waitUntil(() -> shown(PayQrDialog.class), 8000));

        UserInfoModel paid = new Gson().fromJson("{\"userId\":\"1001\",\"userVip\":true}", UserInfoModel.class);
        UserManager2.getInstance().putUserInfo(paid);      // only the test's own call makes the user paid
        screen.key(KeyEvent.KEYCODE_BACK);
        // 8 s is past the 6 s recheck, so no dialog now means the paid user is no longer asked.
        screen.waitFor(8000);
        assertFalse(shown(PayQrDialog.class));
    }

    private static void idleFor(Duration time) {
        // Unlike LiveScreen.waitFor, this moves only the main looper's clock, with no real sleep,
        // so long spans of app time pass at once.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void aForcedUpdateShowsEvenWhenTodaysDialogWasSeenAndNeitherCancelNorBackCloseIt() {
        // Today's update dialog is marked as seen, which the forced update must ignore.
        LocalDataPref.getInstance().putValue("update_" + DateUtils.getTodayDateStr(), true);
        // The server is set with setUpdate(999, true) before start; the test expects a forced
        // update from it.
        start(null, server -> server.setUpdate(999, true));
        assertTrue(screen.waitUntil(() -> shown(UpdateDialog.class), 6000));
        // The update dialog is tagged "xxx".
        UpdateDialog dialog = (UpdateDialog) screen.mainActivity().getSupportFragmentManager().findFragmentByTag("xxx");
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.cancel_button).getVisibility());
        // Back must not close it either.
        screen.key(KeyEvent.KEYCODE_BACK);
        screen.waitFor(500);
        assertTrue(shown(UpdateDialog.class));
    }

    @Test
    public void theSplashAdFromTheServerShowsBeforePlayAndThePlayAdTenSecondsAfterPlayEvenOnceTheExitDialogWasOpen() {
        // LiveScreen.start is called directly, because start's wait for the banner would only end
        // after the splash, too late to see the ad.
        screen = LiveScreen.start(LiveMainActivity.class, backExits(), server -> server.useAds(true));
        // the ad config, the picture, then the splash shows it for its 3 s
        assertTrue(screen.waitUntil(() -> splashAdShown(), 15000));
        // The first channel must still come up within 8 s after the splash ad.
        assertTrue(screen.waitUntil(() -> playing("cctv1") && screen.shownText().contains("CCTV-1 综合"), 8000));
        screen.key(KeyEvent.KEYCODE_BACK);
        assertTrue(screen.waitUntil(() -> shown(ExitDialogPy.class), 2000));
        screen.key(KeyEvent.KEYCODE_BACK);
        assertTrue(screen.waitUntil(() -> !shown(ExitDialogPy.class), 2000));
        // The exit dialog opening and closing must not stop the play ad, which is given up to 11
        // s.
        assertTrue(screen.waitUntil(() -> shown(PlayAdDialog.class), 11000));
    }

    private boolean splashAdShown() {
        // Only direct children of live_container are searched; the first visible SplashLaunchView
        // decides.
        ViewGroup live = screen.mainActivity().findViewById(R.id.live_container);
        for (int i = 0; i < live.getChildCount(); i++) {
            View v = live.getChildAt(i);
            if (v instanceof SplashLaunchView && v.getVisibility() == View.VISIBLE) {
                View last = ((ViewGroup) v).getChildAt(((ViewGroup) v).getChildCount() - 1);
                // Its last child must be an ImageView with a drawable set, meaning the picture
                // from the server has loaded.
                return last instanceof ImageView && ((ImageView) last).getDrawable() != null;
            }
        }
        return false;
    }

    @Test
    public void loginPromptAndPromosFollowTheSwitchesAndTheAnsweredPromoStaysAway() {
        // An empty configure leaves the server as it is, the same as null.
        start(null, server -> { });
        Context app = RuntimeEnvironment.getApplication();
        // The showLogin switch, a logged-in unpaid user and a promo picture served by the test
        // server are stored before any prompt is asked for.
        PyConfigManager.getInstance().saveUiConfig(app, "{\"showLogin\":true}");
        UserInfoModel user = new Gson().fromJson("{\"userId\":\"1002\",\"userVip\":false}", UserInfoModel.class);
        UserManager2.getInstance().putUserInfo(user);
        new LauncherConfig(app).saveCid("VP_PROMOTE_PIC", screen.server.getBaseUrl() + "/img/promote.png");

        EventBus.getDefault().postSticky(new ShowLoginEvent());
        assertTrue(screen.waitUntil(() -> shown(LoginFragment.class), 2000));
        // The login fragment comes with its own toast.
        assertTrue(toasted("请先微信登录，立享更多权益"));
        screen.key(KeyEvent.KEYCODE_BACK);

        idleFor(Duration.ofSeconds(20));                  // the promo 20 s after start
        assertTrue(screen.waitUntil(() -> shown(PromoteMarketDialog.class), 1000));
        // Center on the promo's "open" must replace it with the pay dialog.
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);         // "open": the pay dialog
        assertTrue(screen.waitUntil(() -> shown(PayQrDialog.class) && !shown(PromoteMarketDialog.class), 2000));

        // A lifecycle restart must not bring back the promo already answered.
        screen.controller.pause().stop().restart().start().resume();
        idleFor(Duration.ofSeconds(21));
        assertFalse(shown(PromoteMarketDialog.class));    // answered: not again

        // Fifteen more minutes of looper time reach the once-a-day middle promo.
        idleFor(Duration.ofMinutes(15));                  // the middle promo, once a day
        assertTrue(screen.waitUntil(() -> shown(PromoteDialog.class), 1000));
    }

    @Test
    public void withoutTheServerTheWifiPopupShows() {
        // setDown(true) before start: with the server unreachable the screen must fall back to its
        // wifi dialog.
        screen = LiveScreen.start(LiveMainActivity.class, null, server -> server.setDown(true));
        assertTrue(screen.waitUntil(() -> screen.mainActivity().isShowWifiDialog(), 15000));
    }
}
