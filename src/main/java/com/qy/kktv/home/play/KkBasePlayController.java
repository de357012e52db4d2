/*
 * Holds the shared player wrapper and forwards the basic play controls to it. Subclasses supply
 * how a source is set and how playback resumes.
 */
package com.qy.kktv.home.play;

import android.content.Context;

import com.belvodex.player.KktvPlayerWrapper;

/**
 * Base controller that owns the player. The player is built here, before the subclass's
 * constructor sets its listeners.
 */
public abstract class KkBasePlayController {
    protected Context mContext;
    /**
     * Assigned in the constructor, so it is non-null for every forwarding method below.
     */
    protected KktvPlayerWrapper mMediaControl;
    protected String mOriginUrl;

    public KkBasePlayController(Context context) {
        mContext = context;
        // Player type 1 (intelligent) and aspect ratio 0; PlayControllerKk sets both again per source.
        mMediaControl = new KktvPlayerWrapper(context, 1, 0, false);
    }

    public abstract void setDataSource(String url);

    public abstract void resume();

    /**
     * Plain forwarder; calling it during the subclass constructor is fine, since the player
     * already exists.
     */
    public void stopPlayback() {
        mMediaControl.stopPlayback();
    }

    public void start() {
        mMediaControl.start();
    }

    public void pause() {
        mMediaControl.pause();
    }

    public boolean isPlaying() {
        return mMediaControl.isPlaying();
    }
}
