package com.qy.kktv.home.utils;

import java.io.File;

/**
 * Download callback. dnFail receives the exception, and dnPro receives progress along with its
 * file.
 */
public interface DownloadListener {

    void dnFail(Exception e);
    /**
     * 下载的进度
     * @param progress
     * @param file
     */
    void dnPro(int progress, File file);


}
