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

    private void saveCacheControl(HttpURLConnection httpURLConnection) {
        String header_e_tag_key = "ETag";
        String header_e_tag_value = httpURLConnection.getHeaderField(header_e_tag_key);
        String header_last_modified_key = "Last-Modified";
        String header_last_modified_value = httpURLConnection.getHeaderField(header_last_modified_key);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(header_e_tag_key, header_e_tag_value);
        headers.put(header_last_modified_key, header_last_modified_value);
        JSONObject jsonObject = new JSONObject(headers);
        context.getSharedPreferences("download_history", Context.MODE_PRIVATE).edit().putString(url, jsonObject.toString()).apply();
    }

    private void setCacheControl(HttpURLConnection httpURLConnection) {
        String json = context.getSharedPreferences("download_history", Context.MODE_PRIVATE).getString(url, "");
        String e_tag = null;
        String last_modified = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            e_tag = jsonObject.getString("ETag");
            last_modified = jsonObject.getString("Last-Modified");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(e_tag)) {
            httpURLConnection.setRequestProperty("If-None-Match", e_tag);
        }
        if (!TextUtils.isEmpty(last_modified)) {
            httpURLConnection.setRequestProperty("If-Modified-Since", last_modified);
        }
    }


    public int start() {
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        int resultCode = -1;
        try {
            URL testURL = new URL(url);
            httpURLConnection = (HttpURLConnection) testURL.openConnection();
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setRequestProperty("Connection", "close");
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
                File target;
                if (this.useExternalStorage) {
                    target = new File(Environment.getExternalStorageDirectory(), targetFile.getName() + ".tmp");
                } else {
                    target = new File(context.getCacheDir(), targetFile.getName() + ".tmp");
                }

                fileOutputStream = new FileOutputStream(target);
                byte[] bytes = new byte[4096];
                int temp;
                while ((temp = inputStream.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, temp);
                }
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
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            FileUtils.closeSafely(inputStream);
            FileUtils.closeSafely(fileOutputStream);
        }
        return resultCode;
    }


}
