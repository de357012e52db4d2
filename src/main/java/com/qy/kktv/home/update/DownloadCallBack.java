/*
 * Lifecycle events of one download, delivered by DownloadTask on the main thread: start, progress,
 * finished file, error or cancel.
 */
package com.qy.kktv.home.update;

import java.io.File;

public abstract class DownloadCallBack {

    public abstract void onStarted();

    public abstract void onLoading(long current, long total);

    public abstract void onSuccess(File result);

    public abstract void onError(Throwable ex);

    public abstract void onCancelled();

}
