/*
 * Posts a hand-built multipart upload of live.txt to a WifiUploadServer on a free local port, then
 * parses and publishes the file as self-built channels inside the upload listener. The latch ties
 * the HTTP reply to the listener's work, since the callback may finish after the response. The
 * asserts then read CustomDataManager for the merged result.
 */
package com.qy.kktv.home.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qy.kktv.home.d.DataChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WifiUploadServerTest {

    /**
     * Settings row 10 (WIFI传源): a live.txt posted to the upload server becomes the self-built
     * channel list, the way SelfTipDialog's listener reads and publishes it.
     */
    @Test
    public void postedLiveTxtBecomesSelfBuiltChannels() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int port;
        // Binds port 0 to learn a free port, then closes it so the server can bind the same
        // number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WifiUploadServer server = new WifiUploadServer(port, context);
        CountDownLatch uploaded = new CountDownLatch(1);
        server.setOnStatusUpdateListener(new OnStatusUpdateListener() {
            @Override
            public void onUploadingFile(File file, boolean success) {
                // Only a successful upload is parsed; a failed one never counts the latch down, so
                // the await fails the test.
                if (!success) {
                    return;
                }
                try {
                    CustomReadUtils.refreshCustomChannels(context, CustomReadUtils.readChannels(file).getData());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    // Counts down even when parsing throws, so the test fails on its asserts
                    // instead of waiting the full 5 s.
                    uploaded.countDown();
                }
            }

            @Override
            public void onDownloadingFile(File file, boolean success) {
            }

            @Override
            public void onUploadingProgressUpdate(int progress) {
            }
        });
        server.start();
        try {
            // The boundary XB matches the Content-Type header, and the part ends with CRLF before
            // '--XB--'. News appears twice so the merge can be checked.
            String body = "--XB\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"live.txt\"\r\n"
                    + "Content-Type: text/plain\r\n\r\n"
                    + "News,http://127.0.0.1/news.m3u8\n"
                    + "Sport,http://127.0.0.1/sport.m3u8\n"
                    + "News,http://127.0.0.1/news2.m3u8\n"
                    + "\r\n--XB--\r\n";
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=XB");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // 200 is read before waiting, because the listener's work may still be running after
            // the reply.
            assertEquals(200, connection.getResponseCode());
            assertTrue(uploaded.await(5, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }

        List<DataChannel> channels = CustomDataManager.getInstance().getUserChannelList();
        // Two channels, because both News lines merge into one channel with two streams.
        assertEquals(2, channels.size());
        assertEquals("News", channels.get(0).getChannelName());
        assertEquals(2, channels.get(0).getStreams().size());
        // Sport, the second channel, gets number 3001.
        assertEquals(3001, channels.get(1).getChannelNum());
        // The parsed list is also saved to the local custom channel file.
        assertTrue(CustomReadUtils.getLocalCustomChannelFile(context).exists());
    }
}
