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
    private final CountDownLatch mLatch = new CountDownLatch(4); //各加载步骤完成后调用mLatch.countDown()，会减1
    private List<DataChannel> dataChannelList;
    private static final int WAIT_EVENT_COUNT = 4; //等待事件个数
    public IView mView;
    private Activity mContext;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private LoadingCall loadingCall = null;

    private volatile boolean mSpiderIsReady;

    public LoadingCall getLoadingCall() {
        return loadingCall;
    }

    public void setLoadingCall(LoadingCall loadingCall) {
        this.loadingCall = loadingCall;
    }

    public SplashPresenter(IView view) {
        mView = view;
        mContext = view.getActivity();
        mSpiderIsReady = false;//初始化false,只有在SDK Init完成后再送true
    }

    private long startTime;//记录加载流程开始时间

    public void checkData() {
        startTime = System.currentTimeMillis();
        LocalManager.getInstance().loadAreaData();
        LocalManager.getInstance().updateAreaData();//更新当前区域数据
        if (loadingCall != null) loadingCall.loadProgress("开始加载...");
        if (!NetworkUtils.hasConnect(mContext)) {
            mView.showException(mContext.getString(R.string.exception_network));
            return;
        }
        new Thread() {
            @Override
            public void run() {
                spiderUpdate();//初始化视频源
                readChannel_FromZip();//读取频道数据 zip
                loadLastChannel(dataChannelList);//加载上次播放频道
                // 启动页至少显示2秒
                long cost = System.currentTimeMillis() - startTime;
                handler.sendEmptyMessageDelayed(1, cost > 2000 ? 0 : 2000 - cost);
            }
        }.start();
    }

    public void readChannel_FromZip() {
        try {
            String body_resp = HttpRequest.get(ApiManager.getInstance().getZIPChannelUrl()).body();
            MiuiUpdateData data = new Gson().fromJson(body_resp, MiuiUpdateData.class);
            if (data == null) {
                readChannelCdn_Old();
                return;
            }
            String body = data.getData();
            String AESKEY = morseCoder.getKey_enter();
            byte[] upbean = AESUtilsHelper.decrypt(body.getBytes(), AESKEY.getBytes());
            String fileLink = new String(upbean).trim();
            String urlCdnZip = new JSONObject(fileLink).optString("fileUrl");
            File dirRoot = new File(mContext.getFilesDir().getAbsolutePath(), "channelzip");
            if (!dirRoot.exists()) dirRoot.mkdirs();
            File file_json = new File(dirRoot, "jsonzip.json");
            if (!TextUtils.isEmpty(urlCdnZip)) {
                checkChannelData(urlCdnZip, true, file_json.getAbsolutePath());
            } else {
                readChannelCdn_Old();
            }
        } catch (Throwable e) {
            readChannelCdn_Old();
        }
    }

    public void readChannelCdn_Old() {
        try {
            String body_resp = HttpRequest.get(ApiManager.getInstance().getCdnChannelUrl()).body();
            MiuiUpdateData data = new Gson().fromJson(body_resp, MiuiUpdateData.class);
            if (data == null) {
                checkChannelData(morseCoder.key_bak_channel, false, "");
                return;
            }
            String body = data.getData();
            String AESKEY = morseCoder.getKey_enter();
            byte[] upbean = AESUtilsHelper.decrypt(body.getBytes(), AESKEY.getBytes());
            String fileLink = new String(upbean).trim();
            String urlcdnchannel = new JSONObject(fileLink).optString("fileUrl");
            //更新cdn频道
            checkChannelData(urlcdnchannel, false, "");
        } catch (Throwable e) {
            checkChannelData(morseCoder.key_bak_channel, false, "");
        }
    }


    // 0：网络异常  1：结束启动页
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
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
    private void checkChannelData(String cdnchannel, boolean isZip, String jsonLocal) {
        List<DataChannel> localChannelList = CustomReadUtils.readTxtChannels(CustomReadUtils.getLocalCustomChannelFile(mContext));
        CustomReadUtils.refreshCustomChannels(mContext, localChannelList);
        List<DataType> list_dt;
        if (isZip) {
            ZipLocalLoader dataLoader = new ZipLocalLoader(mContext, cdnchannel);
            list_dt = dataLoader.loadFromCache();
            if (dataLoader.isUpdate(cdnchannel) || list_dt == null) {
                // 下载zip
                new FileDownloader(mContext, cdnchannel, new File(jsonLocal)).buildGzip(true).start();
                list_dt = dataLoader.getZipData(jsonLocal);
            }
            if (list_dt == null) {
                list_dt = dataLoader.loadFromCache();
            }

        } else {
            DataLoader dataLoader = new DataLoader(mContext, cdnchannel);
            list_dt = dataLoader.loadFromCache();
            if (dataLoader.isUpdate(cdnchannel) || list_dt == null) {
                list_dt = dataLoader.start();
            }
            if (list_dt == null) {
                list_dt = dataLoader.loadFromCache();
            }
        }

        if (list_dt == null) {
            handler.sendEmptyMessage(0);
            return;
        }
        List<DataType> dataTypeList = new ArrayList<>();
        dataChannelList = new ArrayList<>();//每次先重置
        boolean isContainAreaData = false;
        List<DataType> mtyps = new ArrayList<>();
        for (DataType dataType : list_dt) {
            if (dataType == null || dataType.getChannels() == null || dataType.getChannels().isEmpty()) {
                continue;
            }
            //记录地区类型
            if (CategoryUtils.isRegion(dataType)) {
                isContainAreaData = true;
                CustomDataManager.getInstance().setLocalType(dataType);
            }
            if (dataType.getCateName().contains("中央")
                    || dataType.getCateName().contains("卫视")
                    || dataType.getCateName().contains("轮播")) {
                mtyps.add(dataType);
            }
            dataTypeList.add(dataType);
        }

        ExitDataHelper.getInstance().setHotTypes(mtyps);//设置热门分类

        DataType dt_local = new DataType();
        dt_local.setCateName("本地频道");
        dt_local.setId(12220);
        dt_local.setCateId("12220");
        dt_local.setCateCode("12220");
        if (isContainAreaData) {
            dataTypeList.add(2, dt_local);//有地区分类时放在第三位
        }
        DataType dt_Mylike = new DataType();
        dt_Mylike.setCateName("我的收藏");
        dt_Mylike.setId(88888);
        dt_Mylike.setCateCode("88888");
        dt_Mylike.setCateId("88888");
        dt_Mylike.setType("fav");
        dataTypeList.add(0, dt_Mylike);
        LocalDataPref.getInstance().getCollect();
        SelfBeanData default_dtl = LocalDataPref.getInstance().getSelfBuildCollect();
        if (default_dtl != null) {
            List<DataChannel> childs = default_dtl.getData();
            for (DataChannel cbSon : childs) {
                LocalDataPref.getInstance().addSelfCollect(cbSon);
                if (cbSon.isFav())
                    LocalDataPref.getInstance().addTempCollect(cbSon);
            }
        }


        DataType dt_selfbuild = new DataType();
        dt_selfbuild.setCateName("自建频道");
        dt_selfbuild.setId(99999);
        dt_selfbuild.setCateId("99999");
        dt_selfbuild.setCateCode("99999");
        dataTypeList.add(dt_selfbuild);
        //自建分类使用用户自定义频道
        dt_selfbuild.setChannels(CustomDataManager.getInstance().getUserChannelList());
        CollectBeanData currentCollect = LocalDataPref.getInstance().getCollect();
        List<CollectBeanData.BeanCollect> beanCollects = currentCollect.getData();

        if (!dataTypeList.isEmpty()) {
            //先补上所有收藏信息
            dataChannelList = new ArrayList<>();
            for (DataType dataType : dataTypeList) {
                if (dataType.getChannels() == null) continue;

                List<DataChannel> currentListCollect = DataType.copyChannels(dataType, beanCollects);
                dataChannelList.addAll(currentListCollect);
            }

            CustomDataManager.getInstance().setData(dataTypeList, dataChannelList);//备份到内存
            mView.onEpgDataLoaded(dataTypeList, dataChannelList);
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
        try {
            PlaySettings.getInstance().init(mContext);
            UrlCache.getInstance().init(mContext);
            String ch_lid = LocalDataPref.getInstance().getLastPlayChannelId();//上次的id
            String id = new LauncherConfig(mContext).getCid(LauncherConfig.LAUNCHER_CID);//启动配置指定的频道id
            if (!TextUtils.isEmpty(id) && !"no".equalsIgnoreCase(id)) {
                ch_lid = id;
            }
            // 启动频道设置为1时优先从收藏中取频道
            int CHANNEL_START_SETTINGS = LocalDataPref.getInstance().getInt("CHANNEL_START_SETTINGS", 0);
            DataChannel dchMyLike = null;
            if (CHANNEL_START_SETTINGS == 1) {
                dchMyLike = LocalDataPref.getInstance().isContainChannelCollect(ch_lid);//如果在收藏列表中，直接开启
                if (dchMyLike == null && LocalDataPref.getInstance().getTempCollect() != null && !LocalDataPref.getInstance().getTempCollect().isEmpty())
                    dchMyLike = LocalDataPref.getInstance().getTempCollect().get(0);
            }
            DataChannel dc = null;
            if (dchMyLike != null) {
                dc = dchMyLike;
            } else {
                if (!TextUtils.isEmpty(ch_lid)) {
                    boolean dty_find = false;
                    for (DataChannel dch : dataChannelList) {
                        if (ch_lid.equals(dch.getEpgId())) {
                            dc = dch;
                            dty_find = true;
                            break;
                        }
                    }
                    if (!dty_find) {
                        if (dataChannelList != null)
                            dc = dataChannelList.get(0);
                    }
                } else {
                    dc = dataChannelList.get(0);
                }
            }
            if (dc == null) return;
            List<KkVideoStream> dlnastream = null;
            List<KkVideoStream> urlLive = new UrlLoader(mContext).start(dc.getId(), dc.getChannelName());
            dlnastream = urlLive;
            KPlaySource mPlaySource = null;
            if (mSpiderIsReady && dlnastream != null && dlnastream.size() > 0) {
                try {
                    mPlaySource = MiuiParserMain.getInstance().parse(dlnastream.get(0).getUrl());
                } catch (Exception e) {
                    LogUtil.printstackEx(e);
                }
            }
            DataType dataType = null;
            dataType = CustomDataManager.getInstance().getDataTypeByDataChannel(dc, CHANNEL_START_SETTINGS);

            mView.onLastChannelLoaded(dataType, dc, mPlaySource);
        } catch (Exception EX) {
            LogUtil.printstackEx(EX);
        }
    }


    //初始化视频源
    private void spiderUpdate() {
        //1.检查miui最新更新
        MiuiManager.getInstance().checkMiuiUpdate(new CallCheck() {
            @Override
            public void checkCall(boolean success) {
                MiuiParserMain.getInstance().setHeaders(HttpHeader.getHttpHeaders(mContext));
                MiuiParserMain.getInstance().readyPrepare(mContext, new InitKKSDK() {
                    @Override
                    public void onInitSDk(int code) {
                        mSpiderIsReady = true;
                        mLatch.countDown();
                    }
                });
            }
        });
    }


    public interface IView {

        Activity getActivity();

        void onLastChannelLoaded(DataType dataType, DataChannel epg, KPlaySource mPlaySource);

        void onEpgDataLoaded(List<DataType> epg, List<DataChannel> mListChannels);

        void showException(String string);

        void finishSplash();

        void SplashGone();

    }

    public interface LoadingCall {
        void loadProgress(String dic);
    }


}
