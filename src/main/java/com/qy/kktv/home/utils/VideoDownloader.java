/*
 * Builds the cache path for the splash video and fetches a URL into a file. Both calls block, so
 * callers must run them off the main thread.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;

/**
 * The splash ad video, downloaded into the cache dir under the MD5 of its URL.
 */
public class VideoDownloader {

    public static String getDownloadMp4Path(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return "";
        }
        // The file name comes from the hash of the URL, so the same URL always maps to the same
        // file and a new download overwrites it.
        return new File(context.getCacheDir(), AgentHttpTool.md5(url) + ".mp4").getAbsolutePath();
    }

    /** The file when the server answered 200, else null. */
    public static File download(String url, String path) {
        File file = new File(path);
        HttpRequest request = HttpRequest.get(url);
        // ok() is true only for HTTP 200. Any other status returns null and leaves the file
        // untouched.
        if (!request.ok()) {
            return null;
        }
        // The response body is written into the file at path. An I/O failure surfaces as the
        // library's unchecked HttpRequestException.
        request.receive(file);
        return file;
    }
}
