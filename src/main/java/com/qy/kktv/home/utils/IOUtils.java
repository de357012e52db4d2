/*
 * Static helpers for closing streams without throwing, deleting folder trees, and reading a slice
 * of a stream.
 */
package com.qy.kktv.home.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Closing, deleting and partial reads of streams and files.
 */
public class IOUtils {

    private IOUtils() {
    }

    /**
     * Null is ignored and close failures are printed, never thrown.
     */
    public static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                // Printed, unlike closeQuietly, so failures still show in the log.
                e.printStackTrace();
            }
        }
    }

    /**
     * Null is ignored and close failures are dropped silently.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Deletes a file, or a folder with everything in it. True when nothing is left at the path.
     */
    public static boolean deleteFileOrDir(File path) {
        if (path == null || !path.exists()) {
            return true;
        }
        // Children go first because File.delete fails on a folder that is not empty.
        if (path.isDirectory()) {
            File[] children = path.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileOrDir(child);
                }
            }
        }
        // Only the top-level result is returned. A child that could not be deleted makes this
        // delete fail and return false.
        return path.delete();
    }

    /**
     * Skips skip bytes, then reads up to size bytes. The array is shorter than size only when
     * the stream ends first.
     */
    public static byte[] readBytes(InputStream in, long skip, int size) throws IOException {
        // A skip of 0 or less skips nothing.
        while (skip > 0) {
            long skipped = in.skip(skip);
            // skip may return 0 without the stream having ended. Reading one byte tells an end
            // (-1) from a stall, and counts as one skipped byte otherwise.
            if (skipped <= 0) {
                if (in.read() == -1) {
                    return new byte[0];
                }
                skipped = 1;
            }
            skip -= skipped;
        }
        // A negative size throws NegativeArraySizeException.
        byte[] buffer = new byte[size];
        int count = 0;
        while (count < size) {
            // read may return fewer bytes than asked, so the loop keeps filling from count. With
            // 10 bytes, skip 4 and size 8, it reads 6 and returns a 6-byte copy.
            int read = in.read(buffer, count, size - count);
            if (read == -1) {
                break;
            }
            count += read;
        }
        if (count == size) {
            return buffer;
        }
        byte[] result = new byte[count];
        System.arraycopy(buffer, 0, result, 0, count);
        return result;
    }
}
