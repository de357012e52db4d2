/*
 * Exercises DataLoader, ZipLocalLoader and UrlLoader against BackendServer, then against their
 * caches once the server is down, stopped or encrypting under another key. setUp starts the
 * server, points the app at it, drops RetrofitClient so it is rebuilt for this address, and
 * initialises UrlCache. tearDown stops the server and clears the settings, including a key a test
 * changed. The last test feeds the loaded list into CustomDataManager and ChannelDataManager to
 * check lookups and filters on incomplete categories.
 */
package com.qy.kktv.home.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.Singletons;
import com.qy.kktv.home.cache.UrlCache;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.d.UserInfoModel;
import com.qy.kktv.home.net.RetrofitClient;
import com.qy.kktv.home.utils.ChannelDataManager;
import com.qy.kktv.home.utils.CustomDataManager;
import com.qy.kktv.home.utils.FileDownloader;
import com.qy.kktv.home.utils.UserManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/**
 * The channel list and a channel's streams, loaded the way SplashPresenter and LivePresenter load
 * them, from the stand-in server and then from the caches.
 */
@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
    private BackendServer server;
    private Context context;

    @Before
    public void setUp() {
        server = new BackendServer();
        server.start();
        server.pointAppAtMe();
        Singletons.reset(RetrofitClient.class, "instance");
        context = RuntimeEnvironment.getApplication();
        UrlCache.getInstance().init(context);
    }

    @After
    public void tearDown() {
        server.stop();
        Singletons.clearSettings();
    }

    @Test
    public void channelListLoadsFromTheServerThenFromTheDiskCache() {
        String url = server.getBaseUrl() + "/ch.json";
        DataLoader loader = new DataLoader(context, url);
        // Before any fetch there is no cache and isUpdate reports the URL as needing a download;
        // after start it reports false.
        assertNull(loader.loadFromCache());
        assertTrue(loader.isUpdate(url));

        List<DataType> types = loader.start();
        assertEquals(5, types.size());
        assertEquals("中央频道", types.get(0).getCateName());
        assertEquals("cctv1", types.get(0).getChannels().get(0).getId());
        assertFalse(loader.isUpdate(url));

        // With the server answering as down, a fresh loader for the same URL still returns the 5
        // categories, so they come from the disk cache the first start wrote.
        server.setDown(true);
        List<DataType> cached = new DataLoader(context, url).start();
        assertEquals(5, cached.size());
        assertEquals("cctv1", cached.get(0).getChannels().get(0).getId());
    }

    @Test
    public void zipChannelListIsDownloadedUnzippedAndCached() {
        server.useZipChannels(true);
        String url = server.getBaseUrl() + "/ch.json.gz";
        File dir = new File(context.getFilesDir(), "channelzip");
        dir.mkdirs();
        File file = new File(dir, "jsonzip.json");
        ZipLocalLoader loader = new ZipLocalLoader(context, url);
        assertTrue(loader.isUpdate(url));

        // The downloader fetches the gzip file and unpacks it into jsonzip.json, and getZipData
        // parses it. After these two steps isUpdate is false and a new loader's loadFromCache
        // returns the same 5 categories.
        new FileDownloader(context, url, file).buildGzip(true).start();
        assertEquals(5, loader.getZipData(file.getAbsolutePath()).size());
        assertFalse(loader.isUpdate(url));
        assertEquals(5, new ZipLocalLoader(context, url).loadFromCache().size());
    }

    /** A stopped server gives no response at all: the streams come from UrlCache. */
    @Test
    public void streamsLoadFromTheServerThenFromUrlCache() {
        // Each stream URL is the server base plus the stream path; the cached call later uses the
        // String[] overload with the same id and name.
        List<KkVideoStream> streams = new UrlLoader(context).start("cctv1", "CCTV-1 综合");
        assertEquals(2, streams.size());
        assertEquals(server.getBaseUrl() + "/live/cctv1/1080.m3u8?src=a", streams.get(0).getUrl());

        // Stopping, unlike setDown, leaves nothing listening, so the loader meets a connection
        // failure and reads UrlCache.
        server.stop();
        List<KkVideoStream> cached = new UrlLoader(context).start(new String[]{"cctv1", "CCTV-1 综合"});
        assertEquals(2, cached.size());
        assertEquals(streams.get(0).getUrl(), cached.get(0).getUrl());
    }

    /**
     * With another AES key nothing decrypts: DataLoader has no backup link and gives null (the
     * caller then reads the cache), UrlLoader gives the cached streams.
     */
    @Test
    public void aWrongKeyFallsBackToTheCaches() {
        String url = server.getBaseUrl() + "/ch.json";
        // Both loaders first run with the right key, so the disk and URL caches hold the channel
        // list and the cctv5 streams.
        new DataLoader(context, url).start();
        new UrlLoader(context).start("cctv5", "CCTV-5 体育");

        // The new key applies to loaders used after this point; clearSettings in tearDown removes
        // it again.
        System.setProperty("kktv.key", "another-key-16ch");
        DataLoader loader = new DataLoader(context, url);
        assertNull(loader.start());
        assertEquals(5, loader.loadFromCache().size());
        List<KkVideoStream> streams = new UrlLoader(context).start("cctv5", "CCTV-5 体育");
        assertEquals(server.getBaseUrl() + "/live/cctv5/1080.m3u8?src=a", streams.get(0).getUrl());
    }

    /**
     * The server's list with the local and user categories added as the splash adds them, before
     * their channel lists are loaded, and a null entry: a channel's category is still found (none
     * for a channel no category holds), and hiding categories or a paid user's shop filter skips
     * the null entry.
     */
    @Test
    public void categoryLookupsAndFiltersCopeWithListsNotLoadedYet() {
        // The list is copied because entries are inserted and appended below. With the local
        // category inserted at index 1, the second server category moves to index 2 and hunan is
        // its first channel. The two user categories and a null bring the list to 9 entries.
        List<DataType> types = new ArrayList<>(new DataLoader(context, server.getBaseUrl() + "/ch.json").start());
        List<DataChannel> channels = new ArrayList<>();
        for (DataType type : types) channels.addAll(type.getChannels());
        DataType local = category("本地频道", "12220");
        types.add(1, local);
        types.add(category("自建频道", "99999"));
        types.add(category("自建频道", "69991"));
        types.add(null);
        DataChannel hunan = types.get(2).getChannels().get(0);
        DataChannel gone = new DataChannel();
        gone.setId("gone");
        gone.setChannelName("停播频道");
        // With delete type ws set, the 9 entries give 7 shown categories in both managers. With it
        // cleared and a VIP user, they give 8.
        LocalDataPref.getInstance().setDeleteType("ws");

        CustomDataManager custom = CustomDataManager.getInstance();
        custom.setNativeData(null);
        custom.setUserChannelList(null);
        // setData receives categories with no channels loaded plus the null entry; lookups must
        // skip them, and a channel held by no category gives null.
        custom.setData(types, channels);
        assertEquals(types.get(2), custom.getDataTypeByDataChannel(hunan, 0));
        assertNull(custom.getDataTypeByDataChannel(gone, 0));
        assertEquals(types.size() - 2, custom.getShowTypeList().size());

        ChannelDataManager manager = ChannelDataManager.getInstance();
        manager.setNativeData(null);
        manager.setUserChannelList(null);
        manager.setData(types, channels);
        assertEquals(types.get(2), manager.getDataTypeByDataChannel(hunan, 0));
        assertNull(manager.getDataTypeByDataChannel(gone, 0));
        assertEquals(types.size() - 2, manager.getShowTypeList().size());

        LocalDataPref.getInstance().setDeleteType("");
        // The user is a VIP read from JSON; finally clears the login so later tests start logged
        // out.
        UserManager2.getInstance().putUserInfo(new Gson().fromJson("{\"userId\":\"1003\",\"userVip\":true}", UserInfoModel.class));
        try {
            manager.refreshShowTypeList();
            assertEquals(types.size() - 1, manager.getShowTypeList().size());
        } finally {
            UserManager2.getInstance().clearLogin();
        }
    }

    private static DataType category(String name, String id) {
        DataType type = new DataType();
        type.setCateName(name);
        type.setCateId(id);
        type.setCateCode(id);
        return type;
    }
}
