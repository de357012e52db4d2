/*
 * Downloads images over HTTP and keeps them as PNG files in the app cache's image folder, each
 * file named by the md5 of its URL, then serves them back as Bitmap or Drawable.
 * startDownloadImage is the write path: it skips URLs already cached, fetches the bytes with
 * getImage, decodes them and re-encodes them with saveFile. getCacheBitmap and getCacheDrawable
 * are the read paths and map a URL to the same file name, so the key scheme must stay the same in
 * every method. Every path goes through getCacheDir, which recreates the folder when needed.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qy.kktv.home.KkApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DrawableCache {

    //获取本地缓存的Bitmap
    public static Bitmap getCacheBitmap(String url) {
        // Goes through isHasCache, so a file of 0 or 1 byte counts as absent and returns null.
        // decodeFile can still return null for a file that isn't a decodable image.
        String cacheDir = getCacheDir(KkApplication.get());
        String key = AgentHttpTool.md5(url);
        final File cacheFile = new File(cacheDir, key);
        boolean isHasCache = isHasCache(url);
        if (isHasCache) {//存在缓存
            return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
        }
        //不存在缓存
        return null;
    }

    /**
     * If a non-directory named image exists, it is deleted first so mkdirs can create the folder.
     * The absolute path is returned either way.
     */
    public static String getCacheDir(Context context) {
        File file = new File(context.getCacheDir(), "image");
        if (!file.isDirectory()) {
            if (file.exists()) {
                file.delete();
            }
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static Drawable getCacheDrawable(String url) {
        String cacheDir = getCacheDir(KkApplication.get());
        String key = AgentHttpTool.md5(url);
        final File cacheFile = new File(cacheDir, key);
        // Unlike getCacheBitmap, this only checks that the file exists, so even a zero-length file
        // is passed to createFromPath.
        if (cacheFile.exists()) {//存在缓存
            return BitmapDrawable.createFromPath(cacheFile.getAbsolutePath());
        }
        //不存在缓存
        return null;
    }

    /**
     * Uses a 5-second connect timeout and sets no read timeout. Returns the whole body as bytes
     * for HTTP 200 and null for any other status; network errors propagate to the caller.
     */
    public static byte[] getImage(String strurl) throws Exception {
        URL url = new URL(strurl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == 200) {
            InputStream inputStream = conn.getInputStream();
            return readStream(inputStream);
        }
        return null;
    }

    /**
     * Sends the same request as getImage but returns the open stream, which the caller must read
     * and close.
     */
    public static InputStream getImageStream(String strurl) throws Exception {
        URL url = new URL(strurl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == 200) {
            return conn.getInputStream();
        }
        return null;
    }

    private static boolean isHasCache(String url) {
        String cacheDir = getCacheDir(KkApplication.get());
        String key = AgentHttpTool.md5(url);
        final File cacheFile = new File(cacheDir, key);
        boolean isHasCache;
        // The length must exceed 1 byte, so an empty file, for example one left by an interrupted
        // write, is treated as missing and downloaded again.
        if (!cacheFile.exists() || cacheFile.length() <= 1) {
            isHasCache = false;
        } else {
            isHasCache = true;
        }
        return isHasCache;
    }

    /**
     * Copies into memory in 1 KB chunks until end of stream, then closes both streams, so the
     * input can't be reused after this call.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        outputStream.close();
        inputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * Bitmap保存为文件
     *
     * @param path
     * @throws Exception
     */
    public static void saveFile(Bitmap finalBitmap, String path) throws Exception {
        // path is a file name inside the cache folder, not a full path. The bitmap is always
        // written as PNG, whatever its source format.
        String cacheDir = getCacheDir(KkApplication.get());
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        File pictureFile = new File(cacheDir, path);
        BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(pictureFile));
        finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.flush();
        stream.close();
    }

    public static void startDownloadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // URLs that are already cached return here without any network request.
            boolean isHasCache = isHasCache(url);
            if (isHasCache) {//存在缓存
                return;
            }
            byte[] data = getImage(url);
            if (data != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                String path = AgentHttpTool.md5(url);
                saveFile(bitmap, path);
            }
        } catch (Exception e) {
            // Download, decode and write failures are all swallowed here, so callers learn the
            // outcome only by reading the cache afterwards.
            String msg = e.getMessage();
        }


    }
}
