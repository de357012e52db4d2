/*
 * Singleton that builds endpoint URLs and OkHttp requests from a base domain, and wraps the
 * Retrofit ApiService calls as RxJava Observables. The domain and config host are read from system
 * properties on every call, with built-in defaults. URL getters only concatenate strings, but the
 * Observable methods rely on apiService, which is null until initService has run and would then
 * throw NullPointerException.
 */
package com.qy.kktv.home.net;

import android.text.TextUtils;

import com.qy.kktv.home.d.ApkUpdateData;
import com.qy.kktv.home.d.ConfigData;
import com.qy.kktv.home.d.DiyBean;
import com.qy.kktv.home.d.MiuiUpdateData;
import com.qy.kktv.home.d.OfflineData;
import com.qy.kktv.home.utils.LogUtil;

import io.reactivex.Observable;

import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiManager {
    private ApiService apiService;
    public static ApiManager instance;
    private boolean init = false;
    /**
     * Lazy double-checked creation: the outer check skips locking once the instance exists, and
     * the inner check stops two racing threads from both constructing one.
     */
    public static ApiManager getInstance() {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * Read on every call, so changing the kktv.domain property at runtime redirects every later
     * URL built here.
     */
    public static String getDomain() {
        return System.getProperty("kktv.domain", "http://203.0.113.10:2013");
    }

    public static String getConfigHost() {
        return System.getProperty("kktv.config.host", "http://assets.example");
    }

    public String getCdnChannelUrl() {
        return getDomain() + ApiService.API_CDN_URL;
    }

    /**
     * Must be called before requestShare, update, config or any other method that uses apiService.
     */
    public void initService() {
        apiService = RetrofitClient.getInstance().create(ApiService.class);
    }

    public String getChannelsURL() {
        String channelsUrl = getDomain() + ApiService.API_CHANNELS;
        LogUtil.v("urlChannesl:" + channelsUrl);
        return channelsUrl;
    }

    /**
     * The tag string lets this request be told apart later through Request.tag(), for example when
     * cancelling calls.
     */
    public Request getChannelsRequestNewCdn(String link) {
        return new Request.Builder()
                .url(link)
                .tag("channelscdn")
                .get()
                .build();
    }

    public String getZIPChannelUrl() {
        return getDomain() + ApiService.API_ZIP_URL;
    }


    public String getStreamURL() {
        return getDomain() + ApiService.API_STREAMS;
    }

    public String getWXLoginURL() {
        return getDomain() + ApiService.API_WX_LOGIN;
    }

    public Request getStreamRequest(String channelId) {
        String streamUrl = getStreamURL();
        // Always true with a non-empty domain. For channelId "42" the URL ends in
        // /api/streams?channelId=42; the id is appended without encoding.
        if (!TextUtils.isEmpty(streamUrl)) {
            streamUrl += "?channelId=" + channelId;
        }

        return new Request.Builder()
                .url(streamUrl)
                .tag("streams")
                .get()
                .build();
    }

    public String getWXQrURL(String deviceId) {
        String url = getDomain() + ApiService.API_WX_QRCODE;
        // API_WX_QRCODE already ends in "?", so a device id of abc gives domain +
        // /api/qrcode?deviceId=abc.
        return url + "deviceId=" + deviceId;
    }

    public String getIpInfoUrl() {
        // The host comes from the kktv.ipinfo.host property when set, and the format=1 query is
        // always appended.
        return System.getProperty("kktv.ipinfo.host", "http://g3.letv.com") + "/r?format=1";
    }

    public String getApkUpdateURL() {
        return getDomain() + ApiService.API_UPDATE;
    }

    public Observable<DiyBean> requestShare(RequestBody requestBody) {
        return apiService.getShareData(requestBody);
    }

    public Observable<ApkUpdateData> update() {
        // The absolute URL is passed through @Url, so this call goes to the config host instead of
        // the Retrofit base URL.
        return apiService.update(getConfigHost() + "/config/update.json");
    }

    public Observable<ConfigData> config() {
        return apiService.config(getConfigHost() + "/config/heart.json");
    }

    public Observable<OfflineData> offlineProgram() {
        // Uses a relative path from ApiService, which resolves against the base URL that
        // RetrofitClient was built with.
        return apiService.offlineProgram();
    }

    public Observable<MiuiUpdateData> miuiUpdate(String token) {
        return apiService.miuiUpdate(token);
    }

    public Observable<MiuiUpdateData> getNetShare(String code) {
        return apiService.getNetShare(code);
    }

    public Observable<MiuiUpdateData> getChannelCdn(){
        return apiService.getChannelCdn();
    }
}
