package com.qy.kktv.home.readergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qy.kktv.home.d.KPlaySource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MiuiParserMainTest {

    /** The bundled plug-in is a placeholder that can't load: start-up must still go on, and plain links still parse. */
    @Test
    public void readyPrepareWithAPlugInThatCannotLoadStillCallsBack() throws Exception {
        BlockingQueue<Integer> status = new ArrayBlockingQueue<>(1);
        MiuiParserMain.getInstance().readyPrepare(RuntimeEnvironment.getApplication(), status::add);
        assertEquals(Integer.valueOf(0), status.poll(10, TimeUnit.SECONDS));

        KPlaySource source = MiuiParserMain.getInstance().parse("https://127.0.0.1:1/ch1.m3u8");
        assertEquals("https://127.0.0.1:1/ch1.m3u8", source.getUrl());
        assertNull(MiuiParserMain.getInstance().parse("p2p://ch1"));
    }
}
