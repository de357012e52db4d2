/*
 * Loads offline-program entries from the API and answers, per channel, whether one should be shown
 * now. requestOffline subscribes to the API call, decrypts the response body with a key from
 * morseCoder, parses it as a JSON list and stores each entry in offlineMap under its channel id.
 * getOffline reads that map, and needShowOffline checks an entry's time window against the current
 * clock. Callers therefore get null from getOffline until a request has succeeded.
 */
package com.qy.kktv.home.offline;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.Offline;
import com.qy.kktv.home.d.OfflineData;
import com.qy.kktv.home.net.ApiManager;
import com.qy.kktv.home.utils.AESUtilsHelper;
import com.qy.kktv.home.utils.MorseCoder;
import com.qy.kktv.home.utils.RxUtils;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineManager {
    /**
     * Created eagerly when the class loads, so every caller of getInstance shares this one map.
     */
    public static OfflineManager mInstance = new OfflineManager();
    private static MorseCoder morseCoder = new MorseCoder();

    public static OfflineManager getInstance() {
        return mInstance;
    }

    /**
     * Keyed by channel id and filled only by requestOffline; entries are added or replaced, never
     * removed, so a later response with the same id overwrites the earlier entry.
     */
    private Map<String, Offline.DataBean> offlineMap = new HashMap<>();

    public void requestOffline() {
        ApiManager.getInstance().offlineProgram().compose(RxUtils.<Object>schedulersTransformer())
                .compose(RxUtils.<Object>exceptionTransformer()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Results that are not OfflineData are ignored and leave the map unchanged.
                if (o instanceof OfflineData) {
                    OfflineData data = (OfflineData) o;
                    if (data == null) {
                        return;
                    }
                    String body = data.getData();
                    String aesKey = morseCoder.getKey_enter();
                    // The string body and the key are turned into bytes with the platform default
                    // charset, and the decrypted bytes are turned back into text the same way.
                    byte[] offlineProgramBytes = AESUtilsHelper.decrypt(body.getBytes(), aesKey.getBytes());
                    String offlineJson = new String(offlineProgramBytes);
                    Type type = new TypeToken<List<Offline.DataBean>>() {
                    }.getType();
                    List<Offline.DataBean> offlineDatas = new Gson().fromJson(offlineJson, type);
                    // An empty or null list keeps whatever entries earlier responses stored.
                    if (offlineDatas == null || offlineDatas.isEmpty()) {
                        return;
                    }
                    for (Offline.DataBean dataBean : offlineDatas) {
                        offlineMap.put(dataBean.getChannelId(), dataBean);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            // Errors are dropped, so a failed request keeps the previous map contents.
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    /**
     * Returns null for a null channel, an empty id, or an id no response has supplied.
     */
    public Offline.DataBean getOffline(DataChannel dataChannel) {
        /**判断当前频道离线节目是否存在,存在就返回*/
        if (dataChannel == null || TextUtils.isEmpty(dataChannel.getId())) {
            return null;
        }
        if (!offlineMap.containsKey(dataChannel.getId())) {
            return null;
        }
        return offlineMap.get(dataChannel.getId());
    }

    /**判断是否需要展示离线节目*/
    public boolean needShowOffline(Offline.DataBean offline) {
        if (offline == null) {
            return false;
        }
        // Both bounds are exclusive: with begin 1000 and end 2000, a clock of 1500 gives true
        // while 1000 or 2000 gives false.
        return (offline.getBeginTime() < System.currentTimeMillis())
               && offline.getEndTime() > System.currentTimeMillis();
    }

}
