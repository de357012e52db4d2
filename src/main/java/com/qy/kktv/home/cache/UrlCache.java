/*
 * Caches strings in two levels under normalized keys and returns them as lists of KkVideoStream.
 * The memory level is an LruCache whose entries expire one minute after they are put. The disk
 * level is a DiskLruCache in the app's files directory with no expiry. init must run before any
 * memory call, because mMemCache stays null until then. The disk calls do nothing when the disk
 * cache failed to open. put writes to both levels, while each read method checks only its own
 * level.
 */
package com.qy.kktv.home.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.disklrucache.DiskLruCache;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.utils.LogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;

public class UrlCache {

    private static final String TAG = UrlCache.class.getSimpleName();

    /**
     * Android's LruCache counts one unit per entry by default, so the memory cache holds up to
     * this many items, while the disk cache treats the same number as bytes.
     */
    private static final int MAX_SIZE = 1 * 1024 * 1024;// 最大容量 1M
    private static final long CACHE_DURATION_TIME = 60 * 1000; //1分钟缓存时间

    private LruCache<String, CacheItem> mMemCache;
    private DiskLruCache mDiskLruCache;

    private static UrlCache sInstance = null;

    public static UrlCache getInstance(){
        if( sInstance == null){
            synchronized (UrlCache.class){
                if( sInstance == null){
                    sInstance = new UrlCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * init memory cache and disk cache
     * @param cxt
     */
    public void init(Context cxt){
        // Calling init again replaces both caches; the entries already in memory are lost.
        mMemCache = new LruCache<>(MAX_SIZE);
        try{
            mDiskLruCache = DiskLruCache.open(cxt.getFilesDir(), 1, 1, MAX_SIZE);
        }catch(Exception e){
            LogUtil.printstackEx(e);
        }

    }

    /**
     * Keys are normalized more than once along this path, which gives the same result because
     * generateKey leaves a "sid_" key unchanged apart from lowercasing. For example, "Abc" becomes
     * "sid_abc" and stays "sid_abc".
     */
    public void put(String key, String value){

        key = generateKey(key);
        putMemory(key, value);
        putDisk(key, value);
    }

    public void putMemory(String key, String value){
        key = generateKey(key);
        CacheItem ci = new CacheItem(value, System.currentTimeMillis() + CACHE_DURATION_TIME);
        mMemCache.put(key, ci);
    }

    public List<KkVideoStream> getMemory(String key){

        key = generateKey(key);
        // A missing entry gives null, and an expired one is removed on this read and also gives
        // null.
        CacheItem ci = mMemCache.get(key);
        if( ci != null){
            if(ci.getExpiredTime() > System.currentTimeMillis()){
                String value = ci.getValue();
                Type type = new TypeToken<List<KkVideoStream>>(){}.getType();
                return new Gson().fromJson(value, type);
            }
            else{
                mMemCache.remove(key);
            }
        }
        return null;
    }

    public void putDisk(String key, String value){
        if(mDiskLruCache == null)
            return;

        String diskKey = generateKey(key);
        DiskLruCache.Editor editor;
        try {
            // edit returns null while another edit of the same key is open, and then the value is
            // not written. Keys with characters DiskLruCache rejects throw
            // IllegalArgumentException, which is logged here.
            editor = mDiskLruCache.edit(diskKey);
            if(editor != null ) {
                OutputStream outStream = editor.newOutputStream(0);
                outStream.write(value.getBytes());
                editor.commit();
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();

            LogUtil.d("fail to puDisk:" + Log.getStackTraceString(e));
        }

    }

    public List<KkVideoStream> getDisk(String key){
        if(mDiskLruCache == null)
            return null;

        key = generateKey(key);
        String value;
        try {
            // A missing key gives a null snapshot; the resulting exception is logged and the
            // method returns null.
            value = mDiskLruCache.get(key).getString(0);
            if(!TextUtils.isEmpty(value)) {
                Type type = new TypeToken<List<KkVideoStream>>(){}.getType();
                return new Gson().fromJson(value, type);
            }
        } catch (Exception e) {
            LogUtil.d("fail to getDisk:" + Log.getStackTraceString(e));
        }

        return null;
    }

    /**
     * An empty or null key becomes "xxx", so all such calls share one entry. Other keys are
     * lowercased and prefixed. For example, "SID_x" does not start with lowercase "sid_", so it
     * becomes "sid_sid_x".
     */
    private String generateKey(String key){
        if(TextUtils.isEmpty(key)) {
            return "xxx";
        }

        if( key == null|| !key.startsWith("sid_"))
            key = "sid_" + key.toLowerCase();
        else
            key = key.toLowerCase();

        return key;
    }

    /**
     * Pairs a cached string with the absolute time, in milliseconds, at which it expires.
     */
    public static class CacheItem{

        private String mValue;
        private long mExpiredTime;//expired time

        public  CacheItem(String value, long expire){
            this.mValue = value;
            this.mExpiredTime = expire;
        }

        public long getExpiredTime(){
            return  mExpiredTime;
        }

        public String getValue(){
            return mValue;
    }

    }
}
