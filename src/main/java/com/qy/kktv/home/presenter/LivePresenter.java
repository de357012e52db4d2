/*
 * Drives live TV playback for one screen. It picks a channel, loads that channel's stream list on
 * a background task and passes a stream url to a PlayControllerKk. It then reacts to the player's
 * callbacks by trying other streams, other decoders or other channels. The screen implements IView
 * and is told when to show loading, login, offline, shop, program-bill and cannot-play states. The
 * current channel, category, channel list, program content and time-shift window are static, so
 * every presenter instance and every caller of the static getters share them. Every channel change
 * goes through playChannel, whose onChangeChannel resets retries, cancels pending parser tasks and
 * stops the player before a new ParserTask starts.
 */
package com.qy.kktv.home.presenter;

import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.hjq.toast.ToastUtils;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.d.KPlaySource;
import com.qy.kktv.home.d.KkDecoderType;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.d.Offline;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.fuabc.LoginHelper;
import com.qy.kktv.home.loader.UrlLoader;
import com.qy.kktv.home.offline.OfflineManager;
import com.qy.kktv.home.play.PlayControllerKk;
import com.qy.kktv.home.program.YhDataManager;
import com.qy.kktv.home.readergo.MiuiParserMain;
import com.qy.kktv.home.utils.CategoryUtils;
import com.qy.kktv.home.utils.CustomDataManager;
import com.qy.kktv.home.utils.EventUploaderUM;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.StringUtils;
import com.qy.kktv.home.view.KkLiveView;
import com.zalmemex.engine.TVBusManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registered as the player's state listener in initPlayer, so the player's callbacks steer the
 * stream retries below.
 */
public class LivePresenter implements PlayControllerKk.PlayStateListener {
    /**
     * Preference key under which findValidateChannel stores the category index it fell back to;
     * getNormalPreviousChannel reads it and treats 0 as the favorites list.
     */
    public static String PLAY_CATE = "PLAY_CATE";
    private IView mView;
    private AudioManager mAudioManager;
    private PlayControllerKk mPlayer;
    private static final String TAG = "LivePter:_xct:";
    private List<DataType> mDataTypeList; // 所有分类
    private List<DataChannel> mChannelList;
    /**
     * Static, so the list chosen by switchChannel, changeChannelByNumber or getNextChannel stays
     * in place across presenter instances; getNextChannel walks it when switching up or down.
     */
    private static List<DataChannel> mCurrentChannelList;
    private static DataType mCurrentDataType;
    /**
     * Filled by ParserTask in channel mode; nextStream, changeStream and onPrepared index into it
     * with mCurStreamPosition.
     */
    private List<KkVideoStream> mCurStreams; // 当前源集合
    private List<KkVideoStream> tempStreams;
    private KPlaySource mPlaySource;
    private static final int MAX_ERROR_RETRY = 6;
    private DataChannel lastChannel;
    // 回看开始时间和结束时间
    private static long shiftPlayTime = 0, endPlayTime = 0;
    private int mPlayState = STATUS_PREPARING; // 播放状态
    public final static int STATUS_PREPARING = 1;
    public final static int STATUS_PLAYING = 2;
    public final static int STATUS_BUFFERING = 3;
    public final static int STATUS_PAUSED = 4;
    public final static int STATUS_STOPPED = 5;

    /**
     * Assigned by initChannel, findValidateChannel and resetChannelStatus. ParserTask reads it
     * from a pool thread, so it must already hold the target channel when the task starts.
     */
    private static DataChannel mCurChannel; // 当前频道

    private static YhContent yhContent;

    public int user = 0;
    private ParserTask parserTask = null;
    /**
     * Counts extra passes over mCurStreams in nextStream; onChangeChannel, onPrepared and
     * onBufferingEnd set it back to 0.
     */
    private AtomicInteger retryRound = new AtomicInteger(0); // 记录当前重试轮数
    private int duration;
    private int defaultType = 1; // 默认种类位置
    // One pool for every presenter: each screen made anew would otherwise leave two idle threads.
    private static final ExecutorService cachePool = Executors.newFixedThreadPool(2);
    private int mCurChannelIndex = -1; // 当前频道索引
    private int mCurStreamPosition = 0; // 记录当前源位置的成员变量
    private volatile long timeStart = 0; // 当前频道开始播放的时间（秒）
    private volatile String playingChannel = ""; // 正在播放的频道名

    /**
     * Filled by onError without duplicates; only initChannel starts a new list.
     */
    private List<String> errorUrls = new ArrayList<>();// 当前频道播放错误地址
    private Boolean firstPlayChannel = true;
    private String failedEpgId = "";
    private boolean vipLimitTimeout = false;

    /**
     * Must run after construction and before any play call, because it attaches the player to the
     * view and registers this presenter for callbacks. A missing decoder preference defaults to 0
     * and a missing scale to 1.
     */
    public void initPlayer() {
        mPlayer.attachView(mView.getLiveView().getPlayerView());
        mPlayer.setPlayStateListener(this);
        //初始化解码方式 视频比例
        int decoderType = LocalDataPref.getInstance().getInt(LocalDataPref.USER_DECODE_CBL, 0);
        int settingScaleMode = LocalDataPref.getInstance().getInt(LocalDataPref.USER_SCALE_CBL, 1);
        mPlayer.setChannelSettings(decoderType, settingScaleMode);
    }

    public static void setCurrentChannelList(List<DataChannel> channelList) {
        mCurrentChannelList = channelList;
    }

    public static DataChannel getCurrentPlayChannel() {
        return mCurChannel;
    }

    public static void setCurrentCategory(DataType type) {
        mCurrentDataType = type;
    }

    public static DataType getCurrentCategory() {
        return mCurrentDataType;
    }

    public static void setCurrentProgramContent(YhContent content) {
        yhContent = content;
    }

    public static YhContent getProgramContent() {
        return yhContent;
    }

    private String userId;
    private boolean isPrepare = false;

    /**
     * Creates its own PlayControllerKk from the view's context; nothing plays until initPlayer
     * attaches it.
     */
    public LivePresenter(IView view) {
        mView = view;
        mContext = mView.getContext();
        mAudioManager = (AudioManager) mView.getContext().getSystemService(Context.AUDIO_SERVICE);
        mPlayer = new PlayControllerKk(mView.getContext());
    }

    /**
     * mChannelList has to be set here before any channel change, since resetChannelStatus calls
     * indexOf on it.
     */
    public void initEpgData(List<DataType> categorys, List<DataChannel> showChannels) {
        mDataTypeList = categorys;
        mChannelList = showChannels;
    }

    /**
     * Only stores state; playback starts with initPlayback. failedEpgId survives when the same
     * channel object is set again, since the comparison is by reference.
     */
    public void initChannel(DataType category, DataChannel channel, KPlaySource playSource) {
        errorUrls = new ArrayList<>();
        if (mCurChannel != channel) {
            failedEpgId = "";
        }
        mCurChannel = channel;
        mCurrentDataType = category;
        mPlaySource = playSource;

    }

    /**
     * Both branches with a channel set play it the same way. Only when no channel is set does
     * findValidateChannel pick one first.
     */
    public void initPlayback() {
        if (LivePresenter.mCurChannel != null && mPlaySource != null) {
            playLiveChannel(LivePresenter.mCurChannel);
        } else if (LivePresenter.mCurChannel != null) {
            playLiveChannel(LivePresenter.mCurChannel);
        } else {
            findValidateChannel();
            playLiveChannel(LivePresenter.mCurChannel);
        }
    }

    /**
     * 执行抓链接
     */
    private void executorStream() {
        // onChangeChannel returns false only for a null channel. Otherwise a url-mode ParserTask
        // starts on the remembered stream when KEY_JIYI_LAST is on, and on stream 0 when it is
        // off.
        if (onChangeChannel(LivePresenter.mCurChannel)) {

            int position = 0;
            if (LocalDataPref.getInstance().getBoolean(LocalDataPref.KEY_JIYI_LAST, false)) {
                position = LocalDataPref.getInstance().getSuccessPlayIndex(LivePresenter.mCurChannel.getChannelName());
            }
            // A remembered index past the end falls back to 0; e.g. a saved index 4 with 3 streams
            // plays stream 0.
            if (mCurStreams != null && position >= mCurStreams.size()) {
                position = 0;
            }
            mCurStreamPosition = position;
            if (mCurStreams != null && mCurStreams.size() > position) {
                parserTask = new ParserTask(mCurStreams.get(position).getUrl(), mCurStreams.get(position).getId());
                // 开始解析url
                parserTask.beginParser();
            }
        }
    }

    /**
     * 按分类查找有效的频道
     */
    private void findValidateChannel() {
        try {
            // Tries category indexes from defaultType up to 6. Any exception, such as an
            // out-of-range index or get(0) on an empty channel list, moves on to the next index by
            // recursion. Past 6 it gives up, and mCurChannel keeps its previous value.
            if (defaultType > 6)
                return;
            LivePresenter.mCurChannel = CustomDataManager.getInstance().getDataTypeList(mDataTypeList.get(defaultType)).get(0);
            // The category index that worked is persisted under PLAY_CATE.
            LocalDataPref.getInstance().putInt(PLAY_CATE, defaultType);
        } catch (Exception e) {
            LogUtil.printstackEx(e);
            defaultType += 1;
            findValidateChannel();
        }
    }

    public void shutDown() {
        // Only shuts down the MiuiParserMain singleton; the player and the static thread pool are
        // left as they are.
        MiuiParserMain.getInstance().shutDown();
    }

    public List<DataType> getCategorys() {
        return mDataTypeList;
    }

    /**
     * Returns 0 for the first category and also for no match, an empty list or an empty type.
     */
    public int getCategoryIndex(String type) {
        if (mDataTypeList == null || mDataTypeList.size() == 0) {
            return 0;
        }
        for (int i = 0; i < mDataTypeList.size(); i++) {
            if (!TextUtils.isEmpty(mDataTypeList.get(i).getType())
                    && !TextUtils.isEmpty(type)
                    && mDataTypeList.get(i).getType().equals(type)) {
                return i;
            }
        }
        return 0;
    }

    public boolean containsVodCategory() {
        if (mDataTypeList == null || mDataTypeList.size() == 0) {
            return false;
        }
        for (int i = 0; i < mDataTypeList.size(); i++) {
            // True as soon as any category has id 77777.
            if (mDataTypeList.get(i).getId() == 77777) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks a channel as favorite when its number, as a decimal string, is in collects. Newly
     * marked channels are added to the temporary collect list once. Channels and the existing
     * DataType objects are updated in place, and the category list is rebuilt in the same order. A
     * null or empty collects clears every favorite flag. A category whose channel list is null
     * is kept unchanged. mDataTypeList must be set.
     */
    public void syncCollectData(final List<String> collects) {
        List<DataType> dataTypes = new ArrayList<>();
        for (int i = 0; i < mDataTypeList.size(); i++) {
            List<DataChannel> temp = CustomDataManager.getInstance().getDataTypeList(mDataTypeList.get(i));
            DataType dataType = mDataTypeList.get(i);
            if (temp == null) {
                dataTypes.add(dataType);
                continue;
            }
            if (collects == null || collects.size() == 0) {
                List<DataChannel> channels = new ArrayList<>();
                for (DataChannel tem : temp) {
                    tem.setFav(false);
                    channels.add(tem);
                }
                dataType.setChannels(channels);
                dataTypes.add(dataType);
                continue;
            }
            List<DataChannel> channels = new ArrayList<>();
            for (DataChannel tem : temp) {
                // setFav(false) runs for every non-matching entry before a match, so the final
                // flag is true only if some entry matched. E.g. with collects "5","12", channel 12
                // is set false and then true, while channel 7 ends false.
                for (String collect : collects) {
                    if (tem != null && collect.equals(tem.getChannelNum() + "")) {
                        tem.setFav(true);
                        // addTempCollect runs only when the channel is not already in the saved
                        // collect list, so repeated syncs do not add it twice.
                        if (!LocalDataPref.getInstance().isContainChannelCollect(tem)) {
                            LocalDataPref.getInstance().addTempCollect(tem);
                        }
                        break;
                    }
                    tem.setFav(false);
                }
                channels.add(tem);
            }
            dataType.setChannels(channels);
            dataTypes.add(dataType);
        }
        // The new list holds the same DataType objects in the same order as before.
        mDataTypeList = dataTypes;
    }

    public List<KkVideoStream> getStreams() {
        return mCurStreams;
    }

    public DataChannel getCurrentChannel() {
        return LivePresenter.mCurChannel;
    }


    public int getCurStreamPosition() {
        return mCurStreamPosition;
    }

    /**
     * 播放地址开始初始化
     */
    @Override
    public void onURLParseStart() {
        mView.showLoading();
    }

    /**
     * 播放地址解析出错
     */
    @Override
    public void onURLParseError(int what) {
        // A url that fails to parse is handled like a play error: the next stream is tried.
        nextStream();
    }

    /**
     * 播放地址解析完成
     *
     * @param kPlaySource
     */
    @Override
    public void onURLParseEnd(KPlaySource kPlaySource) {
    }

    /**
     * 播放错误时回调
     */
    @Override
    public void onError(int what, int extra, String originUrl) {
        LogUtil.v(TAG, "onError: what=" + what + "  extra=" + extra);
        // A -20000 error with extra 700 or 900 stores the channel's EPG id in failedEpgId.
        // initChannel clears it when a different channel is set.
        if (what == -20000 && (extra == 700 || extra == 900)) {
            // 播放超时、无法解析
            if (LivePresenter.mCurChannel != null && !(LivePresenter.mCurChannel.getEpgId().equals(failedEpgId)))
                failedEpgId = LivePresenter.mCurChannel.getEpgId();
        }

        // Records the failing url once, so errorUrls lists each bad address of this channel a
        // single time.
        if (LivePresenter.mCurChannel != null && !errorUrls.contains(mPlayer.getCurrentPlayUrl())) {
            LogUtil.d("play_event", "EVENT_FAIL_PLAY");
            errorUrls.add(mPlayer.getCurrentPlayUrl());
        }
        // During time-shift playback no other stream is tried; the presenter returns to live
        // playback of the same channel.
        if (shiftPlayTime > 0 ) {
            ToastUtils.show("回看播放失败返回直播");
            resetPlay();
            return;
        }
        // In live playback the failure moves on to the next stream and then to further retry
        // rounds, as nextStream describes.
        nextStream();
    }

    @Override
    public void onPrepared(String originUrl) {
        Log.d(TAG, "onPrepared");
        // playChannel clears this flag again when the next channel starts.
        isPrepare = true;
        playUrl = originUrl;
        mView.hideLoading();
        mView.onPlay();
        // A successful start resets the retry rounds, so a later failure begins again at round 0.
        resetCountRetry();
        if (LivePresenter.mCurChannel != null) {
            // The saved global scale is applied again on each prepare; -1 means no scale was
            // saved.
            int savedScale = LocalDataPref.getInstance().getInt(LocalDataPref.USER_SCALE_CBL, -1);
            if (savedScale != -1) {
                mPlayer.toggleAspectRatio(savedScale);
            }
        }
        if (getStreams() != null)
            mPlayer.setStreamSize(getStreams().size());
        if (mCurStreamPosition > -1) {
            // timeStart, in seconds, changes only when the channel name differs from the one
            // already playing, so switching streams within a channel keeps its start time.
            if (TextUtils.isEmpty(playingChannel) || !TextUtils.equals(playingChannel, mCurChannel.getChannelName())) {
                playingChannel = mCurChannel.getChannelName();
                timeStart = System.currentTimeMillis() / 1000;
            }
            // The working stream index is saved per channel name; ParserTask and executorStream
            // resume from it when KEY_JIYI_LAST is on.
            LocalDataPref.getInstance().putSuccessPlayIndex(mCurChannel.getChannelName(), mCurStreamPosition);
        }
    }

    @Override
    public void onRenderStart() {

    }

    /**
     * 缓冲停止
     */
    @Override
    public void onBufferingEnd() {
        mView.hideLoading();
        bufferEndTime = System.currentTimeMillis();
        // Coming out of buffering also counts as success for the retry rounds.
        resetCountRetry();
    }

    @Override
    public void onComplete() {

    }

    /**
     * 缓冲开始
     */
    private long bufferStartTime = 0;
    private long bufferEndTime = 0;
    private String playUrl;

    @Override
    public void onBufferingStart() {
        mView.showLoading();
        bufferStartTime = System.currentTimeMillis();
    }

    /**
     * 继续播放
     */
    public void start() {
        mPlayer.start();
    }

    /**
     * 切换播放状态
     */

    public void togglePlayStatus() {

    }

    /**
     * 停止播放
     */
    public void stop() {
        mPlayer.stopPlayback();
    }

    private ParserTask channelParser = null;

    /**
     * Clears the time-shift window and program content first, so ParserTask picks a live stream.
     * playShiftTimeChannel calls playChannel directly to keep the window.
     */
    public void playLiveChannel(DataChannel channel) {
        shiftPlayTime = 0;
        endPlayTime = 0;
        yhContent = null;
        playChannel(channel);
    }

    private volatile boolean isFromRemoter = false;

    /**
     * Runs in one of two modes. The public constructor takes a channel and loads its stream list
     * before choosing a url; the private one takes a url and a stream id and plays them directly.
     * Both run on cachePool and reach the player through setStreamId and setDataSource.
     */
    public class ParserTask extends AsyncTask {
        private DataChannel parserChannel; // 解析对象
        private String playUrl = "";
        private String streamId = "";

        /**
         * doInBackground returns this when the loader yields no streams; onPostExecute compares
         * against it by value.
         */
        private String FLAG_NO_SRC_DATA = "FLG_NO_STREAM";

        public ParserTask(DataChannel channel) {
            parserChannel = channel;
        }

        private ParserTask(String url, String ssid) {
            playUrl = url;
            parserChannel = null;
            streamId = ssid;
        }

        private void beginParser() {
            // Runs on the shared two-thread pool instead of AsyncTask's default serial executor,
            // so a channel task and a url task can run at the same time.
            executeOnExecutor(cachePool);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // 如果任务已经取消则退出
            if (isCancelled()) {
                if (parserChannel != null)
                    LogUtil.v(TAG, "CANCEL 频道解析" + parserChannel.getChannelName());
                else
                    LogUtil.v(TAG, "CANCEL 源解析" + playUrl);
                return null;
            }
            if (parserChannel != null) {// 按频道解析
                // The channel comes from the static mCurChannel, not from parserChannel. With no
                // current channel the task asks switchChannel to move forward and ends.
                if (LivePresenter.mCurChannel == null) {
                    LogUtil.v(TAG, "channel is null bean..find next channel!");
                    switchChannel(1);
                    return null;
                }
                String channelId = LivePresenter.mCurChannel.getId();
                mPlayer.setChannelId(channelId);
                List<KkVideoStream> proto = null;
                // Channels with media type 2 or category id 99999 bring their own streams. All
                // others are fetched through UrlLoader with the channel id and name.
                if (LivePresenter.mCurChannel.getMediaType() != 2 && LivePresenter.mCurChannel.getCategoryID() != 99999) {
                    // 获取源
                    proto = new UrlLoader(mContext)
                            .start(new String[]{LivePresenter.mCurChannel.getId(), LivePresenter.mCurChannel.getChannelName()});
                    mCurStreams = proto;
                    if (mCurStreams == null || mCurStreams.size() == 0) {
                        LogUtil.v(TAG, "channelId=" + channelId + "proto.getData() isnull..find next channel!");
                        // A null or empty result ends the task with FLAG_NO_SRC_DATA, and
                        // onPostExecute then shows the cannot-play tip.
                        return FLAG_NO_SRC_DATA;
                    }
                } else {
                    proto = LivePresenter.mCurChannel.getStreams();
                    // The channel's own streams are copied into new KkVideoStream objects that
                    // carry only the url and a fixed quality label; the channel's own list is not
                    // changed here.
                    tempStreams = new ArrayList<>();
                    if (proto != null) {
                        for (KkVideoStream stream : proto) {
                            KkVideoStream videoStream = new KkVideoStream();
                            videoStream.setHd("高清");
                            videoStream.setUrl(stream.getUrl());
                            tempStreams.add(videoStream);
                        }
                    }
                    mCurStreams = tempStreams;
                }

                if (mCurStreams != null && !mCurStreams.isEmpty()) {
                    int position = 0;
                    if (LocalDataPref.getInstance().getBoolean(LocalDataPref.KEY_JIYI_LAST, false)) {
                        position = LocalDataPref.getInstance().getSuccessPlayIndex(LivePresenter.mCurChannel.getChannelName());
                    }
                    // Same fallback as in executorStream: a remembered index beyond the list
                    // restarts at 0.
                    if (mCurStreams != null && position >= mCurStreams.size()) {
                        position = 0;
                    }
                    mCurStreamPosition = position;

                    String originUrl = "";
                    // In time shift, the first stream marked isBack gets the window appended as
                    // query parameters. E.g. url u with start 5000 and end 9000 becomes
                    // u&seekTo=5000&endPlayTime=9000. If no stream is marked, the remembered
                    // stream's plain url is used.
                    if(shiftPlayTime >0){
                        for (KkVideoStream tem : mCurStreams) {
                            if(tem.isBack()){
                                originUrl = tem.getUrl() + "&seekTo=" + shiftPlayTime+ "&endPlayTime=" + endPlayTime;
                                LogUtil.v(TAG, "查找回看源="+originUrl);
                                break;
                            }
                        }
                        if(TextUtils.isEmpty(originUrl)){
                            originUrl = mCurStreams.get(position).getUrl();
                        }
                    }else{
                        originUrl = mCurStreams.get(position).getUrl();
                    }
                    LogUtil.v(TAG, "originUrl=" + originUrl);
                    // 如果任务已经取消则退出
                    if (isCancelled()) {
                        if (parserChannel != null)
                            LogUtil.v(TAG, "CANCEL 频道解析" + parserChannel.getChannelName());
                        else
                            LogUtil.v(TAG, "CANCEL 源解析" + playUrl);
                        return null;
                    }
                    // A task cancelled while the list was loading has already returned at the
                    // second isCancelled check, so only a live task reaches the player here.
                    streamId = mCurStreams.get(position).getId();
                    LogUtil.v(TAG, "read streamId=" + streamId);
                    mPlayer.setStreamId(streamId);
                    mPlayer.setDataSource(originUrl);
                    LogUtil.v(TAG, "read originUrl=" + originUrl);
                } else {
                    // A channel whose own stream list is empty ends here, and no tip is shown.
                    LogUtil.v(TAG, "load cache  mCurStreams is null=" + channelId);
                }
            } else {// 按地址切换
                // Url mode plays playUrl when it starts with http. Otherwise it plays
                // mPlaySource's url, and does nothing when that is unset too.
                if (!StringUtils.isBlank(playUrl) && playUrl.startsWith("http")) {
                    mPlayer.setStreamId(streamId);
                    mPlayer.setDataSource(playUrl);
                } else {
                    if (mPlaySource != null) {
                        mPlayer.setStreamId(streamId);
                        mPlayer.setDataSource(mPlaySource.getUrl());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Only the FLAG_NO_SRC_DATA result reaches the view; a null result ends without a
            // message.
            if (o instanceof String) {
                String temp = (String) o;
                if (temp.equals(FLAG_NO_SRC_DATA)) {
                    if (mView != null) {
                        LogUtil.v(TAG, "频道没源列表！");
                        mView.showTipCanNotPlay();
                    }
                }
            }
        }

    }

    private Disposable nextPlaySub;

    /**
     * Looks the number up in mChannelList, which also updates mCurChannelIndex; unknown and VIP
     * channels are ignored. The category that CustomDataManager assigns to the channel becomes the
     * static category and list, so later up and down switching walks that category.
     */
    public void changeChannelByNumber(int number) {
        DataChannel temp = getChannelByNum(number);
        user = LocalDataPref.getInstance().getInt(LocalDataPref.KEY_USER);
        if (temp == null) {
            return;
        }
        if (temp.isVip()) {
            return;
        }
        DataType dataType = CustomDataManager.getInstance().getDataTypeByDataChannel(temp, 0);
        if (dataType != null) {
            LivePresenter.setCurrentChannelList(CustomDataManager.getInstance().getDataTypeList(dataType));
            LivePresenter.setCurrentCategory(dataType);
        }
        playLiveChannel(temp);
    }

    public void playChannel(DataChannel channel) {
        // Clearing the pause time keeps a later resumePlay from reusing a pause made on an earlier
        // channel.
        mPauseTime = 0;
        if (channel != null) {
            new EventUploaderUM().sdFlow("K_PLAY", channel.getChannelName());
            String ch_cate = channel.getCategoryID() + "";
            new EventUploaderUM().sdFlow("K_CATE", ch_cate);
            // Stops every TVBusManager session before the new channel starts.
            TVBusManager.getInstance().stopAll();
        }
        isPrepare = false;
        // onChangeChannel runs before the login and offline gates. So mCurChannel, the saved last
        // channel and the stopped player already reflect the new channel even when a gate then
        // returns.
        onChangeChannel(channel);
        if (channel != null && channel.isNeedLogin() && !LoginHelper.getInstance().isLogin()) {
            mView.showLogin(channel);
            return;
        } else
            mView.hideLogin();
        Offline.DataBean offline = OfflineManager.getInstance().getOffline(channel);
        if (OfflineManager.getInstance().needShowOffline(offline)) {
            mView.showOffline(offline);
            return;
        } else {
            mView.hideOffline();
        }
        LocalDataPref.getInstance().putValue(LocalDataPref.LOAD_LAST_CHANNEL, false);
        // A null channel gets past both gates and reaches this point, where the presenter moves on
        // to the next channel instead.
        if (channel == null) {
            switchChannel(1);
            return;
        }
        mView.hideLogin();
        // The program bill is shown only when the channel object differs from the last one played,
        // compared by reference.
        if (lastChannel != channel) {
            mView.showPlayBill(channel);
        }
        if (channel.isShop()) {
            mView.showShopBanner(channel);
        } else {
            mView.showShopBanner(null);
        }
        firstPlayChannel = false;

        LogUtil.v(TAG, "isFromRemoter:" + isFromRemoter);
        lastChannel = channel;
        // Disposing the pending start means only the latest channel request goes on to create a
        // ParserTask. The delay is 200 ms when isFromRemoter is set, otherwise none.
        if (nextPlaySub != null)
            nextPlaySub.dispose();
        nextPlaySub = Observable.just("").delay(isFromRemoter ? 200 : 0, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Throwable {
                        if (isFromRemoter) {
                            isFromRemoter = false;
                        }
                        // 开启线程加载源
                        if (channelParser == null) {
                            // clearReadChannelSource in onChangeChannel already set channelParser
                            // to null, so this check passes unless another start has created a
                            // task since then. The start itself runs on an RxJava computation
                            // thread.
                            channelParser = new ParserTask(channel);
                            channelParser.beginParser();
                        }
                    }
                });
    }

    /**
     * Time-shifts the static current channel. Start and end are in milliseconds, on the same clock
     * as the System.currentTimeMillis values used in getShiftInterval.
     */
    public void playShiftTime(long start, long end) {
        playShiftTimeChannel(mCurChannel,  start, end);
    }

    /**
     * Stores the window and shiftStartedAt, then calls playChannel rather than playLiveChannel,
     * which would zero the window; ParserTask then looks for a back stream.
     */
    public void playShiftTimeChannel(DataChannel channel,  long start, long end) {
        TVBusManager.getInstance().stopAll();
        shiftPlayTime = start;
        endPlayTime = end;
        shiftStartedAt = System.currentTimeMillis();
        playChannel(channel);
    }

    private void resetCountRetry() {
        retryRound.set(0);
    }

    /**
     * 更换码流
     */
    public void changeStream(int streamPosition) {
        // Cancels only the url-mode task; a channel-mode task, if any, keeps running.
        clearParserUrl();
        LogUtil.v(TAG, "Change live stream : " + streamPosition);
        if (mCurStreams == null) {
            return;
        }
        // 数据错误 return
        if (streamPosition >= mCurStreams.size()) {
            return;
        }
        // Valid indexes run from 0 to size-1. -1, and indexes at or past the end, return without
        // any change.
        if (streamPosition == -1) {
            return;
        }
        mCurStreamPosition = streamPosition;
        String urlNext = mCurStreams.get(streamPosition).getUrl();
        LogUtil.v(TAG, "Change urlNext : " + urlNext);
        TVBusManager.getInstance().stopAll();
        // The source is set directly on the calling thread, with no ParserTask.
        mPlayer.setStreamId(mCurStreams.get(mCurStreamPosition).getId());
        mPlayer.setDataSource(urlNext);
    }

    /**
     * 更换解码方式
     */
    public void changeDecoder(int type) {
        // Saves the decoder type, applies it again together with the saved scale (default 1), then
        // switches the running player through KkDecoderType.valueOf.
        LocalDataPref.getInstance().putInt(LocalDataPref.USER_DECODE_CBL, type);
        //变更软硬解码方式后视频比例也要进行变更
        int settingScaleMode = LocalDataPref.getInstance().getInt(LocalDataPref.USER_SCALE_CBL, 1);

        mPlayer.setChannelSettings(type, settingScaleMode);
        KkDecoderType decoderType = KkDecoderType.valueOf(type);
        mPlayer.toggleDecoderType(decoderType);
        LogUtil.v(TAG, "changeDecoder : " + type);
    }

    /**
     * 更换视频比例
     */
    public void changeScale(int settingScaleType) {
        Log.v(TAG, "changeScale : " + settingScaleType);
        // The scale is saved both for the current channel name and as the global default that
        // onPrepared applies again.
        if (mCurChannel != null)
            LocalDataPref.getInstance().putChannelScale(mCurChannel.getChannelName(), settingScaleType);

        LocalDataPref.getInstance().putInt(LocalDataPref.USER_SCALE_CBL, settingScaleType);
        mPlayer.toggleAspectRatio(settingScaleType);
    }

    /**
     * 暂停
     */
    public void pause() {
        mPlayer.pause();
    }

    /**
     * 播放
     */
    public void play() {
        mPlayer.start();
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * 下一个码流
     */
    private int MAX_CIRCLE_RETRY = 4;

    /**
     * Walks forward through mCurStreams, and past the end starts another pass with a decoder
     * chosen by the round. With 3 streams where 0, 1 and 2 fail: round 0 starts a pass with no
     * decoder override, round 1 does the same, round 2 forces software, and round 3 forces
     * hardware. When round 4 is reached the channel stops with the cannot-play tip, after five
     * passes in all.
     */
    private void nextStream() {
        TVBusManager.getInstance().stopAll();
        // With no stream list at all, the presenter moves on to the next channel.
        if (mCurStreams == null) {
            LogUtil.i(TAG, "nextStream is null 换台 ");
            switchChannel(1);
            return;
        }
        mCurStreamPosition++;
        if (mCurStreamPosition >= mCurStreams.size()) {
            if (retryRound.get() >= MAX_CIRCLE_RETRY) {
                // 重试后依然失败的频道不再重播
                stop();
                mView.showTipCanNotPlay();
                clearReadChannelSource();
                // Parking the position on the last stream makes any further nextStream call land
                // in this give-up branch again until the rounds are reset.
                mCurStreamPosition = mCurStreams.size() - 1;
                return;
            } else {
                if (retryRound.get() == 2) {
                    mPlayer.setTempDecoder(KkDecoderType.SOFTWARE);
                } else if (retryRound.get() > 2) {
                    mPlayer.setTempDecoder(KkDecoderType.HARDWARE);
                } else {
                    mPlayer.setTempDecoder(null);
                }
                mCurStreamPosition = 0;
                retryRound.getAndIncrement();
                changeStream(mCurStreamPosition);
            }
        } else {
            changeStream(mCurStreamPosition);
        }
    }

    /**
     * Shared reset for a channel change; returns false only for null. The player is stopped last,
     * after the parser tasks are cancelled and the last channel and category are saved.
     */
    private boolean onChangeChannel(DataChannel channel) {
        if (channel == null)
            return false;
        mView.onChannelChanged(channel);
        resetCountRetry();
        // 加载节目单
        loadProgram(channel);
        // 释放源占用
        clearReadChannelSource();
        // 非同频道情况下置为0
        resetChannelStatus(channel);
        // 保存最后播放的频道
        LocalDataPref.getInstance().putLastPlayChannelId(channel.getEpgId());
        // 保存最后播放的分类
        if (mCurrentDataType != null) {
            LocalDataPref.getInstance().putLastCateId(mCurrentDataType.getCateName());
        }
        // 停止播放
        stop();
        return true;
    }


    /**
     * Returns the first channel in mChannelList with that number and records its index in
     * mCurChannelIndex. Null entries are skipped.
     */
    public DataChannel getChannelByNum(int positionNum) {
        if (mChannelList == null || mChannelList.isEmpty())
            return null;
        for (int i = 0; i < mChannelList.size(); i++) {
            DataChannel temp = mChannelList.get(i);
            if (temp != null) {
                if (temp.getChannelNum() == positionNum) {
                    mCurChannelIndex = i;
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * 切换频道
     *
     * @param stepDirectionUp 步长，正数向后，负数向前
     */
    public boolean switchChannel(int stepDirectionUp) {
        DataType category = mCurrentDataType;
        List<DataChannel> channels = mCurrentChannelList;
        if (LivePresenter.mCurChannel == null)
            return false;
        DataChannel curChannel = LivePresenter.mCurChannel;
        // Passing iscate true lets getNextChannel move the static category and list when it
        // crosses into a neighbouring category.
        DataChannel nextChannel = getNextChannel(curChannel, category, channels, stepDirectionUp, true);
        if (nextChannel == null) {
            if (stepDirectionUp < 0) {
                mView.noPreChannel();
            } else {
                mView.noNextChannel();
            }
            return false;
        } else if (nextChannel.isVip()) {
            return false;
        } else {
            playLiveChannel(nextChannel);
            return true;
        }
    }

    private Context mContext;

    /**
     * Starts without an index hint, so the current position comes from CustomDataManager.
     */
    private DataChannel getNextChannel(DataChannel currentChannel, DataType tempCategory, List<DataChannel> tempChannels, int stepDirectionUp, boolean iscate) {
        return getNextChannel(currentChannel, tempCategory, tempChannels, stepDirectionUp, iscate, -1);
    }

    /**
     * @param stepDirectionUp 步长，正数向后，负数向前
     */
    private DataChannel getNextChannel(DataChannel currentChannel, DataType tempCategory, List<DataChannel> tempChannels, int stepDirectionUp, boolean iscate, int index) {
        if (currentChannel == null || tempChannels == null || tempChannels.isEmpty())
            return null;
        try {
            int max = tempChannels.size();
            int currentIndex = (index >= 0 && index < max) ? index : CustomDataManager.getInstance().getIndexDataChannel(tempCategory, currentChannel);
            // A current channel that is not found in the list yields the first channel.
            if (currentIndex < 0 || currentIndex >= max)
                return tempChannels.get(0);
            int resultIndex = currentIndex + stepDirectionUp;
            DataChannel nextChannel = null; // 可能的下一个有效频道
            boolean crossesCategory = false;
            DataType nextCategory = null;
            List<DataChannel> nextChannels = null;
            if (resultIndex < 0) {
                if (CategoryUtils.isFavoriteCategory(tempCategory)) {// 收藏分类内循环，跳到最后一个
                    return tempChannels.get(max - 1);
                }
                crossesCategory = true;
                nextCategory = CustomDataManager.getInstance().getPreType(tempCategory);// 取前一个分类
                nextChannels = CustomDataManager.getInstance().getDataTypeList(nextCategory);
                // With no usable previous category, the current list wraps to its last channel.
                // With iscate false the static category is left alone.
                if (nextCategory == null || nextChannels == null || nextChannels.isEmpty()) {
                    nextChannels = tempChannels;
                } else if (iscate) {
                    setCurrentCategory(nextCategory);
                    setCurrentChannelList(nextChannels);
                }
                resultIndex = nextChannels.size() - 1;
                nextChannel = nextChannels.get(resultIndex);
            } else if (resultIndex >= max) {
                if (CategoryUtils.isFavoriteCategory(tempCategory)) {// 收藏分类内循环，跳到第一个
                    return tempChannels.get(0);
                }
                crossesCategory = true;
                nextCategory = CustomDataManager.getInstance().getNextType(tempCategory); // 取后一个分类
                nextChannels = CustomDataManager.getInstance().getDataTypeList(nextCategory);
                // 后一分类为空时仍用当前列表
                if (nextCategory == null || nextChannels == null || nextChannels.isEmpty()) {
                    nextChannels = tempChannels;
                } else if (iscate) {
                    setCurrentCategory(nextCategory);
                    setCurrentChannelList(nextChannels);
                }
                resultIndex = 0;
                nextChannel = nextChannels.get(0);
            } else {
                nextChannel = tempChannels.get(resultIndex); // 正常用下一个index查询
            }
            if (nextEquals(nextChannel, currentChannel)) {
                // 与当前频道相同则继续查找
                if (crossesCategory) {
                    if (nextCategory != null && !nextCategory.equals(tempCategory)) {
                        // The recursion passes resultIndex, so the search continues from the
                        // skipped channel's position in the neighbour list.
                        return getNextChannel(nextChannel, nextCategory, nextChannels, stepDirectionUp, iscate, resultIndex);
                    } else {
                        return null;
                    }
                } else {
                    return getNextChannel(nextChannel, tempCategory, tempChannels, stepDirectionUp, iscate, resultIndex);
                }
            }
            // VIP channels are skipped the same way as duplicates, with the same rule when a wrap
            // stays in one category.
            if (nextChannel != null && nextChannel.isVip() && (currentChannel == null || !currentChannel.equals(nextChannel))) {
                if (crossesCategory) {
                    if (nextCategory != null && !nextCategory.equals(tempCategory)) {
                        return getNextChannel(nextChannel, nextCategory, nextChannels, stepDirectionUp, iscate, resultIndex);
                    } else {
                        return null;
                    }
                } else {
                    return getNextChannel(nextChannel, tempCategory, tempChannels, stepDirectionUp, iscate, resultIndex);
                }
            } else
                return nextChannel;
        } catch (Exception e) {
        }
        // Any exception during the walk ends in null.
        return null;
    }

    // 检查下一个频道是否与当前频道相同
    private boolean nextEquals(DataChannel nextChannel, DataChannel currentChannel) {
        // Compares with equals against both the channel passed in and the static playing channel,
        // so a recursive step cannot return the channel that is playing.
        if (nextChannel != null) {
            if (nextChannel.equals(currentChannel))
                return true;
            if (nextChannel.equals(LivePresenter.mCurChannel))
                return true;
        }
        return false;
    }

    //获取正常分组的上一频道
    private DataChannel getNormalPreviousChannel() {
        // A PLAY_CATE value of 0 selects the temporary collect list; any other value selects
        // mChannelList.
        int cateIndex = LocalDataPref.getInstance().getInt(PLAY_CATE, 0);
        if (cateIndex != 0) {// 非收藏分类，从全部频道中取
            return getPreviousNormalChannel(mChannelList);
        } else {// 收藏分类，从收藏频道中取
            List<DataChannel> tempCollects = LocalDataPref.getInstance().getTempCollect();
            if (tempCollects == null || tempCollects.size() == 0) {
                return null;
            } else {
                return getPreviousNormalChannel(tempCollects);
            }
        }
    }

    //上一频道
    private DataChannel getPreviousNormalChannel(List<DataChannel> tempChannels) {
        // Scans from the end. Once the current channel (same EPG id and number) is found, each
        // further step moves mCurChannelIndex back by one, wrapping from 0 to the last index. With
        // A, B, C, D and C current it tries B, then A, then D, and returns the first whose media
        // type is not 2, or the last one tried. It returns null when the current channel is not in
        // the list.
        DataChannel nextChannel = null;
        int currentIndex = -1;
        for (int i = tempChannels.size() - 1; i >= 0; i--) {
            DataChannel candidate = tempChannels.get(i);
            if (candidate != null
                    && mCurChannel != null
                    && candidate.getEpgId() != null
                    && mCurChannel.getEpgId() != null
                    && candidate.getEpgId().equals(mCurChannel.getEpgId())
                    && candidate.getChannelNum() == mCurChannel.getChannelNum()
            ) {
                mCurChannelIndex = i;
                currentIndex = i;
            }
            if (currentIndex != -1) {
                if (mCurChannelIndex == 0) {
                    mCurChannelIndex = tempChannels.size() - 1;
                } else {
                    mCurChannelIndex = mCurChannelIndex - 1;
                }
                if (tempChannels.size() > mCurChannelIndex)
                    nextChannel = tempChannels.get(mCurChannelIndex);
                if (nextChannel != null && nextChannel.getMediaType() != 2) {// 自建台跳过，继续取上一个
                    return nextChannel;
                }
            }
        }
        return nextChannel;
    }

    //获取自建的上一频道
    private DataChannel getSelfBuildPreviousChannel() {
        // Steps back by one in the saved self-built list, wrapping from the first entry to the
        // last. With no self-built channels it returns the first channel of mChannelList.
        mCurChannelIndex = getSelfBuildChannelIndex(LivePresenter.mCurChannel);
        if (LocalDataPref.getInstance().getSelfBuildChannels() == null || LocalDataPref.getInstance().getSelfBuildChannels().size() == 0) {
            if (mChannelList != null) {
                return mChannelList.get(0);
            }
        } else {
            if (mCurChannelIndex == 0) {
                mCurChannelIndex = LocalDataPref.getInstance().getSelfBuildChannels().size() - 1;
            } else {
                mCurChannelIndex = mCurChannelIndex - 1;
            }
        }
        return LocalDataPref.getInstance().getSelfBuildChannels().get(mCurChannelIndex);
    }

    //获取频道在自建频道中的索引
    private int getSelfBuildChannelIndex(DataChannel channel) {
        if (channel == null) {
            return -1;
        }
        List<DataChannel> channels = LocalDataPref.getInstance().getSelfBuildChannels();
        if (channels == null || channels.size() == 0) {
            return -1;
        } else {
            for (int i = 0; i < channels.size(); i++) {
                DataChannel dataChannel = channels.get(i);
                if (dataChannel != null) {
                    if (dataChannel.getChannelName().equals(channel.getChannelName()) && dataChannel.getChannelNum() == channel.getChannelNum()) {
                        return i;
                    }
                }
            }
            return -1;
        }

    }

    /**
     * 更换频道，重置部分源状态
     */
    private void resetChannelStatus(DataChannel channel) {
        // The stream position restarts at 0 only when the channel name changes, so re-entering the
        // same channel keeps the stream in use. mChannelList must be set; indexOf gives -1 for a
        // channel that is not in it.
        if (LivePresenter.mCurChannel != null && channel != null &&
                !LivePresenter.mCurChannel.getChannelName().equals(channel.getChannelName())) {
            mCurStreamPosition = 0;
        }
        LivePresenter.mCurChannel = channel;
        // 更新当前频道的index
        mCurChannelIndex = mChannelList.indexOf(channel);
    }

    /*
     * 清除解析URL
     */
    private void clearParserUrl() {
        // 取消解析
        if (parserTask != null) {
            LogUtil.v(TAG, "clearParserUrl====");
            // cancel(true) lets a running task be interrupted. doInBackground also checks
            // isCancelled before loading and before setting the source.
            parserTask.cancel(true);
            parserTask = null;
        }
    }

    private void clearReadChannelSource() {
        clearParserUrl();
        // Both tasks are cancelled: the url-mode one through clearParserUrl and the channel-mode
        // one here.
        if (channelParser != null) {
            LogUtil.v(TAG, "clearReadChannelSource====");
            channelParser.cancel(true);
            channelParser = null;
        }
    }

    /**
     * Pending parser tasks are cancelled before the player is stopped.
     */
    public void reset() {
        clearReadChannelSource();
        stop();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void volumeDown() {
        adjustVolume(KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    public void volumeUp() {
        adjustVolume(KeyEvent.KEYCODE_VOLUME_UP);
    }

    /**
     * Key codes other than KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN do nothing. FLAG_SHOW_UI
     * shows the system volume bar. Exceptions are ignored.
     */
    private void adjustVolume(int keyCode) {
        try {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                //音量增大
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                //音量降低
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the program guide for the channel. It also preloads the next channel in the current
     * list, without moving the current category, and the previous one from the full list.
     * getPreviousNormalChannel overwrites mCurChannelIndex, which resetChannelStatus sets again right
     * after.
     */
    private void loadProgram(DataChannel channel) {
        if (channel == null)
            return;
        YhDataManager.getInstance().loadProgramByChannelId(mContext, channel.getEpgId(), null);
        // 下一频道
        DataChannel nextChannel = getNextChannel(channel, mCurrentDataType, mCurrentChannelList, 1, false);
        if (nextChannel != null) {
            YhDataManager.getInstance().loadProgramByChannelId(mContext, nextChannel.getEpgId(), null);
        }
        nextChannel = getPreviousNormalChannel(mChannelList);
        if (nextChannel != null) {
            YhDataManager.getInstance().loadProgramByChannelId(mContext, nextChannel.getEpgId(), null);
        }
    }

    /**
     * Implemented by the screen. The presenter calls it from the player callbacks, playChannel and
     * the channel switching code for every visible state change; getContext and getLiveView are
     * used by the constructor and initPlayer.
     */
    public interface IView {
        Context getContext();

        KkLiveView getLiveView();

        void showLoading();

        void hideLoading();

        void showShopBanner(DataChannel channel);

        void onPlay();

        void noPreChannel();

        void noNextChannel();

        void showOffline(Offline.DataBean offline);

        void hideOffline();

        void onChannelChanged(DataChannel channel);

        void showTipCanNotPlay();

        void hideLogin();

        void showLogin(DataChannel channel);

        void showPlayBill(DataChannel channel);
    }

    public List<DataChannel> getChannelList() {
        return mChannelList;
    }

    public void syncUser(int user) {
    }

    /**
     * Start of the current time-shift window in milliseconds; 0 means live.
     */
    public long getShiftPlayTime() {
        return shiftPlayTime;
    }


    /**
     * Changes only the start; endPlayTime and shiftStartedAt keep their values.
     */
    public static void setShiftPlayTime(long startTime) {
        LivePresenter.shiftPlayTime = startTime;
    }

    public long getEndPlayTime() {
        return endPlayTime;
    }

    /**
     * Returns to live playback of the static current channel; onError uses it when a time-shift
     * stream fails.
     */
    public void resetPlay() {
        shiftPlayTime = 0;
        endPlayTime = 0;
        playLiveChannel(LivePresenter.mCurChannel);
    }

    /**
     * A radio channel is one whose EPG id starts with "radio"; the EPG id must not be null.
     */
    public static boolean isRadioChannel(DataChannel channel) {
        return channel != null && channel.getEpgId().startsWith("radio");
    }

    /**
     * Wall-clock time of the last pausePlay. playChannel clears it, so resumePlay uses it only
     * right after a pause.
     */
    private static long mPauseTime;
    // When the current time-shift playback began, so the position it reached can be found.
    private static long shiftStartedAt;

    /**
     * Only pauses the player. resumePlay restarts playback through a new time-shift request, not
     * through mPlayer.start().
     */
    public void pausePlay() {
        mPlayState = STATUS_PAUSED;
        mPauseTime = System.currentTimeMillis();
        mPlayer.pause();
    }

    /**
     * Milliseconds between the time-shift start and now; e.g. a start of 40000 at clock 100000
     * gives 60000. In live playback it returns shiftPlayTime itself, which is 0.
     */
    public static long getShiftInterval(){
        if(shiftPlayTime >0)
            return System.currentTimeMillis()-shiftPlayTime;
        else
            return shiftPlayTime;
    }

    /**
     * Plays on from where pausePlay stopped: live from the pause time, time shift from its start
     * plus what had played of it before the pause.
     */
    public void resumePlay() {
        // Without a recorded pause this gives shiftPlayTime in time shift (now minus the interval)
        // and the current clock in live playback.
        long startPlay = System.currentTimeMillis()-LivePresenter.getShiftInterval();
        if (mPauseTime > 0) {
            // E.g. a time shift that began at clock 100000 from position 40000 and paused at
            // 160000 resumes at 40000 + 60000 = 100000. A live pause at 160000 resumes from 160000
            // as a time shift.
            startPlay = shiftPlayTime > 0 ? shiftPlayTime + (mPauseTime - shiftStartedAt) : mPauseTime;
        }
        // endPlayTime is reused, so a live pause resumes with an end of 0.
        playCurChannelWithShift(startPlay,endPlayTime);
    }

    //播放当前频道进行时移
    public void playCurChannelWithShift(long startPlay,  long endPlay) {
        // Time-shifts the static current channel, as playShiftTime does.
        playShiftTimeChannel(mCurChannel,  startPlay, endPlay);
    }
}
