/*
 * Process-wide registry of downloads, keyed by a download id and kept in start order in a parallel
 * list. startDownload reuses a live task for the same save path, only adding the caller's
 * callback; otherwise it creates a DownloadTask and runs it on the shared thread pool. Stopping by
 * id or by list index closes the task and removes it from both collections.
 */
package com.qy.kktv.home.update;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

    private static DownloadManager sInstance;
    /**
     * Keys in start order; stopDownload(int) indexes into it, so it must hold the same keys as
     * mTaskMap.
     */
    private final List<String> mDownloadList;
    private final ConcurrentHashMap<String, DownloadTask> mTaskMap;

    private DownloadManager(Context context) {
        mDownloadList = new ArrayList<String>();
        mTaskMap = new ConcurrentHashMap<String, DownloadTask>(5);
    }

    public static DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager(context);
                }
            }
        }
        return sInstance;
    }

    public synchronized void startDownload(String url, String downloadId, String MD5,
                                           long fileLen, String savePath, boolean isAutoResume, DownloadCallBack cb) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
            return;
        }

        // Deduplication is by save path, not URL or id: a second request for a path whose task is
        // idle or loading only adds its callback, and its other arguments are ignored.
        DownloadTask task = hasTask(savePath);
        if (task != null) {
            task.setCallBack(cb);
        } else {
            task = new DownloadTask(url, MD5, savePath, fileLen, isAutoResume, cb);
            // Without an id the current time in milliseconds is used; a clash gets underscores
            // appended, e.g. key 123 already taken becomes 123_, then 123__.
            String key = TextUtils.isEmpty(downloadId) ? ("" + System.currentTimeMillis()) : downloadId;
            while (mTaskMap.containsKey(key)) {
                key = key + "_";
            }
            mTaskMap.put(key, task);
            mDownloadList.add(key);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    public synchronized void stopDownload(String downloadId) {
        if (!TextUtils.isEmpty(downloadId)) {
            DownloadTask task = mTaskMap.get(downloadId);
            if (task != null) {
                task.close();
            }
            mTaskMap.remove(downloadId);
            mDownloadList.remove(downloadId);
        }
    }

    public synchronized void stopDownload(int index) {
        if (index >= 0 && index < mDownloadList.size()) {
            String downloadId = mDownloadList.get(index);
            stopDownload(downloadId);
        }
    }

    /**
     * Also prunes entries whose task has finished, failed or been cancelled, so a new download to
     * the same path can start.
     */
    private synchronized DownloadTask hasTask(String savePath) {
        Iterator<String> iterator = mDownloadList.iterator();
        while (iterator.hasNext()) {
            final String id = iterator.next();
            DownloadTask task = mTaskMap.get(id);
            // Concatenating with an empty string lets a null save path compare as the text null
            // instead of throwing.
            if (task != null && ("" + task.getSavePath()).equals(savePath)) {
                if (task.isDownloading() || task.isIdle()) {
                    // 任务现存，要么正在下载，要么空闲，但还未开始
                    return task;
                } else {
                    // 任务虽存在，但已下载完，或已中断；且在结束时没有调用cancel,close等方法将任务清理
                    // 这里把该任务清理掉
                    mTaskMap.remove(id);
                    iterator.remove();
                }
            }
        }
        return null;
    }

}
