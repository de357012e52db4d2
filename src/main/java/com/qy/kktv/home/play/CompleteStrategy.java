/*
 * Decides what happens when playback completes: it resumes, unless completions in the current
 * window exceed the retry limit, in which case it reports error 600.
 */
package com.qy.kktv.home.play;

class CompleteStrategy {
    private static final int DEFAULT_RETRY_TIMES = 3;
    private static final long DEFAULT_COMPLETE_DURATION = 60000;

    private PlayControllerKk mPlayController;

    private long mCompleteDuration = DEFAULT_COMPLETE_DURATION;
    private int mRetryTimes = DEFAULT_RETRY_TIMES;

    private int mRetryCount = 0;
    private long mLastTime = 0;

    public CompleteStrategy(PlayControllerKk playController) {
        this.mPlayController = playController;
    }

    public void reset() {
        mRetryCount = 0;
        mLastTime = 0;
    }

    public void handleComplete() {
        long now = System.currentTimeMillis();
        // mLastTime marks the start of the window, not the last completion. With the defaults,
        // completions at 0, 10, 20 and 30 s make the 4th exceed 3 and raise the error. A
        // completion 61 s after the window start resets the count to 1.
        if ((now - mLastTime) > mCompleteDuration) {
            mRetryCount = 0;
        }
        mRetryCount += 1;
        // limit time to start statistics
        if (mRetryCount == 1) {
            mLastTime = System.currentTimeMillis();
        }

        if (mRetryCount > mRetryTimes) {
            mPlayController.handleError(-20000, 600);
        } else {
            mPlayController.resume();
        }
    }
}
