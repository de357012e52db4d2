/*
 * Loads the playable streams for one channel. The params give the channel id and name, and the id
 * selects the stream request. A successful response's "data" field is AES-decrypted, cached per
 * channel id in UrlCache and parsed into KkVideoStream items, while an unsuccessful response falls
 * back to UrlCache's disk copy for the same id. In both cases addIptvStream may insert an extra
 * stream, found through HoldeIP by channel name, as the second entry. The id and name live in
 * fields between buildRequest and onResponse, so calls on one instance see whichever values were
 * set last.
 */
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
    /**
     * These are set by buildRequest and read later by onResponse, addIptvStream and loadCache.
     * They start empty, so loadCache returns null before any request has set an id.
     */
    private AtomicReference<String> channelId = new AtomicReference<>("");
    private AtomicReference<String> channelName = new AtomicReference<>("");
    private Context mContext = null;

    public UrlLoader(Context context){
        this.mContext = context;
    }

    @Override
    protected Request buildRequest(String... params) {
        // With no params a null request is returned, and the channel fields keep their previous
        // values.
        if(params == null || params.length == 0){
            return null;
        }

        channelId.set(params[0]);
        channelName.set(params[1]);
        return ApiManager.getInstance().getStreamRequest(channelId.get());
    }

    @Override
    protected List<KkVideoStream> onResponse(Response response, Exception e) {
        try {
            if(response == null || !response.isSuccessful() || response.networkResponse() == null) {
                if (response != null) response.close();
                //缓存
                return addIptvStream(loadCache());
            }

            String result=response.body().string();
            JSONObject jsonObject = new JSONObject(result);
            String encryptedData= jsonObject.getString("data");

            String aesKey= morseCoder.getKey_enter();
            byte[] streamsData = AESUtilsHelper.decrypt(encryptedData.getBytes(),aesKey.getBytes());
            String streams=new String(streamsData);

            Type type = new TypeToken<List<KkVideoStream>>(){}.getType();
            List<KkVideoStream> videoStream = new Gson().fromJson(streams,type);
            // The decrypted JSON is cached under the channel id only after Gson has parsed it.
            UrlCache.getInstance().put(channelId.get(),streams);
            return addIptvStream(videoStream);
        }catch (Exception ex){
            new EventFlowReport().sendFlow("K_parser_fail", Log.getStackTraceString(ex));
            new EventFlowReport().sendFlow("K_parser_channel",""+channelId.get());

            // loadCache itself already applies addIptvStream to the cached list.
            return loadCache();
        }
    }

    /**
     * With streams [A, B, C] and an IPTV address for the channel name, the result is [A, iptv, B,
     * C]. With null or empty input it is [iptv]. With no address the input is returned unchanged,
     * as it is on any exception.
     */
    private List<KkVideoStream> addIptvStream(List<KkVideoStream> videoStream){
        KkVideoStream iptv = null;
        try {
            if(!TextUtils.isEmpty(HoldeIP.getInstance().getIPTV(channelName.get()))){
                iptv = new KkVideoStream();
                iptv.setUrl(HoldeIP.getInstance().getIPTV(channelName.get()));
                iptv.setBack(false);
                iptv.setHd("流畅");

            }

            if(iptv == null){
                return videoStream;
            }

            List<KkVideoStream> streamsWithIptv = new ArrayList<>();
            if (videoStream != null && !videoStream.isEmpty()) {
                streamsWithIptv.add(videoStream.get(0));
            }
            streamsWithIptv.add(iptv);
            if (videoStream != null && videoStream.size() > 1) {
                streamsWithIptv.addAll(videoStream.subList(1,videoStream.size()));
            }

            return streamsWithIptv;
        }catch (Exception e){
            return videoStream;
        }
    }

    /**
     * Returns null without reading UrlCache when no channel id has been set yet.
     */
    private List<KkVideoStream> loadCache(){
        if(!TextUtils.isEmpty(channelId.get())){
            List<KkVideoStream> cachedStreams = UrlCache.getInstance().getDisk(channelId.get());
            return addIptvStream(cachedStreams);
        }
        return null;
    }

}
