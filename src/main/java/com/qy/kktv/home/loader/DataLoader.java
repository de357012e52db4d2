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

    private Context mcontext = null;
    private CacheHelper cacheHelper = CacheHelper.getInstance();
    private String KEY_CACHE_RESP_CHANNEL = "datacdn_channel_v3";



    private String cdnchannellink = "";
    public DataLoader(Context context,String cdnLink){
        this.mcontext = context;
        cacheHelper.initCache(context);

        cdnchannellink = cdnLink;
    }

    private String last_channel_key = "last_channel_v3";
    @Override
    protected Request buildRequest(Void... voids) {

        if(TextUtils.isEmpty(cdnchannellink) || !cdnchannellink.startsWith("http")){
            cdnchannellink="http://cdn.example/channel/202211271922141669548134749.json";
        }
        return ApiManager.getInstance().getChannelsRequestNewCdn(cdnchannellink);
    }


    public boolean isUpdate(String key){
        SPHelper spHelper = new SPHelper(mcontext);
        String last = spHelper.getString(last_channel_key,"");
        return  !TextUtils.equals(last,key) ;
    }


    @Override
    protected List<DataType> onResponse(Response response, Exception e) {
        List<DataType> dataTypeList = null;
        try {
            if(response != null&&response.isSuccessful()&&response.networkResponse() != null){
                String result = response.body().string();
                JSONObject jsonObject = new JSONObject(result);
                String p_inside = jsonObject.getString("data");

                String AESKEY= morseCoder.getKey_enter();
                byte[] channelsdata = AESUtilsHelper.decrypt(p_inside.getBytes(),AESKEY.getBytes());
                String allchannels=new String(channelsdata);

                cacheHelper.addDiskCache(KEY_CACHE_RESP_CHANNEL,allchannels);
                Type type = new TypeToken<List<DataType>>(){}.getType();
                dataTypeList = new Gson().fromJson(allchannels,type);

                SPHelper spHelper = new SPHelper(mcontext);
                spHelper.putString(last_channel_key,cdnchannellink);
            }else{
                if (response != null) response.close();
                new EventFlowReport().sendFlow("K_API_FAIL","FAI LOAD CACHE");
                String channelResponse = cacheHelper.getDiskCache(KEY_CACHE_RESP_CHANNEL);
                Type type = new TypeToken<List<DataType>>(){}.getType();
                dataTypeList = new Gson().fromJson(channelResponse,type);
            }
        }catch (Exception ex){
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
            List<DataType> dataTypeList = new Gson().fromJson(cacheData,type);
            return dataTypeList;
        }catch (Exception e){
            return null;
        }
    }



    private List<DataType> loadBak(){

        try {
            //备用通道
            String bakLink = morseCoder.getbakChannel();
            String result = HttpRequest.get(bakLink).body();

            JSONObject jsonObject = new JSONObject(result);
            String p_inside = jsonObject.getString("data");

            String AESKEY= morseCoder.getKey_enter();
            byte[] channelsdata = AESUtilsHelper.decrypt(p_inside.getBytes(),AESKEY.getBytes());
            String allchannels=new String(channelsdata);

            cacheHelper.addDiskCache(KEY_CACHE_RESP_CHANNEL,allchannels);
            Type type = new TypeToken<List<DataType>>(){}.getType();
            List<DataType> dataTypeList = new Gson().fromJson(allchannels,type);
            return dataTypeList;
        }catch (Exception e){

        }

        return null;
    }

}
