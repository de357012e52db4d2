package com.belvodex.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import unnamed.StringDecoder;

public class KktvPlayerWrapper {

    public interface PreparedListener {
        void onPrepared(IMediaPlayer mp);
    }


    public interface InfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    public interface CompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    public interface ErrorListener {
        boolean onError(IMediaPlayer mp, int framework_err, int impl_err);
    }

    private KktvPlayerView playerView;

    private PreparedListener preparedListener;

    private CompletionListener completionListener;

    private InfoListener infoListener;

    private ErrorListener errorListener;

    public KktvPlayerWrapper(Context context, int playerType, int aspectRatio, boolean mediaCodec) {
        Context appContext = context.getApplicationContext();
        if(checkFakeHook(appContext)){
            return;
        }
        this.playerView = new KktvPlayerView(appContext);
        playerView.initVideoView(appContext, playerType, getRealAspectRatio(aspectRatio), mediaCodec);
        initIjkListener();
    }

    public KktvPlayerWrapper(Context context, int playerType, int aspectRatio, boolean mediaCodec, int render) {
        Context appContext = context.getApplicationContext();
        if(checkFakeHook(appContext)){
            return;
        }
        this.playerView = new KktvPlayerView(appContext);
        playerView.setPlayerRender(render);
        playerView.initVideoView(appContext, playerType, getRealAspectRatio(aspectRatio), mediaCodec);
        initIjkListener();
    }

    // Maps the wrapper's aspect ratio codes to the view's.
    private int getRealAspectRatio(int aspectRatio){
        switch (aspectRatio){
            case 1:
                return 0;
            case 2:
                return 5;
            case 3:
                return 4;
            default:
                return 3;
        }
    }
    private boolean checkFakeHook(Context appContext) {
        try {
            String[] mstrClass = new String[3];
            mstrClass[0] = "MNXW2LTDNRXXKZDJNZVGKY3UFZTGKYLUOVZGKLSBOBYA====";
            mstrClass[1] = "MJUW4LTNOQXGC4DLONUWO3TBOR2XEZLLNFWGYZLSOBWHK4ZOJBXW622BOBYGY2LDMF2GS33O";
            mstrClass[2] = "MNRS4YTJNZWXILTTNFTW4YLUOVZGKLSQNVZUQ33PNNAXA4DMNFRWC5DJN5XA====";
            int length = mstrClass.length;
            for (int i = 0; i < length; i++) {
                if (checkRedClass(appContext, new String(StringDecoder.decode(mstrClass[i])).trim())) {
                    while (true) {
                        Thread.sleep(6000000);
                    }
                }
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    private boolean checkRedClass(Context context, String clsName) {
        boolean ret = false;
        try {
            Class clsRed = context.getClassLoader().loadClass(clsName);
            if (clsRed != null && clsRed.getName().length() > 0) {
                ret = true;
            }
        } catch (Exception ex) {
        }
        return ret;
    }

    private void initIjkListener() {

        playerView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                playerView.start();
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });

        playerView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (infoListener != null) {
                    return infoListener.onInfo(mp, what, extra);
                }
                return false;
            }
        });

        playerView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });

        playerView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
                playerView.stopPlayback();
                if (errorListener != null) {
                    return errorListener.onError(mp, framework_err, impl_err);
                }
                return false;
            }
        });
    }

    public void setVideoPath(String path, Map<String, String> headers) {
        playerView.setVideoPath(path, headers);
    }

    public boolean isPlaying() {
        return playerView.isPlaying();
    }

    public void setOnPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setOnInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public int getCurrentPosition() {
        return playerView.getCurrentPosition();
    }

    public int getDuration() {
        return playerView.getDuration();
    }

    public int getPlayerType() {
        return playerView.getCurrentPlayer();
    }

    public View getView() {
        return playerView;
    }

    public Bitmap getVideoBitmap() {
        if (playerView == null) {
            return null;
        }
        return playerView.getVideoBitmap();
    }

    public void stopPlayback() {
        playerView.stopPlayback();
    }

    public void start() {
        playerView.start();
    }

    public void pause() {
        playerView.pause();
    }

    public void resume() {
        playerView.resume();
    }

    public void release() {
        playerView.release(true);
        IjkMediaPlayer.native_profileEnd();
    }

    public void seekTo(int currentPosition) {
        playerView.seekTo(currentPosition);
    }

    public void toggleAspectRatio(int aspectRatio) {
        playerView.toggleAspectRatio(getRealAspectRatio(aspectRatio));
    }

    public int getAspectRatio() {
        int aspectRatio = playerView.getCurrentAspectRatio();

        // Maps the view's aspect ratio codes back to the wrapper's.
        switch (aspectRatio) {
            case 4:
                return 3;
            case 5:
                return 2;
            case 0:
                return 1;
            default:
                return 0;
        }
    }


    public void setVideoPath(String path, Map<String, String> headers,
                             final int timeoutInterval) {
        playerView.setVideoPath(path, headers, timeoutInterval);
    }

    public void setVolume(float volume) {
        playerView.setVolume(volume);
    }

    public void togglePlayer(int player) {
        if (player == getPlayerType()) {
            return;
        }
        playerView.togglePlayer(player);
    }
}
