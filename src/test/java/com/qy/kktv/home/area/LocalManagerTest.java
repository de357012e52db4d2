/*
 * Checks that LocalManager loads the region list from BackendServer, along with the place found by
 * the IP lookup. It stores that place in LocalDataPref and sets the local category name in
 * CustomDataManager. setUp starts the server, points the app's settings at it and drops the
 * LocalManager singleton. tearDown stops the server and clears those settings for the next test.
 */
package com.qy.kktv.home.area;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.Singletons;
import com.qy.kktv.home.utils.CustomDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LocalManagerTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = new BackendServer();
        server.start();
        server.pointAppAtMe();
        // The reset comes after pointAppAtMe, so the new instance is created with this server's
        // settings.
        Singletons.reset(LocalManager.class, "sInstance");
    }

    @After
    public void tearDown() {
        server.stop();
        Singletons.clearSettings();
    }

    /**
     * The provinces come from /ar.gz, the place from the IP lookup; the local category follows and
     * is announced by broadcast.
     */
    @Test
    public void regionsAndThePlaceOfTheLookupLoad() throws Exception {
        LocalManager.getInstance().loadAreaData();
        // Loading is asynchronous, so the loop polls every 20 ms for up to 10 s. On timeout it
        // falls through and the asserts below report the failure.
        long deadline = System.currentTimeMillis() + 10000;
        while (!refreshed() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }

        // The stored region, its id and its city id all come from the lookup, matched against the
        // four loaded regions by code.
        assertEquals(4, LocalManager.getInstance().getRegionList().size());
        assertEquals("广东", LocalManager.getInstance().getRegionByCode("440000").getName());
        assertEquals("广东", LocalDataPref.getInstance().getRegion());
        assertEquals("440000", LocalDataPref.getInstance().getRegionId());
        assertEquals("440100", LocalDataPref.getInstance().getCityId());
        assertEquals("广东频道", CustomDataManager.getInstance().getNativeName());
    }

    private static boolean refreshed() {
        // Robolectric records every broadcast sent from the application, and any intent with this
        // action counts as done.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.belvodex.base.refresh_simple".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
