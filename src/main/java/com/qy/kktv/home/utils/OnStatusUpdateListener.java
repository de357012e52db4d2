/*
 * Callback set for file transfer results and upload progress.
 */
package com.qy.kktv.home.utils;

import java.io.File;

/**
 * Progress and results of the Wi-Fi upload server (WifiUploadServer).
 */
public interface OnStatusUpdateListener {

    void onUploadingFile(File file, boolean success);

    void onDownloadingFile(File file, boolean success);

    void onUploadingProgressUpdate(int progress);
}
