/*
 * Drives playback of one channel URL at a time. setDataSource resets the load, buffer and
 * completion helpers and posts a delayed parse message to a main-looper handler. The parse runs in
 * an AsyncTask through MiuiParserMain, picks a decoder type on the UI thread, and posts a play
 * message. The handler then switches the player and sets the video path with headers. Player
 * callbacks from mMediaControl stop or start the load and buffer timers and forward events to a
 * single PlayStateListener, while the decoder and view-type fields are read when a parse finishes
 * and when the player is prepared.
 */
package com.qy.kktv.home.play;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvodex.player.KktvPlayerWrapper;
import com.qy.kktv.home.Contants;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.d.KPlaySource;
import com.qy.kktv.home.d.KkDecoderType;
import com.qy.kktv.home.d.KkViewType;
import com.qy.kktv.home.readergo.MiuiParserMain;
import com.qy.kktv.home.settings.PlaySettings;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayControllerKk extends KkBasePlayController {
    public static final String TAG = "xct:";

    private PlayTask mPlayTask;
    /**
     * Holds the last ratio that toggleAspectRatio applied without throwing.
     */
    private int mCurAspectRatio;
    private KkViewType mKkViewType;
    private KkDecoderType mKkDecoderType;
    private PlayStateListener mPlayStateListener;
    private List<String> decodeUrls;
    private KkDecoderType tempDecoder = null; // 地址解析时优先使用的临时解码器

    private Handler mUIHandler;

    private CompleteStrategy mCompleteStrategy;
    private LoadTimeoutStrategy mLoadTimeoutStrategy;
    private BufferTimeoutStrategy mBufferTimeoutStrategy;
    protected static String channelName;
    private long beginStartTime = 0L;
    private long endStartTime = 0L;
    private String currentChannelId;
    private String currentChannelUrl;
    /**
     * Volatile because the background parse and the player callbacks touch timing around it. It is
     * cleared when each parse starts and set only in onPrepared, so buffering events that come
     * before the first prepare are ignored.
     */
    private volatile boolean mIsVideoStart;

    /**
     * mMediaControl comes from the base constructor and must exist before initStateListener
     * registers callbacks on it. The decoder starts as intelligent until a setter changes it.
     */
    public PlayControllerKk(Context context) {
        super(context);
        mKkDecoderType = KkDecoderType.INTELLIGENT_DECODER;
        mCompleteStrategy = new CompleteStrategy(this);
        mLoadTimeoutStrategy = new LoadTimeoutStrategy(this);
        mBufferTimeoutStrategy = new BufferTimeoutStrategy(this);
        mUIHandler = new PlayHandler(this);
        initStateListener();
        initSoftDecode();
    }

    /**
     * Removes every existing child first, so the parent ends up holding only the player view,
     * centred and filling it.
     */
    public void attachView(ViewGroup parent) {
        if (parent != null) {
            parent.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            parent.addView(mMediaControl.getView(), params);
        }
    }

    public void setPlayStateListener(PlayStateListener listener) {
        mPlayStateListener = listener;
    }

    /**
     * Converts both ints through valueOf. Unlike setDecoder, this does not persist the decoder, so
     * it only affects the current controller.
     */
    public void setChannelSettings(int decoder, int viewType) {
        mKkDecoderType = KkDecoderType.valueOf(decoder);
        mKkViewType = KkViewType.valueOf(viewType);
    }


    public void initSoftDecode() {
        // The saved decode URLs, used as prefixes in setSpecialUrlDecode.
        decodeUrls = LocalDataPref.getInstance().getDecodeUrls();
    }

    /**
     * 设置解码器并保存
     */
    public void setDecoder(KkDecoderType decoder) {
        mKkDecoderType = decoder;
        // Persists the choice as its int form, so the preference survives beyond this controller.
        LocalDataPref.getInstance().putInt(LocalDataPref.USER_DECODE_CBL, mKkDecoderType.toInt());
    }

    /**
     * 包含特殊link的时候切换为软解
     */
    public void setSpecialUrlDecode(String link) {
        // link must be non-null. Any matching prefix saves SOFTWARE as the user decoder through
        // setDecoder.
        if (decodeUrls != null) {
            // The loop keeps going after a match; a second matching prefix only saves SOFTWARE
            // again, with the same result.
            for (String tmp : decodeUrls) {
                if (link.startsWith(tmp)) {
                    setDecoder(KkDecoderType.SOFTWARE);
                }
            }
        }
    }

    public void setStreamSize(int size) {
        if (mBufferTimeoutStrategy != null) {
            mBufferTimeoutStrategy.setStreamSize(size);
        }
    }

    @Override
    public void setDataSource(String url) {
        // Also records the URL for getCurrentPlayUrl, then parses with no delay.
        LogUtil.v(TAG, "url:" + url);
        currentChannelUrl = url;
        setDataSource(url, 0);
    }


    /**
     * 设置临时解码器，解析后优先使用
     */
    public void setTempDecoder(KkDecoderType decoder) {
        tempDecoder = decoder;
    }

    public String getCurrentPlayUrl() {
        return currentChannelUrl;
    }

    @Override
    public void resume() {
        // Replays mOriginUrl, the last non-blank URL given to the two-argument setDataSource. If
        // none was ever set, the blank check there makes this do nothing.
        setDataSource(mOriginUrl, 0);
    }

    void setDataSource(String url, long delayTime) {
        // A blank URL leaves all state untouched, including the timers and any pending parse.
        if (StringUtils.isBlank(url)) {
            return;
        }
        mLoadTimeoutStrategy.reloadTimeConfig(url);
        // Stopping uses the previous mOriginUrl, so it has to run before the field is overwritten
        // below.
        MiuiParserMain.getInstance().stopPlay(mOriginUrl);
        // The saved playing URL stays empty until the new source reaches onPrepared.
        LocalDataPref.getInstance().putValue(Contants.CLB_PLAYING_URL, "");

        mOriginUrl = url;

        mCompleteStrategy.reset();
        mBufferTimeoutStrategy.reset();
        mLoadTimeoutStrategy.reset();

        // Dropping any queued parse means rapid calls within the delay parse only the last URL.
        // For example, two calls with delay 500 parse only the second URL.
        mUIHandler.removeMessages(PlayHandler.MSG_START_PARSE);

        // The URL travels as the message object; the handler starts the parse with player type 0.
        Message msg = mUIHandler.obtainMessage(PlayHandler.MSG_START_PARSE, url);
        mUIHandler.sendMessageDelayed(msg, delayTime);

    }

    @Override
    public void stopPlayback() {
        // Timers and a parse or play still queued are ended here so none fires after playback
        // has stopped.
        super.stopPlayback();
        mUIHandler.removeCallbacksAndMessages(null);
        cancelPlayTask();
        mLoadTimeoutStrategy.endLoadTimer();
        mBufferTimeoutStrategy.endBufferTimer();
    }

    public void toggleViewType(KkViewType viewType) {
        mMediaControl.toggleAspectRatio(viewTypeToInt(viewType));
        mKkViewType = viewType;
    }

    /**
     * 软件，硬件，智能解码切换时，需要重新获取地址并播放
     */
    public void toggleDecoderType(KkDecoderType decoderType) {
        // Maps the choice to player type 1, 0 or 2. With 1, adaptDecoderByUrl runs after parsing,
        // and a temporary decoder can still override it. With 0, no type is set on the source, so
        // the handler falls back to mKkDecoderType.toInt(). That is why the field is assigned
        // before startParse.
        int playerType = 1;
        if (decoderType == KkDecoderType.INTELLIGENT_DECODER) {// 智能解码
            playerType = 1;
        } else if (decoderType == KkDecoderType.HARDWARE) {// 硬件解码
            playerType = 0;
        } else if (decoderType == KkDecoderType.SOFTWARE) {// 软件解码
            playerType = 2;
        }

        mKkDecoderType = decoderType;
        // Re-parses mOriginUrl directly. Unlike setDataSource, this skips resetting the strategies
        // and clearing the saved playing URL.
        startParse(mOriginUrl, playerType);
    }

    public KkViewType getViewType() {
        return mKkViewType;
    }

    public KkDecoderType getDecoderType() {
        return mKkDecoderType;
    }

    public int getCurrentDecode() {
        // Reports the type the player is actually using, which can differ from mKkDecoderType when
        // a parse set its own type.
        return mMediaControl.getPlayerType();
    }

    /**
     * 获取加载的超时时间
     */
    public int getLoadTimeout() {
        // The timeout is looked up per URL, so it follows whichever source was set last.
        return PlaySettings.getInstance().getLoadingTimeout(mOriginUrl);
    }

    /**
     * Synchronized because both the player error callback and callError reach it. It always
     * reports the current mOriginUrl, not the URL that failed.
     */
    synchronized void handleError(int what, int extra) {
        LogUtil.d(TAG,"what:"+what+",extra:"+extra);
        if (mPlayStateListener != null) {
            mPlayStateListener.onError(what, extra, mOriginUrl);
        }
    }

    public void handleComplete() {
        if (mPlayStateListener != null) {
            mPlayStateListener.onComplete();
        }
    }

    public void setChannelId(String channelId) {
        currentChannelId = channelId;
    }


    /**
     * Copied into each PlayTask when it is created, so a change made after a parse starts does not
     * reach that parse.
     */
    private String streamId = "";


    /**
     * 设置当前频道的流id
     */
    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void setChannelName(String channelName) {
        PlayControllerKk.channelName = channelName;
    }

    /**
     * Holds the last link checked against the special prefixes, so the prefix check runs once per
     * new link rather than on every re-parse.
     */
    private String lastlink = "111";

    /**
     * Parsing with playerType 0 or 2 keeps that type. With any other value, adaptDecoderByUrl
     * picks the type after parsing.
     */
    private void startParse(String link, int playerType) {
        // Cancelling first keeps an older parse from posting a play message for a stale URL.
        cancelPlayTask();
        mIsVideoStart = false;

        if (mPlayStateListener != null) {
            mPlayStateListener.onURLParseStart();
        }

        // The load timer runs until onPrepared, a player error, a parse failure or cancellation
        // ends it.
        mLoadTimeoutStrategy.beginLoadTimer();

        // 新地址匹配特殊地址时切换为软解
        if (!TextUtils.isEmpty(link) && !lastlink.equals(link)) {
            setSpecialUrlDecode(link);
            lastlink = link;
        }

        // The channel id and stream id are taken as they are now; later setter calls do not affect
        // this task.
        mPlayTask = new PlayTask(this, link, playerType, mContext, currentChannelId, streamId);
        mPlayTask.execute();
    }

    /**
     * Callbacks go out in this order: onURLParseStart, then either onURLParseEnd or
     * onURLParseError. Next come onPrepared and onRenderStart, with buffering start and end pairs
     * in between, and finally onError or onComplete.
     */
    public interface PlayStateListener {
        public void onURLParseStart();

        //　拿到解析后的数据源，但不一定有效
        public void onURLParseEnd(KPlaySource playSource);

        public void onURLParseError(int what);

        public void onError(int what, int extra, String url);

        public void onPrepared(String url);

        public void onRenderStart();

        public void onBufferingStart();

        public void onBufferingEnd();

        public void onComplete();
    }

    private void initStateListener() {
        mMediaControl.setOnPreparedListener(new KktvPlayerWrapper.PreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer mp) {//预加载资源完成监听
                // Applies the stored view type each time a source is prepared, so a new source
                // keeps the chosen scaling.
                adjust();
                mIsVideoStart = true;
                mLoadTimeoutStrategy.endLoadTimer();
                // The playing URL is saved only once the source is prepared, and is cleared again
                // on a new source or an error.
                LocalDataPref.getInstance().putValue(Contants.CLB_PLAYING_URL, mOriginUrl);
                if (mPlayStateListener != null) {
                    mPlayStateListener.onPrepared(mOriginUrl);
                }
            }
        });

        mMediaControl.setOnInfoListener(new KktvPlayerWrapper.InfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                LogUtil.i(TAG, "Media player onInfo(" + what + ", " + extra + ")");
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        // Before the first prepare, buffering starts neither the buffer timer nor
                        // the listener callback.
                        if (mIsVideoStart) {
                            mBufferTimeoutStrategy.beginBufferTimer();
                            if (mPlayStateListener != null) {
                                mPlayStateListener.onBufferingStart();
                            }
                        }
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        if (mIsVideoStart) {
                            mBufferTimeoutStrategy.endBufferTimer();
                            if (mPlayStateListener != null) {
                                mPlayStateListener.onBufferingEnd();
                            }
                        }
                        // Playback is resumed whenever buffering ends, whether or not
                        // mIsVideoStart is set.
                        start();
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        if (mPlayStateListener != null) {
                            mPlayStateListener.onRenderStart();
                        }
                        break;
                }
                // Returning false tells the player this listener did not consume the info event.
                return false;
            }
        });

        mMediaControl.setOnErrorListener(new KktvPlayerWrapper.ErrorListener() {

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                LogUtil.i(TAG, "Media player onError(" + what + ", " + extra + ")" + "mOriginUrl=" + mOriginUrl);
                // Clearing the saved URL and ending both timers keeps a timeout from reporting a
                // second failure after this error.
                LocalDataPref.getInstance().putValue(Contants.CLB_PLAYING_URL, "");
                mLoadTimeoutStrategy.endLoadTimer();
                mBufferTimeoutStrategy.endBufferTimer();
                handleError(what, extra);
                return false;
            }
        });

        mMediaControl.setOnCompletionListener(new KktvPlayerWrapper.CompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer mp) {
                LogUtil.i(TAG, "Media player onCompletion");
                mLoadTimeoutStrategy.endLoadTimer();
                mBufferTimeoutStrategy.endBufferTimer();
                // The completion strategy sees the event before the listener is told.
                mCompleteStrategy.handleComplete();
                handleComplete();
            }
        });
    }

    /**
     * Used for failures that don't come from the player, such as a parse with no URL, which passes
     * -999. The same code is reported as both what and extra.
     */
    public void callError(int what) {
        mLoadTimeoutStrategy.endLoadTimer();
        mBufferTimeoutStrategy.endBufferTimer();
        handleError(what, what);
    }

    /**
     * MATCH_PARENT maps to ratio 0; the other two view types map to ratio 1.
     */
    private int viewTypeToInt(KkViewType viewType) {
        int aspectRatio = 1;
        switch (viewType) {
            case INTELLIGENT_MATCH_PARENT:
                aspectRatio = 1;
                break;
            case MATCH_PARENT:
                aspectRatio = 0;
                break;
            case WRAP_CONTENT:
                aspectRatio = 1;
                break;
        }

        return aspectRatio;
    }

    /**
     * Uses the same mapping as viewTypeToInt, but reads the stored mKkViewType.
     */
    private void adjust() {
        switch (mKkViewType) {
            case INTELLIGENT_MATCH_PARENT:
                mMediaControl.toggleAspectRatio(1);
                break;
            case MATCH_PARENT:
                mMediaControl.toggleAspectRatio(0);
                break;
            case WRAP_CONTENT:
                mMediaControl.toggleAspectRatio(1);
                break;
        }
    }

    // 播放器类型：0 硬件解码，1 智能，2 软件
    private int adaptDecoderByUrl(String url) {
        int playertype = 1;
        switch (mKkDecoderType) {
            case INTELLIGENT_DECODER://智能解码
                playertype = 1;
                break;
            case HARDWARE://硬件解码
                playertype = 0;
                break;
            case SOFTWARE:
                playertype = 2;
                break;
        }

        // A temporary decoder set through setTempDecoder overrides the saved type, but this
        // method only runs for parses started with playerType 1.
        if (tempDecoder != null) {
            playertype = tempDecoder.toInt();
        }

        return playertype;
    }

    /**
     * Holds the controller weakly, so a parse still running does not keep a discarded controller
     * alive.
     */
    private static class PlayTask extends AsyncTask<String, String, Integer> {
        private static final int RESULT_CANCELLED = 0;
        private static final int RESULT_PARSE_FAILED = 1;
        private static final int RESULT_PARSE_SUCCESS = 2;
        private WeakReference<PlayControllerKk> mController;
        private KPlaySource mPlaySource;
        private int mPlayerType;
        private String mUrl;
        private String streamId;
        private Context context;
        private String mCurrentChannelId;

        public PlayTask(PlayControllerKk controller, String url, int playerType,
                        Context context, String mCurrentChannelId, String streamId) {
            mController = new WeakReference<PlayControllerKk>(controller);
            mUrl = url;
            mPlayerType = playerType;
            this.context = context;
            this.mCurrentChannelId = mCurrentChannelId;
            this.streamId = streamId;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Runs on the background thread and may block for the whole network parse.
            KPlaySource playSource = MiuiParserMain.getInstance().parse(mUrl);

            if (playSource != null) {
                // 解析结果没有地址时使用原地址
                if (TextUtils.isEmpty(playSource.getUrl())) {
                    playSource.setUrl(mUrl);
                }
            }

            // Checked after the parse, because cancel(true) can arrive while parse is still
            // running.
            if (isCancelled()) {
                return RESULT_CANCELLED;
            }

            // If the controller has been collected, this reports failure; onPostExecute then
            // returns early because the reference is empty.
            if (mController.get() == null) {
                return RESULT_PARSE_FAILED;
            }

            if (playSource == null) {
                // A null source ends the load timer here, on the background thread, before
                // reporting failure.
                mController.get().mLoadTimeoutStrategy.endLoadTimer();
                return RESULT_PARSE_FAILED;
            }

            mPlaySource = playSource;
            return RESULT_PARSE_SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mController.get() == null || isCancelled()) {
                return;
            }

            PlayControllerKk playController = mController.get();

            switch (result) {
                case RESULT_PARSE_SUCCESS:
                    if (playController.mPlayStateListener != null) {
                        playController.mPlayStateListener.onURLParseEnd(mPlaySource);
                    }

                    // Example: type 2 with a successful source stays 2 and is set on the source.
                    // Type 1 goes through adaptDecoderByUrl. Type 0 stays 0, is not set because it
                    // is not above zero, and the handler decides instead.
                    int newPlayerType = mPlayerType;
                    if (mPlayerType == 0 || mPlayerType == 2 || mPlaySource == null) {
                        // 已指定硬解或软解时不再调整
                        newPlayerType = mPlayerType;
                    } else {
                        newPlayerType = mController.get().adaptDecoderByUrl(mPlaySource.getUrl());
                    }

                    if (newPlayerType > 0) {
                        mPlaySource.setDecType(newPlayerType);
                    }

                    if (mController.get() != null) {
                        // Playback starts through the main-looper handler rather than directly, so
                        // it runs in order with any parse messages.
                        Message msg = mController.get().mUIHandler.obtainMessage(PlayHandler.MSG_START_PLAY, mPlaySource);
                        mController.get().mUIHandler.sendMessage(msg);
                    }

                    break;
                case RESULT_PARSE_FAILED:
                    if (playController.mPlayStateListener != null) {
                        // Both the timer stop and the error callback happen only when a listener
                        // is registered.
                        mController.get().mLoadTimeoutStrategy.endLoadTimer();
                        playController.mPlayStateListener.onURLParseError(0);
                    }
                    break;
                case RESULT_CANCELLED:
                    mController.get().mLoadTimeoutStrategy.endLoadTimer();
                    break;
            }
        }
    }

    /**
     * An inner class bound to the main looper, so parse starts and player setup both run on the UI
     * thread. The two message checks below are independent ifs.
     */
    private class PlayHandler extends Handler {
        public static final int MSG_START_PARSE = 0x01;
        public static final int MSG_START_PLAY = 0x02;
        private WeakReference<PlayControllerKk> mController;

        public PlayHandler(PlayControllerKk controller) {
            super(Looper.getMainLooper());
            mController = new WeakReference<PlayControllerKk>(controller);
        }

        @SuppressWarnings("null")
        @Override
        public void handleMessage(Message msg) {


            if (MSG_START_PARSE == msg.what && mController.get() != null && msg.obj != null) {
                if (msg.obj instanceof String) {
                    // Parses with type 0, so adaptDecoderByUrl is skipped. The decoder then comes
                    // from the parser's own type or from mKkDecoderType at play time.
                    mController.get().startParse((String) msg.obj, 0);
                }
            }

            if (MSG_START_PLAY == msg.what && mController.get() != null) {
                if (msg.obj == null) {
                    return;
                }
                try {
                    KPlaySource playSource = (KPlaySource) msg.obj;
                    if (playSource == null || TextUtils.isEmpty(playSource.getUrl())) {
                        // An empty URL turns into callError(-999), which ends both timers and
                        // reports onError with -999 as both codes.
                        mController.get().callError(-999);
                    } else {
                        String liveUrl = playSource.getUrl();
                        Map<String, String> header = playSource.getExtraInfo();

                        int infoType = playSource.getDecType();

                        // A positive type from the parse wins. For example, type 2 switches to
                        // software, while 0 falls back to the saved decoder's int form.
                        if (infoType > 0) {
                            mController.get().mMediaControl.togglePlayer(infoType);
                        } else {
                            mController.get().mMediaControl.togglePlayer(mKkDecoderType.toInt());
                        }

                        mController.get().mMediaControl.setVideoPath(liveUrl, header);
                        // Seeks only for a positive start time; zero or less starts from the
                        // beginning.
                        if (playSource.getSeekTime() > 0) {
                            mController.get().mMediaControl.seekTo(playSource.getSeekTime());
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns quietly when no player exists. The ratio is recorded only if the player call does
     * not throw.
     */
    public void toggleAspectRatio(int ratio) {
        if (mMediaControl == null) {
            return;
        }
        try {
            mMediaControl.toggleAspectRatio(ratio);
            mCurAspectRatio = ratio;
        } catch (Throwable throwable) {
        }
    }

    /**
     * cancel(true) may interrupt the background parse. Clearing the field makes a repeated call do
     * nothing.
     */
    private void cancelPlayTask() {
        if (mPlayTask != null) {
            try {
                mPlayTask.cancel(true);
                mPlayTask = null;
            } catch (Exception e) {
                LogUtil.e(TAG, Log.getStackTraceString(e));
            }
        }
    }
}
