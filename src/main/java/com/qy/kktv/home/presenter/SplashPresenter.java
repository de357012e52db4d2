/*
 * Runs the splash-screen startup: on a background thread it prepares the video parser, loads and
 * assembles the channel categories, picks the channel to open first, and then tells the view to
 * close the splash. Channel data comes from a chain of sources, tried in order: a zipped feed
 * whose address is fetched and AES-decrypted, then a CDN feed, then the backup value in
 * morseCoder.key_bak_channel. Results reach the view through IView callbacks, and progress text
 * reaches it through LoadingCall. A main-looper Handler carries the network-error and finish
 * signals back to the UI thread. Loading steps count down a shared four-count latch.
 */
package com.qy.kktv.home.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qy.kktv.R;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.area.LocalManager;
import com.qy.kktv.home.cache.UrlCache;
import com.qy.kktv.home.d.CollectBeanData;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.d.KPlaySource;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.d.MiuiUpdateData;
import com.qy.kktv.home.d.SelfBeanData;
import com.qy.kktv.home.loader.DataLoader;
import com.qy.kktv.home.loader.UrlLoader;
import com.qy.kktv.home.loader.ZipLocalLoader;
import com.qy.kktv.home.net.ApiManager;
import com.qy.kktv.home.net.HttpHeader;
import com.qy.kktv.home.readergo.CallCheck;
import com.qy.kktv.home.readergo.InitKKSDK;
import com.qy.kktv.home.readergo.MiuiManager;
import com.qy.kktv.home.readergo.MiuiParserMain;
import com.qy.kktv.home.settings.PlaySettings;
import com.qy.kktv.home.utils.AESUtilsHelper;
import com.qy.kktv.home.utils.CategoryUtils;
import com.qy.kktv.home.utils.CustomDataManager;
import com.qy.kktv.home.utils.CustomReadUtils;
import com.qy.kktv.home.utils.ExitDataHelper;
import com.github.kevinsawicki.http.HttpRequest;
import com.qy.kktv.home.utils.LauncherConfig;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.MorseCoder;
import com.qy.kktv.home.utils.NetworkUtils;
import com.qy.kktv.home.utils.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class SplashPresenter {

    private static String TAG = "SpPre:";
    private static MorseCoder morseCoder = new MorseCoder();
    /**
     * Counted down once by a successful channel build, once by parser SDK init and once by each
     * showTimer run.
     */
    private final CountDownLatch mLatch = new CountDownLatch(WAIT_EVENT_COUNT); //各加载步骤完成后调用mLatch.countDown()，会减1
    private List<DataChannel> dataChannelList;
    private static final int WAIT_EVENT_COUNT = 4; //等待事件个数
    public IView mView;
    private Activity mContext;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private LoadingCall loadingCall = null;

    /**
     * Written from the SDK init callback and read on the loader thread, so it is volatile; while
     * false, loadLastChannel resolves no play source.
     */
    private volatile boolean mSpiderIsReady;

    public LoadingCall getLoadingCall() {
        return loadingCall;
    }

    public void setLoadingCall(LoadingCall loadingCall) {
        this.loadingCall = loadingCall;
    }

    /**
     * The view must already be able to return its Activity here, because every later step uses the
     * cached mContext.
     */
    public SplashPresenter(IView view) {
        mView = view;
        mContext = view.getActivity();
        mSpiderIsReady = false;//初始化false,只有在SDK Init完成后再送true
    }

    private long startTime;//记录加载流程开始时间

    /**
     * Must run on the UI thread: it reads area data and checks the network synchronously, and only
     * then starts the loader thread. With no connection it shows the network error and loads
     * nothing.
     */
    public void checkData() {
        startTime = System.currentTimeMillis();
        LocalManager.getInstance().loadAreaData();
        LocalManager.getInstance().updateAreaData();//更新当前区域数据
        if (loadingCall != null) loadingCall.loadProgress("开始加载...");
        if (!NetworkUtils.hasConnect(mContext)) {
            mView.showException(mContext.getString(R.string.exception_network));
            return;
        }
        // The order matters: readChannelFromZip fills dataChannelList, and loadLastChannel then
        // reads that list. Parser preparation starts first so it can finish while channels load.
        new Thread() {
            @Override
            public void run() {
                spiderUpdate();//初始化视频源
                readChannelFromZip();//读取频道数据 zip
                loadLastChannel(dataChannelList);//加载上次播放频道
                // 启动页至少显示2秒
                long cost = System.currentTimeMillis() - startTime;
                // Keeps the splash up for at least 2000 ms; for example, if loading took 500 ms
                // the finish message is delayed 1500 ms, and after 3000 ms it is sent at once.
                handler.sendEmptyMessageDelayed(1, cost > 2000 ? 0 : 2000 - cost);
            }
        }.start();
    }

    /**
     * Fetches a JSON envelope, AES-decrypts its data field with the key from morseCoder, and reads
     * fileUrl from the decrypted JSON. An empty fileUrl, a null envelope or any Throwable drops to
     * readChannelCdnOld.
     */
    public void readChannelFromZip() {
        try {
            String response = HttpRequest.get(ApiManager.getInstance().getZIPChannelUrl()).body();
            MiuiUpdateData data = new Gson().fromJson(response, MiuiUpdateData.class);
            if (data == null) {
                readChannelCdnOld();
                return;
            }
            String body = data.getData();
            String aesKey = morseCoder.getKey_enter();
            byte[] plain = AESUtilsHelper.decrypt(body.getBytes(), aesKey.getBytes());
            String fileLink = new String(plain).trim();
            String urlCdnZip = new JSONObject(fileLink).optString("fileUrl");
            // The downloaded zip content is unpacked into channelzip/jsonzip.json under the app's
            // private files directory. The directory is created on first use.
            File dirRoot = new File(mContext.getFilesDir().getAbsolutePath(), "channelzip");
            if (!dirRoot.exists()) dirRoot.mkdirs();
            File jsonFile = new File(dirRoot, "jsonzip.json");
            if (!TextUtils.isEmpty(urlCdnZip)) {
                checkChannelData(urlCdnZip, true, jsonFile.getAbsolutePath());
            } else {
                readChannelCdnOld();
            }
        } catch (Throwable e) {
            // This also catches exceptions thrown inside checkChannelData on the zip path, so a
            // failed zip build is retried from the CDN feed.
            readChannelCdnOld();
        }
    }

    /**
     * Second source in the chain: it decodes the envelope the same way as the zip path. Unlike the
     * zip path, it passes fileUrl on without checking that it is empty.
     */
    public void readChannelCdnOld() {
        try {
            String response = HttpRequest.get(ApiManager.getInstance().getCdnChannelUrl()).body();
            MiuiUpdateData data = new Gson().fromJson(response, MiuiUpdateData.class);
            if (data == null) {
                checkChannelData(morseCoder.key_bak_channel, false, "");
                return;
            }
            String body = data.getData();
            String aesKey = morseCoder.getKey_enter();
            byte[] plain = AESUtilsHelper.decrypt(body.getBytes(), aesKey.getBytes());
            String fileLink = new String(plain).trim();
            String urlCdnChannel = new JSONObject(fileLink).optString("fileUrl");
            //更新cdn频道
            checkChannelData(urlCdnChannel, false, "");
        } catch (Throwable e) {
            // Last fallback: it loads from the fixed backup value. Exceptions raised here are not
            // caught in this method.
            checkChannelData(morseCoder.key_bak_channel, false, "");
        }
    }


    // 0：网络异常  1：结束启动页
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Both cases touch the view, so the Handler is bound to the main looper even though
            // messages come from the loader thread.
            switch (msg.what) {
                case 0:
                    mView.showException(mContext.getString(R.string.exception_network));
                    break;
                case 1:
                    mView.finishSplash();
                    break;
            }
        }
    };


    /**
     * Cancels and clears both objects so that showTimer always starts from a fresh Timer.
     */
    private void closeTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        timerTask = null;
    }

    /**
     * 1 秒后执行一次 countDown
     */
    private void showTimer() {
        // Because closeTimer nulls both fields, the null checks below always pass, so each call
        // replaces any pending countdown with a single new one.
        closeTimer();
        if (timer == null) {
            timer = new Timer();
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mLatch.countDown();
                    }
                };
            }
            timer.schedule(timerTask, 1000);
        }
    }

    //加载频道数据
    private void checkChannelData(String channelUrl, boolean isZip, String jsonLocal) {
        // Re-reads the user's local custom channel file before every build, so custom channels
        // stay current when this method is called again from a fallback.
        List<DataChannel> localChannelList = CustomReadUtils.readTxtChannels(CustomReadUtils.getLocalCustomChannelFile(mContext));
        CustomReadUtils.refreshCustomChannels(mContext, localChannelList);
        List<DataType> dataTypes;
        // Each loader first tries its cache and fetches only when the source reports an update or
        // the cache is empty. After a failed fetch it reads the cache again.
        if (isZip) {
            ZipLocalLoader dataLoader = new ZipLocalLoader(mContext, channelUrl);
            dataTypes = dataLoader.loadFromCache();
            // The download runs synchronously here, so getZipData reads the file only after start
            // returns.
            if (dataLoader.isUpdate(channelUrl) || dataTypes == null) {
                // 下载zip
                new FileDownloader(mContext, channelUrl, new File(jsonLocal)).buildGzip(true).start();
                dataTypes = dataLoader.getZipData(jsonLocal);
            }
            if (dataTypes == null) {
                dataTypes = dataLoader.loadFromCache();
            }

        } else {
            DataLoader dataLoader = new DataLoader(mContext, channelUrl);
            dataTypes = dataLoader.loadFromCache();
            if (dataLoader.isUpdate(channelUrl) || dataTypes == null) {
                dataTypes = dataLoader.start();
            }
            if (dataTypes == null) {
                dataTypes = dataLoader.loadFromCache();
            }
        }

        // With no data from any path, the network error is posted. The latch is not counted down,
        // and dataChannelList keeps the empty list it had before.
        if (dataTypes == null) {
            handler.sendEmptyMessage(0);
            return;
        }
        List<DataType> dataTypeList = new ArrayList<>();
        dataChannelList = new ArrayList<>();//每次先重置
        boolean isContainAreaData = false;
        List<DataType> hotTypes = new ArrayList<>();
        // Drops null categories and categories with no channels. Region categories are remembered
        // as the local type.
        for (DataType dataType : dataTypes) {
            if (dataType == null || dataType.getChannels() == null || dataType.getChannels().isEmpty()) {
                continue;
            }
            //记录地区类型
            if (CategoryUtils.isRegion(dataType)) {
                isContainAreaData = true;
                CustomDataManager.getInstance().setLocalType(dataType);
            }
            // Categories whose names contain "中央", "卫视" or "轮播" are collected as hot types for
            // ExitDataHelper.
            if (dataType.getCateName().contains("中央")
                    || dataType.getCateName().contains("卫视")
                    || dataType.getCateName().contains("轮播")) {
                hotTypes.add(dataType);
            }
            dataTypeList.add(dataType);
        }

        ExitDataHelper.getInstance().setHotTypes(hotTypes);//设置热门分类

        DataType localType = new DataType();
        localType.setCateName("本地频道");
        localType.setId(12220);
        localType.setCateId("12220");
        localType.setCateCode("12220");
        // Example: filtered categories A, B, C become A, B, Local, C. After favorites go in at
        // index 0, the final order is Fav, A, B, Local, C, then the self-built category at the
        // end.
        if (isContainAreaData) {
            dataTypeList.add(2, localType);//有地区分类时放在第三位
        }
        DataType favoriteType = new DataType();
        favoriteType.setCateName("我的收藏");
        favoriteType.setId(88888);
        favoriteType.setCateCode("88888");
        favoriteType.setCateId("88888");
        favoriteType.setType("fav");
        dataTypeList.add(0, favoriteType);
        LocalDataPref.getInstance().getCollect();
        // Each saved self-built channel is registered again in memory. Channels marked as
        // favorites are also added to the temporary collect list that loadLastChannel can fall
        // back on.
        SelfBeanData selfBuild = LocalDataPref.getInstance().getSelfBuildCollect();
        if (selfBuild != null) {
            List<DataChannel> childs = selfBuild.getData();
            for (DataChannel selfChannel : childs) {
                LocalDataPref.getInstance().addSelfCollect(selfChannel);
                if (selfChannel.isFav())
                    LocalDataPref.getInstance().addTempCollect(selfChannel);
            }
        }


        DataType selfBuildType = new DataType();
        selfBuildType.setCateName("自建频道");
        selfBuildType.setId(99999);
        selfBuildType.setCateId("99999");
        selfBuildType.setCateCode("99999");
        dataTypeList.add(selfBuildType);
        //自建分类使用用户自定义频道
        selfBuildType.setChannels(CustomDataManager.getInstance().getUserChannelList());
        CollectBeanData currentCollect = LocalDataPref.getInstance().getCollect();
        List<CollectBeanData.BeanCollect> beanCollects = currentCollect.getData();

        if (!dataTypeList.isEmpty()) {
            //先补上所有收藏信息
            dataChannelList = new ArrayList<>();
            for (DataType dataType : dataTypeList) {
                if (dataType.getChannels() == null) continue;

                // copyChannels merges saved collect state into each category's channels. The
                // combined flat list backs the last-channel lookup.
                List<DataChannel> currentListCollect = DataType.copyChannels(dataType, beanCollects);
                dataChannelList.addAll(currentListCollect);
            }

            CustomDataManager.getInstance().setData(dataTypeList, dataChannelList);//备份到内存
            mView.onEpgDataLoaded(dataTypeList, dataChannelList);
            // Counts down only after a successful build and after the view has received the data.
            mLatch.countDown();
            if (isContainAreaData) {
                CustomDataManager.getInstance().updateNativeData();
            }
        } else {
            LogUtil.v("频道解析失败!");
        }
    }


    //加载上次频道
    private void loadLastChannel(List<DataChannel> dataChannelList) {
        // Chooses the start channel in this order: a favorite (when the start setting is 1), then
        // the launcher or last-played id matched by EPG id, then the first channel. An empty or
        // null list makes the lookup throw; the exception is logged and onLastChannelLoaded is
        // never called.
        try {
            PlaySettings.getInstance().init(mContext);
            UrlCache.getInstance().init(mContext);
            String lastId = LocalDataPref.getInstance().getLastPlayChannelId();//上次的id
            String id = new LauncherConfig(mContext).getCid(LauncherConfig.LAUNCHER_CID);//启动配置指定的频道id
            // A launcher-configured id overrides the last-played id unless it is empty or "no",
            // compared without regard to case.
            if (!TextUtils.isEmpty(id) && !"no".equalsIgnoreCase(id)) {
                lastId = id;
            }
            // 启动频道设置为1时优先从收藏中取频道
            int startSetting = LocalDataPref.getInstance().getInt(LocalDataPref.CHANNEL_START_SETTINGS, 0);
            DataChannel favoriteChannel = null;
            // With setting 1, a favorite matching lastId wins; otherwise the first temporary
            // collect entry is used if there is one.
            if (startSetting == 1) {
                favoriteChannel = LocalDataPref.getInstance().isContainChannelCollect(lastId);//如果在收藏列表中，直接开启
                if (favoriteChannel == null && LocalDataPref.getInstance().getTempCollect() != null && !LocalDataPref.getInstance().getTempCollect().isEmpty())
                    favoriteChannel = LocalDataPref.getInstance().getTempCollect().get(0);
            }
            DataChannel channel = null;
            if (favoriteChannel != null) {
                channel = favoriteChannel;
            } else {
                if (!TextUtils.isEmpty(lastId)) {
                    boolean found = false;
                    for (DataChannel dch : dataChannelList) {
                        if (lastId.equals(dch.getEpgId())) {
                            channel = dch;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        if (dataChannelList != null)
                            channel = dataChannelList.get(0);
                    }
                } else {
                    channel = dataChannelList.get(0);
                }
            }
            if (channel == null) return;
            List<KkVideoStream> streams = new UrlLoader(mContext).start(channel.getId(), channel.getChannelName());
            KPlaySource playSource = null;
            // Only the first stream URL is parsed, and only after the parser SDK has reported
            // init. A parse failure leaves playSource null but still notifies the view.
            if (mSpiderIsReady && streams != null && streams.size() > 0) {
                try {
                    playSource = MiuiParserMain.getInstance().parse(streams.get(0).getUrl());
                } catch (Exception e) {
                    LogUtil.printstackEx(e);
                }
            }
            // startSetting is passed along so the lookup can resolve the category for a channel
            // chosen from favorites.
            DataType dataType = CustomDataManager.getInstance().getDataTypeByDataChannel(channel, startSetting);

            mView.onLastChannelLoaded(dataType, channel, playSource);
        } catch (Exception e) {
            LogUtil.printstackEx(e);
        }
    }


    //初始化视频源
    private void spiderUpdate() {
        //1.检查miui最新更新
        MiuiManager.getInstance().checkMiuiUpdate(new CallCheck() {
            @Override
            public void checkCall(boolean success) {
                // The success flag is ignored: parser headers and SDK preparation run whether or
                // not the update check succeeded.
                MiuiParserMain.getInstance().setHeaders(HttpHeader.getHttpHeaders(mContext));
                MiuiParserMain.getInstance().readyPrepare(mContext, new InitKKSDK() {
                    @Override
                    public void onInitSdk(int code) {
                        // Marks the parser as ready for any init code, then counts down the latch.
                        mSpiderIsReady = true;
                        mLatch.countDown();
                    }
                });
            }
        });
    }


    /**
     * Implemented by the splash screen. The load callbacks arrive on the loader thread, while
     * showException and finishSplash also come through the main-looper handler.
     */
    public interface IView {

        Activity getActivity();

        void onLastChannelLoaded(DataType dataType, DataChannel channel, KPlaySource playSource);

        void onEpgDataLoaded(List<DataType> categories, List<DataChannel> channels);

        void showException(String hint);

        void finishSplash();

        void onSplashGone();

    }

    /**
     * Receives plain progress text; here it is sent only once, on the calling thread, at the start
     * of checkData.
     */
    public interface LoadingCall {
        void loadProgress(String message);
    }


}
