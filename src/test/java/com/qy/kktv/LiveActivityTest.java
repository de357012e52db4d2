package com.qy.kktv;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The live screen's jobs, from the start as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LiveActivityTest {
    private LiveScreen screen;

    @After
    public void tearDown() {
        if (screen != null) screen.stop();
    }

    @Test
    public void splashThenTheFirstChannelPlaysTheServersStream() {
        screen = LiveScreen.start();
        assertTrue(screen.waitUntil(() -> IjkMediaPlayer.getLastDataSource() != null
                && IjkMediaPlayer.getLastDataSource().contains("/live/cctv1"), 15000));
        assertTrue(screen.shownText().contains("CCTV-1"));
    }
}
