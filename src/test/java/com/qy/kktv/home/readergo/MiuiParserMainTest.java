/*
 * Checks that MiuiParserMain keeps start-up going when its plug-in can't be used. In one case the
 * bundled plug-in fails to load; in the other its extraction fails at app start. In both,
 * readyPrepare must still report status 0, parse passes plain http links through and returns null
 * for p2p, and the first channel still plays.
 */
package com.qy.kktv.home.readergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qy.kktv.LiveScreen;
import com.qy.kktv.home.d.KPlaySource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MiuiParserMainTest {

    /** The bundled plug-in is a placeholder that can't load: start-up must still go on, and plain links still parse. */
    @Test
    public void readyPrepareWithAPlugInThatCannotLoadStillCallsBack() throws Exception {
        // Capacity one: exactly one status is expected, and poll waits up to 10 seconds for it.
        BlockingQueue<Integer> status = new ArrayBlockingQueue<>(1);
        MiuiParserMain.getInstance().readyPrepare(RuntimeEnvironment.getApplication(), status::add);
        assertEquals(Integer.valueOf(0), status.poll(10, TimeUnit.SECONDS));

        KPlaySource source = MiuiParserMain.getInstance().parse("https://127.0.0.1:1/ch1.m3u8");
        assertEquals("https://127.0.0.1:1/ch1.m3u8", source.getUrl());
        assertNull(MiuiParserMain.getInstance().parse("p2p://ch1"));
    }

    /** From the start, with a plug-in that can't even be extracted: the failure is logged and the first channel still plays its link through parse. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void extractionFailsAtTheStartAndTheFirstChannelStillPlays() {
        Application app = RuntimeEnvironment.getApplication();
        // A directory at the extraction's temp-file path makes writing the file fail with
        // FileNotFoundException; mkdirs returning true shows the path did not exist before.
        assertTrue(new File(app.getCacheDir(), "miui.tmp/in-use").mkdirs()); // extract can't write its temp file
        LiveScreen screen = LiveScreen.start();
        try {
            // Waits for both things: the first channel's URL reaching the player, and the MIPM tag
            // logging something.
            assertTrue(screen.waitUntil(() -> IjkMediaPlayer.getLastDataSource() != null
                    && IjkMediaPlayer.getLastDataSource().contains("/live/cctv1")
                    && !ShadowLog.getLogsForTag("MIPM").isEmpty(), 15000));
            assertTrue(ShadowLog.getLogsForTag("MIPM").get(0).throwable instanceof FileNotFoundException);
            // After the failure, no apk is left in the app's dex directory.
            assertFalse(new File(app.getDir("dex", 0), "miui.apk").exists());
        } finally {
            screen.stop();
        }
    }
}
