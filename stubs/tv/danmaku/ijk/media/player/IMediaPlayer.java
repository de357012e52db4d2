/*
 * Stand-in for the native video player's tv.danmaku.ijk.media.player.IMediaPlayer (served by no
 * registry): the player interface, its listeners and the info and error codes, with only the members
 * the app and the stand-in player view use.
 */
package tv.danmaku.ijk.media.player;

import java.util.Map;

public interface IMediaPlayer {

    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;

    int MEDIA_ERROR_UNKNOWN = 1;
    int MEDIA_ERROR_IO = -1004;

    void setDataSource(String path, Map<String, String> headers);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void release();

    boolean isPlaying();

    void seekTo(long msec);

    long getCurrentPosition();

    long getDuration();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnErrorListener(OnErrorListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    /**
     * This stub has no setter for this listener, unlike ijkplayer's IMediaPlayer, which declares
     * setOnCompletionListener.
     */
    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
