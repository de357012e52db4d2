/*
 * Reads the channel list from a local file instead of the network. getZipData reads the named file
 * through FileUtils, AES-decrypts its "data" field with the MorseCoder key, caches the decrypted
 * JSON and parses it into DataType items. On any failure it fetches MorseCoder's backup link over
 * HTTP and processes that the same way. It uses its own cache key and preference key, separate
 * from DataLoader's, and after a successful read it stores the link passed to the constructor so
 * isUpdate can compare against it.
 */
package com.qy.kktv.home.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qy.kktv.home.cache.CacheHelper;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.settings.SPHelper;
import com.qy.kktv.home.utils.AESUtilsHelper;
import com.qy.kktv.home.utils.EventUploaderUM;
import com.qy.kktv.home.utils.FileUtils;
import com.github.kevinsawicki.http.HttpRequest;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.MorseCoder;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class ZipLocalLoader {
    private static final String TAG = "x:";
    private static MorseCoder morseCoder = new MorseCoder();

    private Context mContext = null;
    private CacheHelper cacheHelper = CacheHelper.getInstance();
    /**
     * This key differs from DataLoader's, so the two loaders keep separate cached copies.
     */
    private String KEY_CACHE_RESP_CHANNEL = "datacdn_channel";



    private String cdnChannelLink = "";
    public ZipLocalLoader(Context context,String cdnLink){
        this.mContext = context;
        cacheHelper.initCache(context);

        cdnChannelLink = cdnLink;
    }

    private String lastChannelKey = "last_zip_key";


    /**
     * Returns true when the key differs from the value stored by the last successful getZipData,
     * which is the constructor's link rather than a file name.
     */
    public boolean isUpdate(String key){
        SPHelper spHelper = new SPHelper(mContext);
        String last = spHelper.getString(lastChannelKey,"");
        return  !TextUtils.equals(last,key) ;
    }


    public List<DataType> getZipData(String fileJson) {
        List<DataType> dataTypeList = null;
        try {

            String result = FileUtils.readFile(mContext,fileJson);
            JSONObject jsonObject = new JSONObject(result);
            String encryptedData = jsonObject.getString("data");

            String aesKey= morseCoder.getKey_enter();
            byte[] channelsData = AESUtilsHelper.decrypt(encryptedData.getBytes(),aesKey.getBytes());
            String channelsJson=new String(channelsData);
            cacheHelper.addDiskCache(KEY_CACHE_RESP_CHANNEL,channelsJson);
            Type type = new TypeToken<List<DataType>>(){}.getType();
            dataTypeList = new Gson().fromJson(channelsJson,type);
            SPHelper spHelper = new SPHelper(mContext);
            // The constructor's link, not fileJson, is recorded, so isUpdate tracks the link the
            // caller passed in.
            spHelper.putString(lastChannelKey,cdnChannelLink);

        }catch(Exception ex){
            LogUtil.v("data loader fail:"+ Log.getStackTraceString(ex));
            new EventUploaderUM().sdFlow("K_API_FAIL","fail steam_"+Log.getStackTraceString(ex));
            //备用通道
            dataTypeList = loadBak();
        }


        return dataTypeList;
    }


    /**
     * Unlike DataLoader.loadFromCache, an exception while reading or parsing the cache falls
     * through to the network backup link. A null cache entry makes Gson return null, which is
     * returned without trying the backup.
     */
    public List<DataType> loadFromCache(){
        List<DataType> dataTypeList = null;
        try {
            String cacheData = cacheHelper.getDiskCache(KEY_CACHE_RESP_CHANNEL);
            Type type = new TypeToken<List<DataType>>(){}.getType();
            dataTypeList = new Gson().fromJson(cacheData,type);
            return dataTypeList;
        }catch (Exception e){
            dataTypeList = loadBak();
        }

        return dataTypeList;
    }



    /**
     * Does the same backup fetch as DataLoader's: it runs synchronously, writes to this loader's
     * own cache key and returns null on any failure.
     */
    private List<DataType> loadBak(){

        try {
            //备用通道
            String bakLink = morseCoder.getbakChannel();
            String result = HttpRequest.get(bakLink).body();

            JSONObject jsonObject = new JSONObject(result);
            String encryptedData = jsonObject.getString("data");

            String aesKey= morseCoder.getKey_enter();
            byte[] channelsData = AESUtilsHelper.decrypt(encryptedData.getBytes(),aesKey.getBytes());
            String channelsJson=new String(channelsData);

            cacheHelper.addDiskCache(KEY_CACHE_RESP_CHANNEL,channelsJson);
            Type type = new TypeToken<List<DataType>>(){}.getType();
            return new Gson().fromJson(channelsJson,type);
        }catch (Exception e){

        }

        return null;
    }

}
