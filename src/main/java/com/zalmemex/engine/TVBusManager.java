/*
 * Drives a TVCore to turn a stream url into a local play url. start hands the url to the core and
 * blocks the caller on mWaitLock for up to mTimeout until the listener's onPrepared finds an hls
 * address containing "127.0" and wakes it. stop and stopAll halt playback, and destroy tears the
 * core down. initSdk builds the core on a background thread, and init binds the listener once per
 * core. Fields read across threads are volatile or atomic.
 */
package com.zalmemex.engine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qy.kktv.home.utils.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class TVBusManager {
    public static final String TAG = "tbsm:";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile TVBusManager sInstance = null;
    private volatile boolean mIsStarted;
    private volatile String mPlayUrl;
    private volatile String tsLive;
    /**
     * start waits here while still holding the instance monitor, so synchronized stop and init
     * calls block for up to the timeout as well.
     */
    private Object mWaitLock = new Object();
    // Set under mWaitLock by releaseLock, so a wake-up that comes before start waits is kept.
    private volatile boolean mReleased;
    /**
     * Milliseconds that start waits for onPrepared.
     */
    private long mTimeout = 5000;

    private TVCore core = null;


    private String lastUrl = "";

    private AtomicBoolean isInited = new AtomicBoolean(false);

    private volatile boolean isBindCallListener = false;


    private Context mContext = null;



    public static TVBusManager getInstance() {
        if (sInstance == null) {
            synchronized (TVBusManager.class) {
                if (sInstance == null) {
                    sInstance = new TVBusManager();
                }
            }
        }
        return sInstance;
    }

    public void initSdk() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures are swallowed before isInited is set, so a later call retries.
                    if (!isInited.get()) {
                        TVCore.initCore(mContext);
                        TVBusManager.getInstance().init(mContext);
                        isInited.set(true);
                    }
                } catch (Throwable e) {
                }
            }
        }).start();
    }

    /**
     * A non-null context replaces the stored one. The listener is bound once per core.
     */
    public synchronized void init(Context cxt) {
        // A null argument keeps the earlier context.
        if (cxt != null) {
            mContext = cxt;
        }
        if (isBindCallListener) {
            return;
        }
        if (core == null) {
            core = TVCore.getInstance(mContext);
        }
        initListener();
    }

    private void initListener() {
        if (core != null && !isBindCallListener) {
            core.setTVListener(callListener);
            isBindCallListener = true;
        }
    }

    public synchronized String start(String url) {
        if (!isBindCallListener) {
            init(mContext);
        }
        this.lastUrl = url;
        if (this.core == null) {
            this.core = TVCore.getInstance(mContext);
        }
        // Cleared before core.start, so an onPrepared that fires during core.start is not lost.
        mReleased = false;
        if (this.core != null) {
            this.core.start(url);
        }

        mIsStarted = true;
        // Wait until onPrepared delivers a local play url, or the timeout passes
        try {
            synchronized (mWaitLock) {
                if (!mReleased) mWaitLock.wait(mTimeout);
            }
        } catch (InterruptedException e) {
        }
        // On timeout this may be null, or an hls value that onPrepared stored without waking the
        // wait because it lacked "127.0". start does not reset mPlayUrl itself.
        return mPlayUrl;
    }


    private void releaseLock() {
        try {
            synchronized (mWaitLock) {
                mReleased = true;
                mWaitLock.notifyAll();
            }
        } catch (Throwable e) {
        }
    }

    private void clearCache() {
    }

    public synchronized boolean stop(String url) {
        // Cleared even when nothing was started.
        mPlayUrl = null;
        if (!mIsStarted) {
            return false;
        }

        mIsStarted = false;
        clearCache();

        if (core == null) {
            return false;
        }

        if (!TextUtils.isEmpty(url) && core != null) {
            int stopType = -1;
            // "tvbus-3" gives substring "3" and stop(3). A non-numeric suffix leaves -1. Other
            // non-empty urls stop nothing yet still return true.
            if (url.startsWith("tvbus://")) {
                stopType = 0;
                core.stop(stopType);
            } else if (url.startsWith("tvbus-")) {
                try {
                    stopType = Integer.parseInt(url.substring(6));
                } catch (Throwable e) {
                }
                core.stop(stopType);
            }
        } else {
            if (core != null) {
                core.stop(0);
            }
        }

        return true;
    }

    /**
     * Not synchronized, so it can run while start waits.
     */
    public void stopAll() {
        try {
            if (core != null) {
                core.stop();
            }
            mIsStarted = false;
        } catch (Throwable e) {

        }
    }

    public void destroy() {
        try {
            // Resetting isInited lets initSdk run again. releaseLock wakes a pending start
            // before the core is torn down.
            isInited.set(false);
            // The next core gets the listener again.
            isBindCallListener = false;
            releaseLock();
            clearCache();
            stopAll();
            if (core != null) {
                core.destroy();
            }
            core = null;
        } catch (Throwable e) {

        }
        mIsStarted = false;
    }

  

    /**
     * Only onPrepared and onStop act. The other callbacks are left empty.
     */
    private TVListener callListener = new TVListener() {

        @Override
        public void onInited(String s) {
        }

        @Override
        public void onStart(String s) {
        }

        @Override
        public void onPrepared(String s) {
            try {
                JSONObject jo = new JSONObject(s);
                // The null fallback makes a missing "hls" key give null instead of an empty
                // string.
                mPlayUrl = jo.optString("hls", null);
                if (!TextUtils.isEmpty(mPlayUrl) && mPlayUrl.contains("127.0")) {
                    releaseLock();
                }
            } catch (Exception e) {
                LogUtil.v(TAG,Log.getStackTraceString(e));
                // A parse failure wakes start at once, which returns mPlayUrl as it stood before
                // this callback.
                releaseLock();
            }
        }

        @Override
        public void onInfo(String s) {
        }

        @Override
        public void onStop(String s) {
            clearCache();
        }

        @Override
        public void onQuit(String s) {
        }
    };


}
