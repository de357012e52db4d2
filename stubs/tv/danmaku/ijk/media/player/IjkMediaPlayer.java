/*
 * Stand-in for the native video player's tv.danmaku.ijk.media.player.IjkMediaPlayer (served by no
 * registry): a plain player that decodes nothing. It runs the listener callbacks as a player would,
 * on the main looper: after setDataSource and prepareAsync it reports prepared, or an error when it
 * cannot open the source (decided by the URL scheme alone); the first start after prepared reports
 * the first video frame (MEDIA_INFO_VIDEO_RENDERING_START).
 */
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {

    // Schemes the stand-in opens; any other source fails with MEDIA_ERROR_IO.
    private static final List<String> SCHEMES = Arrays.asList("http", "https", "rtmp", "rtsp", "file");

    private static volatile String sLastDataSource;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OnPreparedListener mOnPreparedListener;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;

    private String mDataSource;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mRenderingStarted;
    // Position in ms at the last seek or pause, and the clock when playback last started.
    private long mPositionBase;
    private long mStartedAt;

    public IjkMediaPlayer() {
    }

    /**
     * The last source handed to any player of this kind (for tests: the URL the player received).
     */
    public static String getLastDataSource() {
        return sLastDataSource;
    }

    /**
     * Does nothing here, unlike ijkplayer's native method of the same name.
     */
    public static void native_profileEnd() {
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        // The headers are ignored here, while ijkplayer's player sends them with its HTTP
        // requests.
        mDataSource = path;
        sLastDataSource = path;
    }

    @Override
    public void prepareAsync() {
        final String path = mDataSource;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (canOpen(path)) {
                    mPrepared = true;
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                    }
                } else if (mOnErrorListener != null) {
                    mOnErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                }
            }
        });
    }

    private static boolean canOpen(String path) {
        if (path == null) {
            return false;
        }
        // No connection is attempted, so an unreachable http source still reports prepared, unlike
        // ijkplayer.
        String scheme = Uri.parse(path).getScheme();
        return scheme != null && SCHEMES.contains(scheme.toLowerCase(Locale.ROOT));
    }

    @Override
    public void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        mPlaying = true;
        mStartedAt = SystemClock.elapsedRealtime();
        if (!mRenderingStarted) {
            mRenderingStarted = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    @Override
    public void pause() {
        mPositionBase = getCurrentPosition();
        mPlaying = false;
    }

    @Override
    public void stop() {
        pause();
        mPrepared = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void release() {
        stop();
        mOnPreparedListener = null;
        mOnInfoListener = null;
        mOnErrorListener = null;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void seekTo(long msec) {
        mPositionBase = msec;
        mStartedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public long getCurrentPosition() {
        if (mPlaying) {
            // Counts wall-clock time, not decoded frames: a base of 5000 ms plus 2000 ms since
            // start gives 7000.
            return mPositionBase + SystemClock.elapsedRealtime() - mStartedAt;
        }
        return mPositionBase;
    }

    // A live stream has no known length.
    @Override
    public long getDuration() {
        // Always 0 here, files included, while ijkplayer returns the stream length in ms.
        return 0;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }
}
