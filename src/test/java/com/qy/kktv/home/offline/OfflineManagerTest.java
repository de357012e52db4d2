/*
 * Loads the offline list from a local BackendServer through OfflineManager and checks which
 * channels it names. setUp rebuilds the Retrofit client against the server and replaces the shared
 * OfflineManager, so no list from an earlier test is used. requestOffline delivers its result on
 * the main looper, so the test polls while idling that looper.
 */
package com.qy.kktv.home.offline;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qy.kktv.home.Singletons;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.Offline;
import com.qy.kktv.home.net.ApiManager;
import com.qy.kktv.home.net.RetrofitClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineManagerTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = new BackendServer();
        server.start();
        server.pointAppAtMe();
        // Retrofit keeps the domain it was built with
        Singletons.reset(RetrofitClient.class, "instance");
        ApiManager.getInstance().initService();
        // A fresh instance replaces the shared one, so getOffline reads only what this test loads.
        OfflineManager.mInstance = new OfflineManager();
    }

    @After
    public void tearDown() {
        server.stop();
        Singletons.clearSettings();
    }

    @Test
    public void theOfflineListLoadsAndNamesItsChannels() throws Exception {
        OfflineManager.getInstance().requestOffline();
        DataChannel offAir = channel("cctv13");
        // Polls for up to 10 seconds: idling runs the main-looper delivery, and the short sleep
        // lets the network thread answer.
        long deadline = System.currentTimeMillis() + 10000;
        while (OfflineManager.getInstance().getOffline(offAir) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        Offline.DataBean offline = OfflineManager.getInstance().getOffline(offAir);
        // cctv13 is in the list and its entry is one to show; cctv1 is not listed, so getOffline
        // returns null for it.
        assertTrue(OfflineManager.getInstance().needShowOffline(offline));
        assertNull(OfflineManager.getInstance().getOffline(channel("cctv1")));
    }

    private static DataChannel channel(String id) {
        DataChannel channel = new DataChannel();
        channel.setId(id);
        return channel;
    }
}
