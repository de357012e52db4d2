/*
 * Runs one file download through HttpRequest on a background thread and relays its events to a
 * list of DownloadCallBack objects on the main thread. The background code never calls callbacks
 * directly: it posts messages to DownloadHandler, which updates mStatus and notifies every
 * non-null callback. Status moves from idle to loading when the started message is handled, then
 * to success, failed or cancel. HttpRequest reports progress back through updateProgress, and
 * close stops the request and cancels the task.
 */
package com.qy.kktv.home.update;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

class DownloadTask extends AsyncTask<Void, Void, Void> implements Closeable, ProgressHandler {

    /**
     * Values of mStatus; after construction only the handler writes them, so they trail the
     * background thread by the message-queue delay.
     */
    private static final int STATUS_DOWNLOAD_IDLE = 0;
    private static final int STATUS_DOWNLOAD_LOADING = 1;
    private static final int STATUS_DOWNLOAD_DONE_SUCCESS = 2;
    private static final int STATUS_DOWNLOAD_DONE_FAILED = 3;
    private static final int STATUS_DOWNLOAD_DONE_CANCEL = 4;

    /**
     * Message codes sent from the background thread to DownloadHandler.
     */
    private static final int DOWNLOAD_STARTED = 1;
    private static final int DOWNLOAD_SUCCESS = 2;
    private static final int DOWNLOAD_FAILED = 3;
    private static final int DOWNLOAD_PROGRESS = 4;
    private static final int DOWNLOAD_CANCEL = 5;

    private final HttpRequest mHttpRequest;
    private final String mPath;
    /**
     * Each registered callback gets every event; one added twice is called twice.
     */
    private List<DownloadCallBack> mCallBack;
    private final DownloadHandler mHandler;
    private int mStatus;

    /**
     * The request is only built here; the download begins when the task is executed.
     */
    public DownloadTask(String url, String MD5, String savePath, long fileLen, boolean isAutoResume, DownloadCallBack cb) {
        mStatus = STATUS_DOWNLOAD_IDLE;
        mPath = savePath;
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(savePath);
        params.setMD5(MD5);
        params.setAutoResume(isAutoResume);
        params.setFileLength(fileLen);
        mHttpRequest = new HttpRequest(params, this);
        mCallBack = new ArrayList<DownloadCallBack>();
        if (cb != null) {
            mCallBack.add(cb);
        }
        // Bound to the main looper so callbacks run on the UI thread whichever thread creates the
        // task.
        mHandler = new DownloadHandler(Looper.getMainLooper());
    }

    /**
     * Adds rather than replaces, so callers already attached keep receiving events; events handled
     * before the add are not replayed to the new callback.
     */
    public void setCallBack(DownloadCallBack cb) {
        if (cb != null) {
            if (mCallBack == null) {
                mCallBack = new ArrayList<DownloadCallBack>();
            }
            mCallBack.add(cb);
        }

    }

    @Override
    protected Void doInBackground(Void... params) {

        // Checked before and after posting the started message, so a task cancelled before it
        // starts posts nothing and one cancelled right after skips the download.
        if (isCancelled()) {
            return null;
        }
        Message msg = mHandler.obtainMessage(DOWNLOAD_STARTED);
        msg.sendToTarget();

        if (isCancelled()) {
            return null;
        }

        boolean doing = false;
        File resultFile = null;
        Throwable ex = null;
        try {
            // Blocks until the download ends; any Throwable is kept as the failure cause, which is
            // null if loadResult returns null without throwing.
            resultFile = mHttpRequest.loadResult();
        } catch (Throwable e) {
            ex = e;
        } finally {
            if (doing) {
                if (isCancelled()) {
                    return null;
                }
                if (resultFile != null) {
                    msg = mHandler.obtainMessage(DOWNLOAD_SUCCESS);
                    msg.obj = resultFile;
                } else {
                    msg = mHandler.obtainMessage(DOWNLOAD_FAILED);
                    msg.obj = ex;
                }
                msg.sendToTarget();
            }
        }
        // A cancelled task sends neither success nor failure; when cancelled through close, the
        // cancel message was already posted there.
        if (isCancelled()) {
            return null;
        }
        if (resultFile != null) {
            msg = mHandler.obtainMessage(DOWNLOAD_SUCCESS);
            msg.obj = resultFile;
        } else {
            msg = mHandler.obtainMessage(DOWNLOAD_FAILED);
            msg.obj = ex;
        }
        msg.sendToTarget();
        return null;
    }

    @Override
    public void close() {
        // Only an idle or loading task is cancelled, so closing a finished task fires no
        // onCancelled.
        if (this.isDownloading() || this.isIdle()) {
            try {
                // Errors from closing the request are ignored so the task is still cancelled and
                // the cancel message still sent.
                mHttpRequest.close();
            } catch (Throwable e) {
                // ignore
            }
            this.cancel(true);
            mHandler.sendEmptyMessage(DOWNLOAD_CANCEL);
        }
    }

    @Override
    public void updateProgress(long current, long total) {
        Message msg = mHandler.obtainMessage(DOWNLOAD_PROGRESS);
        // Both values travel in one long array, unpacked in the handler as current then total.
        msg.obj = new long[]{current, total};
        msg.sendToTarget();
    }

    public String getSavePath() {
        return mPath;
    }

    public boolean isDownloading() {
        return mStatus == STATUS_DOWNLOAD_LOADING;
    }

    public boolean isIdle() {
        return mStatus == STATUS_DOWNLOAD_IDLE;
    }

    private class DownloadHandler extends Handler {

        DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each branch sets the status before notifying, so code checking isDownloading or
            // isIdle from a callback sees the new state; progress messages leave the status
            // unchanged.
            super.handleMessage(msg);
            if (mCallBack != null) {
                final int what = msg.what;
                if (DOWNLOAD_STARTED == what) {
                    mStatus = STATUS_DOWNLOAD_LOADING;
                    if (!mCallBack.isEmpty()) {
                        for (DownloadCallBack callback : mCallBack) {
                            if (callback != null) {
                                callback.onStarted();
                            }
                        }
                    }
                } else if (DOWNLOAD_SUCCESS == what) {
                    mStatus = STATUS_DOWNLOAD_DONE_SUCCESS;
                    if (!mCallBack.isEmpty()) {
                        for (DownloadCallBack callback : mCallBack) {
                            if (callback != null) {
                                callback.onSuccess((File) msg.obj);
                            }
                        }
                    }
                } else if (DOWNLOAD_FAILED == what) {
                    mStatus = STATUS_DOWNLOAD_DONE_FAILED;
                    if (!mCallBack.isEmpty()) {
                        for (DownloadCallBack callback : mCallBack) {
                            if (callback != null) {
                                callback.onError((Throwable) msg.obj);
                            }
                        }
                    }
                } else if (DOWNLOAD_PROGRESS == what) {
                    long[] progress = (long[]) msg.obj;
                    if (!mCallBack.isEmpty()) {
                        for (DownloadCallBack callback : mCallBack) {
                            if (callback != null) {
                                callback.onLoading(progress[0], progress[1]);
                            }
                        }
                    }
                } else if (DOWNLOAD_CANCEL == what) {
                    mStatus = STATUS_DOWNLOAD_DONE_CANCEL;
                    if (!mCallBack.isEmpty()) {
                        for (DownloadCallBack callback : mCallBack) {
                            if (callback != null) {
                                callback.onCancelled();
                            }
                        }
                    }
                }
            }
        }
    }
}
