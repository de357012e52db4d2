/*
 * Runs an update check in the background with the caller's options and delivers the outcome on the
 * main thread, optionally starting the APK download at once. check stores the listener and
 * options, then starts a CheckUpdateTask on the thread-pool executor with an inner listener. That
 * listener may start the download, then posts either the error or the parsed UpdateEntity to a
 * main-looper Handler. The Handler removes old downloaded files and calls the stored listener. The
 * static start and stop methods work through the DownloadManager singleton.
 */
package com.qy.kktv.home.update;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qy.kktv.home.d.UpdateEntity;
import com.qy.kktv.home.utils.FileUtils;

/**
 * Checks for updates and starts the APK download.
 */
public class UpdateEngine {

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread posts
     * the message.
     */
    private final UIHandler mHandler = new UIHandler();

    /**
     * Replaced on every check call. With a null listener, old files are still cleaned up but
     * outcomes are not delivered.
     */
    private ApkUpdateListener mListener;

    private UpdateOptions mOptions;

    private final Context mContext;

    public UpdateEngine(Context context) {
        mContext = context;
    }

    /**
     * The save file comes from the update's MD5 and version code; a null entity does nothing.
     */
    public static void startDownload(Context context, UpdateEntity updateInfo, DownloadCallBack callBack) {
        if (updateInfo != null) {
            DownloadManager manager = DownloadManager.getInstance(context);
            manager.startDownload(
                    updateInfo.getApkUrl(),
                    updateInfo.getMd5(),
                    updateInfo.getMd5(),
                    updateInfo.getFilelength(),
                    FileUtils.getDownloadFile(context, updateInfo.getMd5(), updateInfo.getVersionCode()),
                    true,
                    callBack);
        }
    }

    /**
     * Gives DownloadManager the same MD5 string that startDownload passed for this entity.
     */
    public static void stopDownload(Context context, UpdateEntity updateInfo) {
        if (updateInfo != null) {
            DownloadManager manager = DownloadManager.getInstance(context);
            manager.stopDownload(updateInfo.getMd5());
        }
    }

    public void check(UpdateOptions options) {
        check(options, null);
    }

    /**
     * Null options are reported through the listener as an UpdateException instead of being
     * thrown.
     */
    public void check(UpdateOptions options, ApkUpdateListener listener) {
        this.mListener = listener;
        if (options == null) {
            Log.w("UpdateManager", "The UpdateOptions is NUll!");
            postError(new UpdateException(2));
            return;
        }
        mOptions = options;
        // Start http request task to check update info.
        CheckUpdateTask task = new CheckUpdateTask(new InternalListener());
        // Runs on the shared thread pool, so it does not queue behind other AsyncTasks on the
        // serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mOptions);
    }

    /**
     * Message what 1 carries a Throwable and what 2 an UpdateEntity; handleMessage casts obj to
     * match.
     */
    private void postError(Throwable throwable) {
        mHandler.obtainMessage(1, throwable).sendToTarget();
    }

    private void confirmUpdate(UpdateEntity updateInfo) {
        startDownload(mContext, updateInfo, null);
    }

    private class InternalListener implements ApkUpdateListener {
        @Override
        public void onError(Throwable e) {
            postError(e);
        }

        @Override
        public void onUpdateReturned(UpdateEntity updateInfo) {
            // With auto update, the download starts before the listener is told, with no progress
            // callback.
            if (updateInfo.isHasUpdate() && mOptions.shouldAutoUpdate()) {
                confirmUpdate(updateInfo);
            }
            mHandler.obtainMessage(2, updateInfo).sendToTarget();
        }
    }

    private class UIHandler extends Handler {

        UIHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mListener != null) {
                        Throwable throwable = (Throwable) msg.obj;
                        mListener.onError(throwable);
                    }
                    break;
                case 2:
                    final UpdateEntity updateInfo = (UpdateEntity) msg.obj;
                    // Old files are removed on the main thread before the listener sees the
                    // entity.
                    FileUtils.deleteOldFile(mContext, updateInfo);
                    if (mListener != null) {
                        mListener.onUpdateReturned(updateInfo);
                    }
                    break;
            }
        }
    }
}
