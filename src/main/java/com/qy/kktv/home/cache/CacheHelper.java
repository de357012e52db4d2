package com.qy.kktv.home.cache;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 缓存操作的辅助类
 */
public class CacheHelper {
    private static final int MAX_SIZE = 2*1024*1024;//最大容量
    private static CacheHelper instance =new CacheHelper();

    private Context mCtx =null;
   private DiskLruCache diskLruCache =null;

    private CacheHelper()
    {

    }

    public static  CacheHelper getInstance()
    {
        return instance;
    }

    /**
     * Opens a 2 MB cache in its own folder of the files directory (UrlCache keeps the files
     * directory itself). On failure the error is printed and the field stays null. Must run first,
     * because the methods below use mCtx.
     */
    public void initCache(Context context) {

        this.mCtx =context;
        try {
            diskLruCache = DiskLruCache.open(new File(context.getFilesDir(), "helper"), 1, 1, MAX_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加磁盘缓存
     * @param key hash的key
     * @param value 内容
     * @throws IOException
     */
    public void addDiskCache(String key, String value) throws IOException {
        // Each call opens a separate 10 MB cache in the cache directory and closes it after
        // writing. The value is encoded with the platform default charset.
        DiskLruCache diskLruCache = DiskLruCache.open(mCtx.getCacheDir(), 1, 1, 10 * 1024 * 1024);
        DiskLruCache.Editor editor = diskLruCache.edit(key);
        OutputStream os = editor.newOutputStream(0);
        os.write(value.getBytes());
        editor.commit();
        diskLruCache.close();
    }

    /**
     * 取得磁盘缓存
     * @param key hash的值
     * @return 返回缓存的内容
     * @throws IOException also when nothing is cached under the key
     */
    public String getDiskCache(String key) throws IOException {
        // Opens and closes the cache-directory cache on every read.
        DiskLruCache diskLruCache = DiskLruCache.open(mCtx.getCacheDir(), 1, 1, 10 * 1024 * 1024);
        try {
            DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
            if (snapshot == null) {
                throw new IOException("no cache for " + key);
            }
            return snapshot.getString(0);
        } finally {
            diskLruCache.close();
        }
    }



}
