/*
 * Two cache edge cases. UrlCache still serves a stream list from memory when the disk cache
 * refuses its key, and CacheHelper reports an absent entry as an IOException until one is written.
 */
package com.qy.kktv.home.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlCacheTest {

    /** DiskLruCache refuses keys outside [a-z0-9_-]; the streams just fetched are still kept. */
    @Test
    public void aKeyTheDiskCacheRefusesStillKeepsTheStreams() {
        UrlCache cache = UrlCache.getInstance();
        cache.init(RuntimeEnvironment.getApplication());
        // The dot in the key falls outside the disk cache's allowed characters, yet the JSON array
        // is still parsed into one stream in memory.
        cache.put("cctv.1", "[{\"url\":\"http://127.0.0.1/live/1.m3u8\"}]");
        assertEquals("http://127.0.0.1/live/1.m3u8", cache.getMemory("cctv.1").get(0).getUrl());
    }

    /** A channel list never cached fails as the IOException the loaders answer with the backup list. */
    @Test
    public void aChannelListNeverCachedFailsAsAnIOException() throws Exception {
        CacheHelper helper = CacheHelper.getInstance();
        helper.initCache(RuntimeEnvironment.getApplication());
        // The lookup runs before any add, so the failure path is exercised; the add and read
        // afterwards show the same key works once written.
        assertThrows(IOException.class, () -> helper.getDiskCache("datacdn_channel_v3"));
        helper.addDiskCache("datacdn_channel_v3", "[]");
        assertEquals("[]", helper.getDiskCache("datacdn_channel_v3"));
    }
}
