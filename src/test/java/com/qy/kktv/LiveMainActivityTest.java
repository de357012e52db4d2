package com.qy.kktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.qy.kktv.home.hk.CalendarDialog;
import com.qy.kktv.home.presenter.LivePresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.Consumer;

import standin.BackendServer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import unnamed.ExitDialogPy;

/** The other version's live screen (LiveMainActivity), started by its class name, and its jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LiveMainActivityTest {
    private LiveScreen screen;

    @After
    public void tearDown() {
        if (screen != null) screen.stop();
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
    public void startsByItsNameAndPlaysTheFirstChannel() {
        start(null, null);
        assertTrue(LiveMainActivity.isLive());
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
}
