package com.qy.kktv.home.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qy.kktv.home.cache.UrlCache;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.net.ApiManager;
import com.qy.kktv.home.utils.AESUtilsHelper;
import com.qy.kktv.home.utils.EventFlowReport;
import com.qy.kktv.home.utils.HoldeIP;
import com.qy.kktv.home.utils.MorseCoder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class UrlLoader extends BaseLoader<String,List<KkVideoStream>>{
    private static MorseCoder morseCoder = new MorseCoder();
    private AtomicReference<String> channelId = new AtomicReference<>("");
    private AtomicReference<String> channeName = new AtomicReference<>("");
    private Context mctex = null;

    public UrlLoader(Context mctxs){
        this.mctex = mctxs;
    }

    @Override
    protected Request buildRequest(String... params) {
        if(params == null || params.length == 0){
            return null;
        }

        channelId.set(params[0]);
        channeName.set(params[1]);
        return ApiManager.getInstance().getStreamRequest(channelId.get());
    }

    @Override
    protected List<KkVideoStream> onResponse(Response response, Exception e) {
        try {
            if(response == null || !response.isSuccessful() || response.networkResponse() == null) {
                if (response != null) response.close();
                //缓存
                List<KkVideoStream> videoStreams = loadCache();
                return buildSmoonth(videoStreams);
            }

            String result=response.body().string();
            JSONObject jsonObject = new JSONObject(result);
            String p_inside= jsonObject.getString("data");

            String AESKEY= morseCoder.getKey_enter();
            byte[] streamsdata = AESUtilsHelper.decrypt(p_inside.getBytes(),AESKEY.getBytes());
            String streams=new String(streamsdata);

            Type type = new TypeToken<List<KkVideoStream>>(){}.getType();
            List<KkVideoStream> videoStream = new Gson().fromJson(streams,type);
            UrlCache.getInstance().put(channelId.get(),streams);
            return buildSmoonth(videoStream);
        }catch (Exception ex){
            new EventFlowReport().sendFlow("K_parser_fail", Log.getStackTraceString(ex));
            new EventFlowReport().sendFlow("K_parser_channel",""+channelId.get());

            return loadCache();
        }
    }

    private List<KkVideoStream> buildSmoonth(List<KkVideoStream> videoStream){
        KkVideoStream iptv = null;
        try {
            if(!TextUtils.isEmpty(HoldeIP.getInstance().getIPTV(channeName.get()))){
                iptv = new KkVideoStream();
                iptv.setUrl(HoldeIP.getInstance().getIPTV(channeName.get()));
                iptv.setBack(false);
                iptv.setHd("流畅");

            }

            if(iptv == null){
                return videoStream;
            }

            List<KkVideoStream> videoStreamNew = new ArrayList<>();
            if (videoStream != null && !videoStream.isEmpty()) {
                videoStreamNew.add(videoStream.get(0));
            }
            videoStreamNew.add(iptv);
            if (videoStream != null && videoStream.size() > 1) {
                videoStreamNew.addAll(videoStream.subList(1,videoStream.size()));
            }

            return videoStreamNew;
        }catch (Exception e){
            return videoStream;
        }
    }

    private List<KkVideoStream> loadCache(){
        if(!TextUtils.isEmpty(channelId.get())){
            List<KkVideoStream> cachedata = UrlCache.getInstance().getDisk(channelId.get());
            return buildSmoonth(cachedata);
        }
        return null;
    }

}
