/*
 * Loads the channel list by requesting a CDN link. On a successful network response it reads a
 * JSON object whose "data" field is AES-decrypted with a key from MorseCoder, stores the decrypted
 * JSON in the disk cache and parses it with Gson into DataType items. An unsuccessful response
 * falls back to the cached JSON, and any exception falls back to a second link from MorseCoder.
 * The link of the last successful load is kept in preferences, and isUpdate compares against it.
 */
package com.qy.kktv.home.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qy.kktv.home.cache.CacheHelper;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.net.ApiManager;
import com.qy.kktv.home.settings.SPHelper;
import com.qy.kktv.home.utils.AESUtilsHelper;
import com.qy.kktv.home.utils.EventFlowReport;
import com.github.kevinsawicki.http.HttpRequest;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.MorseCoder;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class DataLoader extends BaseLoader<Void,List<DataType>>{
    private static final String TAG = "x:";
    private static MorseCoder morseCoder = new MorseCoder();

    private Context mContext = null;
    private CacheHelper cacheHelper = CacheHelper.getInstance();
    /**
     * Disk cache key shared by onResponse, loadBak and loadFromCache; all of them write or read
     * the decrypted channel JSON under it.
     */
    private String KEY_CACHE_RESP_CHANNEL = "datacdn_channel_v3";



    private String cdnChannelLink = "";
    public DataLoader(Context context,String cdnLink){
        this.mContext = context;
        cacheHelper.initCache(context);

        cdnChannelLink = cdnLink;
    }

    private String lastChannelKey = "last_channel_v3";
    @Override
    protected Request buildRequest(Void... voids) {

        // A link that is empty or doesn't start with http is replaced by a fixed default, and the
        // field keeps that default for later calls and for the value saved after success.
        if(TextUtils.isEmpty(cdnChannelLink) || !cdnChannelLink.startsWith("http")){
            cdnChannelLink="http://cdn.example/channel/202211271922141669548134749.json";
        }
        return ApiManager.getInstance().getChannelsRequestNewCdn(cdnChannelLink);
    }


    /**
     * Returns true when the given key differs from the link stored after the last successful load.
     * With nothing stored, any non-empty key counts as an update, while an empty key does not.
     */
    public boolean isUpdate(String key){
        SPHelper spHelper = new SPHelper(mContext);
        String last = spHelper.getString(lastChannelKey,"");
        return  !TextUtils.equals(last,key) ;
    }


    @Override
    protected List<DataType> onResponse(Response response, Exception e) {
        List<DataType> dataTypeList = null;
        try {
            // OkHttp sets networkResponse only when the network was used, so a response served
            // purely from its cache takes the fallback branch.
            if(response != null&&response.isSuccessful()&&response.networkResponse() != null){
                String result = response.body().string();
                JSONObject jsonObject = new JSONObject(result);
                String encryptedData = jsonObject.getString("data");

                String aesKey= morseCoder.getKey_enter();
                byte[] channelsData = AESUtilsHelper.decrypt(encryptedData.getBytes(),aesKey.getBytes());
                String channelsJson=new String(channelsData);

                // The cache is written before parsing, so a payload Gson can't parse still
                // replaces the previously cached copy before the exception sends control to
                // loadBak.
                cacheHelper.addDiskCache(KEY_CACHE_RESP_CHANNEL,channelsJson);
                Type type = new TypeToken<List<DataType>>(){}.getType();
                dataTypeList = new Gson().fromJson(channelsJson,type);

                SPHelper spHelper = new SPHelper(mContext);
                // The link is recorded only after parsing succeeded, so after a failed load
                // isUpdate still reports this link as new.
                spHelper.putString(lastChannelKey,cdnChannelLink);
            }else{
                if (response != null) response.close();
                new EventFlowReport().sendFlow("K_API_FAIL","FAI LOAD CACHE");
                // If the cache yields null, Gson returns null for it and this method returns null.
                String channelResponse = cacheHelper.getDiskCache(KEY_CACHE_RESP_CHANNEL);
                Type type = new TypeToken<List<DataType>>(){}.getType();
                dataTypeList = new Gson().fromJson(channelResponse,type);
            }
        }catch (Exception ex){
            // Any exception in either branch, from reading, decrypting or parsing, ends here and
            // the backup link is tried.
            LogUtil.v("data loader fail:"+ Log.getStackTraceString(ex));
            new EventFlowReport().sendFlow("K_API_FAIL","fail steam_"+Log.getStackTraceString(ex));
            //备用通道
            dataTypeList = loadBak();
        }


        return dataTypeList;
    }



    public List<DataType> loadFromCache(){
        try {
            String cacheData = cacheHelper.getDiskCache(KEY_CACHE_RESP_CHANNEL);
            Type type = new TypeToken<List<DataType>>(){}.getType();
            return new Gson().fromJson(cacheData,type);
        }catch (Exception e){
            return null;
        }
    }



    /**
     * Fetches the backup link synchronously with HttpRequest, then decrypts, caches and parses it
     * the same way the main path does. Any failure is swallowed and yields null. Unlike the main
     * path, it doesn't record a link in preferences.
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
