/*
 * Downloads one URL to a target file using HTTP conditional requests, so a remote file that hasn't
 * changed is not fetched again. start opens the connection and, only when the target already
 * exists, adds If-None-Match and If-Modified-Since from the validators saved after the last
 * successful download. A 200 body is streamed into a .tmp file, renamed over the target, and the
 * new ETag and Last-Modified are recorded. Validators live in the "download_history" preferences,
 * keyed by the URL string. buildGzip can be chained before start to gunzip the body.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class FileDownloader {
    private final String url;
    private final File targetFile;
    private final Context context;
    /**
     * When true, the body is always wrapped in GZIPInputStream, whatever Content-Encoding the
     * response declares.
     */
    private boolean gzip = false;
    private boolean useExternalStorage = false;

    public FileDownloader(Context context, String url, File targetFile) {
        this.url = url;
        this.context = context;
        this.targetFile = targetFile;
    }

    public FileDownloader buildGzip(boolean gzip) {
        this.gzip = gzip;
        return this;
    }

    /**
     * Stores both headers as one JSON object under the URL key. apply writes it asynchronously.
     */
    private void saveCacheControl(HttpURLConnection httpURLConnection) {
        String eTagKey = "ETag";
        String eTagValue = httpURLConnection.getHeaderField(eTagKey);
        String lastModifiedKey = "Last-Modified";
        String lastModifiedValue = httpURLConnection.getHeaderField(lastModifiedKey);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(eTagKey, eTagValue);
        headers.put(lastModifiedKey, lastModifiedValue);
        JSONObject jsonObject = new JSONObject(headers);
        context.getSharedPreferences("download_history", Context.MODE_PRIVATE).edit().putString(url, jsonObject.toString()).apply();
    }

    /**
     * An empty or unreadable record throws inside the try and is only printed. A value read before
     * the exception is still used, and an empty value sends no header.
     */
    private void setCacheControl(HttpURLConnection httpURLConnection) {
        String json = context.getSharedPreferences("download_history", Context.MODE_PRIVATE).getString(url, "");
        String eTag = null;
        String lastModified = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            eTag = jsonObject.getString("ETag");
            lastModified = jsonObject.getString("Last-Modified");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(eTag)) {
            httpURLConnection.setRequestProperty("If-None-Match", eTag);
        }
        if (!TextUtils.isEmpty(lastModified)) {
            httpURLConnection.setRequestProperty("If-Modified-Since", lastModified);
        }
    }


    /**
     * Blocks and returns the HTTP status, 200 when a new file was written and 304 when unchanged,
     * or -1 if anything threw: a malformed URL, a timeout, a write error, or Android's main-thread
     * network check.
     */
    public int start() {
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        int resultCode = -1;
        try {
            URL downloadUrl = new URL(url);
            httpURLConnection = (HttpURLConnection) downloadUrl.openConnection();
            // Both timeouts are 5 seconds. "Connection: close" asks the server not to keep the
            // socket open.
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setRequestProperty("Connection", "close");
            // With no existing target there is nothing to revalidate, so the request is
            // unconditional even when validators were saved.
            if (targetFile.exists()) {
                setCacheControl(httpURLConnection);
            }

            resultCode = httpURLConnection.getResponseCode();
            if (resultCode == HttpURLConnection.HTTP_OK) {
                if (gzip) {
                    inputStream = new GZIPInputStream(httpURLConnection.getInputStream());
                } else {
                    inputStream = httpURLConnection.getInputStream();

                }
                // Writing to a temporary name first keeps the old target intact until the whole
                // body has been read.
                File target;
                if (this.useExternalStorage) {
                    target = new File(Environment.getExternalStorageDirectory(), targetFile.getName() + ".tmp");
                } else {
                    target = new File(context.getCacheDir(), targetFile.getName() + ".tmp");
                }

                fileOutputStream = new FileOutputStream(target);
                byte[] bytes = new byte[4096];
                int count;
                while ((count = inputStream.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, count);
                }
                // The parent folder is created just before the rename so the file has a directory
                // to move into.
                if (targetFile.getParentFile() != null && !targetFile.getParentFile().exists()) {
                    targetFile.getParentFile().mkdirs();
                }
                target.renameTo(targetFile);
                saveCacheControl(httpURLConnection);
            } else if (resultCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Log.i("Downloadheper", "not update");
            }
        } catch (Throwable e) {
            resultCode = -1;
        } finally {
            // The connection and both streams are released on every path, and closeSafely receives
            // streams that may still be null.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            FileUtils.closeSafely(inputStream);
            FileUtils.closeSafely(fileOutputStream);
        }
        return resultCode;
    }


}
