/*
 * Stand-in for the video view com.belvodex.player.KktvPlayerView (the ijk player's video view, outside
 * code served by no registry), with only the members KktvPlayerWrapper calls. It shows no picture: it
 * drives the IjkMediaPlayer stand-in and forwards its callbacks to the listeners set here.
 */
package com.belvodex.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class KktvPlayerView extends FrameLayout {

    private IMediaPlayer mMediaPlayer;
    private String mPath;
    private Map<String, String> mHeaders;

    private int mPlayerType;
    private int mAspectRatio;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;

    public KktvPlayerView(Context context) {
        super(context);
    }

    public void initVideoView(Context context, int playerType, int aspectRatio, boolean mediaCodec) {
        mPlayerType = playerType;
        mAspectRatio = aspectRatio;
    }

    // The stand-in draws nothing, so the render kind is not used.
    public void setPlayerRender(int render) {
    }

    public void setVideoPath(String path, Map<String, String> headers) {
        mPath = path;
        mHeaders = headers;
        openVideo();
    }

    // The stand-in answers at once, so the open timeout is not used.
    public void setVideoPath(String path, Map<String, String> headers, int timeoutInterval) {
        setVideoPath(path, headers);
    }

    // Drops the current player and opens mPath in a new one.
    private void openVideo() {
        release(false);
        if (mPath == null) {
            return;
        }
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
        mMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
            }
        });
        mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        mMediaPlayer.setDataSource(mPath, mHeaders);
        mMediaPlayer.prepareAsync();
    }

    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    // Opens the last path again, as after stopPlayback.
    public void resume() {
        openVideo();
    }

    public void stopPlayback() {
        release(true);
    }

    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public int getCurrentPosition() {
        return mMediaPlayer == null ? 0 : (int) mMediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mMediaPlayer == null ? 0 : (int) mMediaPlayer.getDuration();
    }

    public int getCurrentPlayer() {
        return mPlayerType;
    }

    // Takes effect with the next setVideoPath.
    public void togglePlayer(int playerType) {
        mPlayerType = playerType;
    }

    public void toggleAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    public int getCurrentAspectRatio() {
        return mAspectRatio;
    }

    // No frame is ever decoded.
    public Bitmap getVideoBitmap() {
        return null;
    }

    // There is no sound to set.
    public void setVolume(float volume) {
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    // The stand-in's sources have no end: completion is never reported, so the listener is not kept.
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
    }
}
