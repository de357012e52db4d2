/*
 * Empties the app's internal and external cache folders, file by file, while keeping the folders
 * themselves.
 */
package com.qy.kktv.home.utils;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache folders.
 */
public class DataCleanManager {

    private DataCleanManager() {
    }

    /**
     * Deletes everything in the internal and external cache folders; the folders stay.
     */
    public static void clearAllCache(Context context) {
        if (context == null) {
            return;
        }
        deleteContents(context.getCacheDir());
        // getExternalCacheDir can be null when shared storage is unavailable, which deleteContents
        // ignores.
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        // listFiles gives null on an I/O error. That leaves the folder untouched.
        if (children == null) {
            return;
        }
        for (File child : children) {
            IOUtils.deleteFileOrDir(child);
        }
    }
}
