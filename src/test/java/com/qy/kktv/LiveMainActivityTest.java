package com.qy.kktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.qy.kktv.home.ChannelActions;
import com.qy.kktv.home.hk.CalendarDialog;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.usb.MountService;
import com.qy.kktv.home.yh.YhDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.Consumer;

import standin.BackendServer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import unnamed.ExitDialogPy;
import unnamed.ExitDialogVip;
import unnamed.ItemDialog;
import unnamed.PayQrDialog;
import unnamed.PayStateManager;

/** The other version's live screen (LiveMainActivity), started by its class name, and its jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LiveMainActivityTest {
    private LiveScreen screen;

    @After
    public void tearDown() {
        if (screen != null) screen.stop();
        PayStateManager.getInstance().setVipUser(false);
    }

    private static Intent backExits() {
        return new Intent().putExtra(x2Activity.backExitKey, true);
    }

    private void start(Intent intent, Consumer<BackendServer> configure) {
        screen = LiveScreen.start(LiveMainActivity.class, intent, configure);
        // the banner shows once the splash is gone and the first channel plays
        assertTrue(screen.waitUntil(() -> playing("cctv1") && screen.shownText().contains("CCTV-1 综合"), 15000));
    }

    /** The screen's current channel is this one and the player got its stream. */
    private boolean playing(String id) {
        LivePresenter presenter = screen.mainActivity().getLivePresenter();
        String url = IjkMediaPlayer.getLastDataSource();
        return presenter != null && presenter.getCurrentChannel() != null
                && id.equals(presenter.getCurrentChannel().getEpgId()) && url != null && url.contains("/live/" + id);
    }

    /** Whether a fragment of exactly this class is added to the screen. */
    private boolean shown(Class<? extends Fragment> type) {
        for (Fragment f : screen.mainActivity().getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type && f.isAdded() && !f.isHidden()) return true;
        }
        return false;
    }

    @Test
    public void startsByItsNameAndPlaysAndBackOffersAPaidUserThePlainExit() {
        start(backExits(), null);
        assertTrue(LiveMainActivity.isLive());
        PayStateManager.getInstance().setVipUser(true);   // the test's own call makes the user paid
        screen.key(KeyEvent.KEYCODE_BACK);
        assertTrue(screen.waitUntil(() -> shown(ExitDialogVip.class), 2000));
    }

    @Test
    public void backOffersAnUnpaidUserThePayExitWhosePayButtonOpensThePayDialogAndItsTerms() {
        start(backExits(), null);
        screen.key(KeyEvent.KEYCODE_BACK);
        assertTrue(screen.waitUntil(() -> shown(ExitDialogPy.class), 2000));
        screen.key(KeyEvent.KEYCODE_DPAD_LEFT);           // buttons: settings, pay, exit
        screen.key(KeyEvent.KEYCODE_DPAD_LEFT);
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen.waitUntil(() -> shown(PayQrDialog.class), 2000));
        assertFalse(shown(ExitDialogPy.class));
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);          // from the products to the button: the terms
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen.waitUntil(() -> shown(ItemDialog.class), 2000));
    }

    @Test
    public void remoteKeysSwitchChannelsAndOpenTheMenusButBackNeedsTheExtra() {
        start(null, null);
        screen.key(KeyEvent.KEYCODE_DPAD_LEFT);           // cctv1 supports back-play: time shift
        screen.waitFor(500);
        assertTrue(shown(CalendarDialog.class));
        screen.key(KeyEvent.KEYCODE_BACK);
        screen.waitFor(500);
        screen.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(screen.waitUntil(() -> playing("cctv5"), 5000));
        screen.key(KeyEvent.KEYCODE_2);
        screen.key(KeyEvent.KEYCODE_1);
        assertTrue(screen.shownText().contains("21"));
        assertTrue(screen.waitUntil(() -> playing("hunan"), 6000));
        screen.key(KeyEvent.KEYCODE_BACK);                // no backExitKey extra: nothing
        screen.waitFor(500);
        assertFalse(shown(ExitDialogPy.class));
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen.waitUntil(() -> screen.mainActivity().isShowingChannelMenu(), 3000));
    }

    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    @Test
    public void voiceAppointmentClockAndUsbBroadcastsReachTheScreenOnceEvenAfterARestart() {
        start(null, null);
        screen.controller.pause().stop().restart().start().resume();
        send(new Intent(ChannelActions.ACTION_NEXT_CHANNEL));
        assertTrue(screen.waitUntil(() -> playing("cctv5"), 5000));
        screen.waitFor(1000);
        assertTrue(playing("cctv5"));                     // one step, not two
        send(new Intent(ChannelActions.ACTION_PLAY_BY_NAME).putExtra("channel_name", "湖南卫视"));
        assertTrue(screen.waitUntil(() -> playing("hunan"), 5000));
        send(new Intent(ChannelActions.ACTION_PLAY_BY_NUM).putExtra("channel_num", 22));
        assertTrue(screen.waitUntil(() -> playing("zhejiang"), 5000));
        send(new Intent("com.belvodex.base.action.play_data").putExtra("channelId", "cctv1"));
        assertTrue(screen.waitUntil(() -> playing("cctv1"), 5000));
        send(new Intent("com.belvodex.base.action.show_yh").putExtra("channelName", "CCTV-5 体育"));
        assertTrue(screen.waitUntil(() -> shown(YhDialog.class), 2000));

        TextView clock = screen.mainActivity().findViewById(R.id.text_current_time);
        clock.setText("");
        send(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(screen.waitUntil(() -> clock.getText().length() > 0, 1000));

        send(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb_stick")));
        screen.waitFor(200);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MountService.class.getName(), service.getComponent().getClassName());
        assertEquals("/mnt/usb_stick", service.getStringExtra("key_mounted_path"));
    }
}
