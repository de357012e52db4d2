/*
 * Checks the app's HTTP retry behaviour against a local BackendServer. setUp starts the server,
 * points the app at it and rebuilds the Retrofit client so requests go there, and tearDown stops
 * the server and clears the saved settings. One test gets a 404 and the other finds no server at
 * all.
 */
package com.qy.kktv.home.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qy.kktv.home.Singletons;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BaseInterceptorTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = new BackendServer();
        server.start();
        server.pointAppAtMe();
        // The client keeps the base URL it was built with, so it is reset before initService to
        // pick up the server's address.
        Singletons.reset(RetrofitClient.class, "instance");
        ApiManager.getInstance().initService();
    }

    @After
    public void tearDown() {
        server.stop();
        Singletons.clearSettings();
    }

    /** A non-200 answer is asked once more (the backup host, here the same), and the next request reads its own answer. */
    @Test
    public void aNon200AnswerIsRetriedAndLeavesTheConnectionClean() {
        Throwable error = null;
        try {
            // blockingFirst rethrows an unchecked error as it is and wraps a checked one in a
            // RuntimeException. That is why HttpException is caught directly here, and the second
            // test reads getCause.
            ApiManager.getInstance().getNetShare("x").blockingFirst();
        } catch (RuntimeException e) {
            error = e;
        }
        assertTrue(String.valueOf(error), error instanceof HttpException && ((HttpException) error).code() == 404);
        // Two hits on the path: the first request and one retry.
        assertEquals(2, server.hits("/api/getNetShare"));
        // The following config request must parse its own body, ending in the offline image path.
        assertTrue(ApiManager.getInstance().config().blockingFirst().getOffline_pic().endsWith("/img/offline.png"));
    }

    /** With the server unreachable (and the backup host too) the caller gets the IOException. */
    @Test
    public void anUnreachableServerFailsWithTheIOException() {
        // Stopping the server first makes every connection fail before any answer.
        server.stop();
        Throwable error = null;
        try {
            ApiManager.getInstance().getNetShare("x").blockingFirst();
        } catch (RuntimeException e) {
            error = e.getCause();
        }
        assertTrue(String.valueOf(error), error instanceof IOException);
    }
}
