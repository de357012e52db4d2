/*
 * Checks MiuiManager's plug-in update check against a local BackendServer, which answers
 * /api/miuiconfig and can offer a plug-in jar. Each check calls back exactly once with whether an
 * update was installed. The assertions come straight after the call with no waiting, so the
 * request and the callback both finish within checkMiuiUpdate.
 */
package com.qy.kktv.home.readergo;

import static org.junit.Assert.assertEquals;

import com.qy.kktv.home.Singletons;
import com.qy.kktv.home.net.ApiManager;
import com.qy.kktv.home.net.RetrofitClient;
import com.qy.kktv.home.utils.BuiltInSpider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MiuiManagerTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = new BackendServer();
        server.start();
        server.pointAppAtMe();
        Singletons.reset(RetrofitClient.class, "instance");
        ApiManager.getInstance().initService();
    }

    @After
    public void tearDown() {
        server.stop();
        Singletons.clearSettings();
    }

    /** The spider's start waits on this callback, so an answer with no update must still call it, once. */
    @Test
    public void noUpdateFromTheServerCallsBackFalseOnce() {
        List<Boolean> calls = new CopyOnWriteArrayList<>();
        MiuiManager.getInstance().checkMiuiUpdate(calls::add);
        // One config request and one callback with false, made within the call.
        assertEquals(1, server.hits("/api/miuiconfig"));
        assertEquals(1, calls.size());
        assertEquals(false, calls.get(0));
    }

    /** A newer plug-in is downloaded where the spider loads it; once there, its version is sent and nothing more is offered. */
    @Test
    public void aNewerPluginIsDownloadedOnceAndItsVersionSentAfterwards() {
        // The server now offers version 2 of the plug-in.
        server.offerPlugin(2);
        List<Boolean> calls = new CopyOnWriteArrayList<>();
        MiuiManager.getInstance().checkMiuiUpdate(calls::add);
        // After the first check, the jar the spider reads reports version 2.
        assertEquals(2, BuiltInSpider.getVersionCodeJar(RuntimeEnvironment.getApplication()));
        MiuiManager.getInstance().checkMiuiUpdate(calls::add);
        // The second check sends version 2 and is offered nothing, so the callbacks read true then
        // false and the jar is fetched only once.
        assertEquals(Arrays.asList(true, false), calls);
        assertEquals(1, server.hits("/plugin/miui-2.jar"));
    }
}
