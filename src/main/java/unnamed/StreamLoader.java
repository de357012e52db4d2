/*
 * Loads the stream list for a channel id from an AES-encrypted payload and reshapes it before
 * returning it. buildRequest stores the channel id and the IPTV key in atomic fields that every
 * later step reads. parseResponse decrypts the "data" field of a live response, writes the
 * decrypted JSON to StreamDiskCache, and passes the list through buildSmooth. When the response
 * can't be used, loadCache tries the disk cache and then a backup CDN JSON file. buildSmooth
 * inserts an IPTV stream, and deleteBlackUrls filters the list by the user's VIP status.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.utils.HttpRequest;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.ApiKeyProvider;
import com.qy.kktv.home.utils.AesUtils;
import com.qy.kktv.home.utils.Base64Utils;
import com.qy.kktv.home.utils.ChannelPrefs;
import com.qy.kktv.home.utils.EventTracker;
import com.qy.kktv.home.utils.IptvSourceManager;
import com.qy.kktv.home.utils.UserManager2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class StreamLoader extends HttpResultTask<String, List<KkVideoStream>>{
    /**
     * Static and shared by all instances; supplies the AES key through getKey_enter for both
     * decrypt paths.
     */
    private static ApiKeyProvider settings = new ApiKeyProvider();

    /**
     * Starts empty, so loadCache returns null until buildRequest has stored an id.
     */
    private AtomicReference<String> streamId = new AtomicReference<>("");

    private AtomicReference<String> iptvChannel = new AtomicReference<>("");

    public StreamLoader(Context context) {
    }

    // URL 流畅
    private List<KkVideoStream> buildSmooth(List<KkVideoStream> data) {

        // When an IPTV source exists for iptvChannel, it is placed second, so [A,B,C] becomes
        // [A,I,B,C]. For empty or null data, subList throws and the exception is swallowed,
        // leaving [I]. Every path ends in deleteBlackUrls.
        try{
            KkVideoStream streamInfo = null;
            String ipTv = IptvSourceManager.getInstance().getIPTV(iptvChannel.get());
            if (!TextUtils.isEmpty(ipTv)) {
                streamInfo = new KkVideoStream();
                streamInfo.setUrl(IptvSourceManager.getInstance().getIPTV(iptvChannel.get()));
                streamInfo.setBack(false);
                streamInfo.setHd("1080流畅");
            }
            if (streamInfo != null) {
                List<KkVideoStream> tempData = new ArrayList<>();
                if (data != null && data.size() > 0) {
                    tempData.add(data.get(0));
                }
                tempData.add(streamInfo);
                try {
                    tempData.addAll(data.subList(1, data.size()));
                } catch (Exception e) {

                }
                return deleteBlackUrls(tempData);
            }


            // With no IPTV source the list keeps its order and is only filtered.
            return deleteBlackUrls(data);

        }catch (Exception e){
        }

        return deleteBlackUrls(data);
    }

    // Non-VIP users keep only non-VIP streams; VIP users drop streams whose URL
    // contains any of the '#'-separated entries stored under CID_KEY.
    private List<KkVideoStream> deleteBlackUrls(List<KkVideoStream> data) {
        // VIP users, any failure in filtering, and a missing separator all return the input list
        // itself; only filtering builds the new list.
        List<KkVideoStream> urls = new CopyOnWriteArrayList<>();
        try {
            boolean isvip = UserManager2.getInstance().isLoginVip();
            if (!isvip) {
                for (KkVideoStream i : data) {
                    if (!i.isVip()) {
                        urls.add(i);
                    }
                }
                return urls;
            } else {
                String urls_s = new ChannelPrefs(KkApplication.get()).getCid(ChannelPrefs.CID_KEY);
                // Filtering needs a '#' in the stored value: "a#b" gives [a,b], and a URL
                // containing either entry is dropped. A value without '#' leaves the list
                // unfiltered.
                if (!TextUtils.isEmpty(urls_s) && urls_s.contains("#")){
                    String[] items = urls_s.split("#");
                    for (KkVideoStream i : data) {
                        boolean canSp = false;
                        for (String s : items) {
                            // A stream with a null URL throws here, and the catch then returns the
                            // whole unfiltered list.
                            if (i.getUrl().contains(s)) {
                                canSp = true;
                            }
                        }
                        if(!canSp){
                            urls.add(i);
                        }
                    }
                    return urls;
                }else{
                    return data;
                }
            }
        }catch (Exception ex){
            return data;
        }
    }

    /**
     * Disk-cached lists go through buildSmooth, but a backup CDN result is returned as it arrives,
     * with no IPTV insertion or filtering.
     */
    private List<KkVideoStream> loadCache() {
        if (!TextUtils.isEmpty(streamId.get())) {
            List<KkVideoStream> disk = StreamDiskCache.getInstance().getDisk(streamId.get());
            if (disk != null && !disk.isEmpty()) {
                return buildSmooth(disk);// 读取本地缓存数据
            } else {
                return fetchBakCdn(streamId.get());// 读取CDN数据
            }
        }
        return null;
    }


    /**
     * The URL is the FD64DecodeStr prefix plus cid and ".json". In force-fresh mode the current
     * Unix time in seconds is appended as a token, so each request URL differs. The body is
     * decrypted with the same key and parsed by Gson, and any failure returns null.
     */
    public List<KkVideoStream> fetchBakCdn(String cid) {
        try {
            String cdn_url = "";
            boolean isForceFresh = ConfigManager.getInstance().getBootModel().isForceFresh();
            cdn_url = Base64Utils.FD64DecodeStr("")+cid+".json";
            if(isForceFresh){
                long nowSeconds = System.currentTimeMillis()/1000;
                cdn_url = cdn_url+"?token="+nowSeconds;
            }

            String encrypted = HttpRequest.get(cdn_url).body();

            String key_enter = settings.getKey_enter();
            String json = new String(AesUtils.decrypt(encrypted.getBytes(),key_enter.getBytes()));
            Type listType = new TypeToken<List<KkVideoStream>>() {}.getType();
            List<KkVideoStream> result = new Gson().fromJson(json, listType);

            // The event records streamId rather than the cid argument.
            new EventTracker().sdFlow("cdn_stream", "cdn_"+streamId.get());

            LogUtil.console("streambakgo cdn=="+cid);
            return result;
        }catch (Exception ex){
        }
        return null;
    }

    @Override
    protected Request buildRequest(String... params) {

        // Expects params[0] as the channel id and params[1] as the IPTV key. A null or empty array
        // yields no request.
        if(params == null || params.length == 0) {
            return null;
        }

        streamId.set(params[0]);
        iptvChannel.set(params[1]);

        return ApiClient.getInstance().getStreamRequest(streamId.get());
    }

    @Override
    protected List<KkVideoStream> parseResponse(Response response, Exception e) {
        try {
            // OkHttp sets networkResponse to null for cache-only responses, so those fall through
            // to loadCache just like failed responses.
            if (response.isSuccessful() && response.networkResponse() != null) {

                String body = response.body().string();

                JSONObject jsonObject = new JSONObject(body);
                String data = jsonObject.getString("data");

                String key_enter = settings.getKey_enter();
                String json = new String(AesUtils.decrypt(data.getBytes(),key_enter.getBytes()));
                Type listType = new TypeToken<List<KkVideoStream>>() {}.getType();
                List<KkVideoStream> result = new Gson().fromJson(json, listType);

                // The decrypted JSON is cached before the IPTV insertion and filtering, so the
                // disk copy keeps every stream.
                StreamDiskCache.getInstance().put(streamId.get(), json);// 缓存数据

                return buildSmooth(result);
            }
            return buildSmooth(loadCache());
        } catch (Exception e1) {
            // Any parse or decrypt failure sends two tracking events with the stack trace and
            // channel id, then falls back to loadCache.
            new EventTracker().sdFlow("K_parser_fail", Log.getStackTraceString(e1));
            new EventTracker().sdFlow("K_parser_channel", ""+streamId.get());
            return loadCache();
        }
    }
}
