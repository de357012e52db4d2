/*
 * Raises error 700 on PlayControllerKk when loading does not finish within a timeout measured in
 * seconds. beginLoadTimer replaces any pending timeout, and endLoadTimer or reset cancels it.
 */
package com.qy.kktv.home.play;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.utils.LogUtil;

class LoadTimeoutStrategy extends Handler {

    private static final int MSG_LOADING_TIME_OUT = 2;

    private PlayControllerKk mPlayerController;

    private int DEFAULT_TIME_LIVE = 5;
    private int DEFAULT_TIME_VOD = 6;
    private int DEFAULT_TIME_P2P = 5;

    private int LOADING_MAX = DEFAULT_TIME_LIVE;

    public LoadTimeoutStrategy(PlayControllerKk playController) {
        mPlayerController = playController;
        LOADING_MAX=LocalDataPref.getInstance().getInt("WAIT_OUT",DEFAULT_TIME_LIVE);
    }

    public void beginLoadTimer() {
        removeMessages(MSG_LOADING_TIME_OUT);
        // WAIT_OUT is read again on every start, and LOADING_MAX is only the fallback passed to
        // that lookup. The value is in seconds, hence the factor of 1000.
        sendEmptyMessageDelayed(MSG_LOADING_TIME_OUT, 1000 * LocalDataPref.getInstance().getInt("WAIT_OUT",LOADING_MAX) );
    }

    public void endLoadTimer() {
        removeMessages(MSG_LOADING_TIME_OUT);
    }

    public void reset() {
        removeMessages(MSG_LOADING_TIME_OUT);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_LOADING_TIME_OUT) {
            mPlayerController.handleError(-20000, 700);
        }
    }

    public void reloadTimeConfig(String host) {
        // vod is tested first, so a host containing both vod and p2p gets the VOD default of 6. An
        // empty or null host gets the live default.
        if (!TextUtils.isEmpty(host) && host.contains("vod")) {
            LOADING_MAX = DEFAULT_TIME_VOD;
        } else if (!TextUtils.isEmpty(host) && host.contains("p2p")) {
            LOADING_MAX = DEFAULT_TIME_P2P;
        } else {
            LOADING_MAX = DEFAULT_TIME_LIVE;
        }
        LogUtil.v("reloadTimeConfig:" + host + " timeoutmax:" + LOADING_MAX);

    }
}
