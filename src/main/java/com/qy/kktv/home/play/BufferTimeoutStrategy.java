/*
 * Watches buffering during playback and reports two kinds of error to PlayControllerKk. Code 500
 * is for a single buffering spell that lasts longer than the configured timeout. Code 900 is for
 * too many spells within the configured period. beginBufferTimer starts the timeout and
 * endBufferTimer cancels it. Both errors are delivered as Handler messages.
 */
package com.qy.kktv.home.play;

import android.os.Handler;
import android.os.Message;

import com.qy.kktv.home.settings.PlaySettings;
import com.qy.kktv.home.utils.LogUtil;

class BufferTimeoutStrategy extends Handler {
    private static final int MSG_BUFFER_TIME_OUT = 1;

    // 规定时间内缓冲次数过多
    private static final int MSG_BUFFER_COUNT_MAX = 2;

    private PlayControllerKk mPlayerController;

    private long mTimeout;

    private int mMaxBufferCount = 0;
    private int mBufferCount = 0;
    private long startTime = 0;
    private long bufferPeriodTime = 0;
    private int streamSize;

    public BufferTimeoutStrategy(PlayControllerKk playController) {
        mPlayerController = playController;
        mTimeout = PlaySettings.getInstance().getBufferTimeout();
        mMaxBufferCount = PlaySettings.getInstance().getMaxFrequency();
        bufferPeriodTime = PlaySettings.getInstance().getBufferPeriod();
    }

    public void beginBufferTimer() {
        mBufferCount++;
        if (mBufferCount == 1) {
            // 第一次
            startTime = System.currentTimeMillis();
        }
        // Cancelling first keeps at most one timeout pending, so each new spell restarts the full
        // timeout.
        endBufferTimer();
        sendEmptyMessageDelayed(MSG_BUFFER_TIME_OUT, mTimeout);

        long nextTime = System.currentTimeMillis();
        long timeDistance = nextTime - startTime;
        // A streamSize of 1 disables the count check. Example with max 3 and period 60000: a 4th
        // spell 30 s after the first sends code 900. A 4th spell at 90 s instead resets the count,
        // so the next spell opens a new window.
        if (mBufferCount > mMaxBufferCount && streamSize != 1) {
            // 超过最大缓冲次数，并且规定时间内发生
            if (timeDistance < bufferPeriodTime) {
                sendEmptyMessage(MSG_BUFFER_COUNT_MAX);
            } else {
                mBufferCount = 0;
            }
        }
    }

    public void endBufferTimer() {
        removeMessages(MSG_BUFFER_TIME_OUT);
    }

    public void reset() {
        mBufferCount = 0;
        endBufferTimer();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_BUFFER_TIME_OUT) {
            LogUtil.i(PlayControllerKk.TAG, "Buffer timeout");
            mPlayerController.handleError(-20000, 500);
        } else if (msg.what == MSG_BUFFER_COUNT_MAX) {
            mPlayerController.handleError(-20000, 900);
        }
    }

    public void setStreamSize(int size) {
        streamSize = size;
    }
}
