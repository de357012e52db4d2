/*
 * Retrofit service definition for the backend. The string constants are paths that ApiManager
 * joins to its domain itself. Methods with @Url take a full URL per call, while the annotated
 * relative paths resolve against the client's base URL, and every call returns an RxJava
 * Observable.
 */
package com.qy.kktv.home.net;

import com.qy.kktv.home.d.ApkUpdateData;
import com.qy.kktv.home.d.ConfigData;
import com.qy.kktv.home.d.DiyBean;
import com.qy.kktv.home.d.MiuiUpdateData;
import com.qy.kktv.home.d.OfflineData;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {
    String API_CDN_URL = "/api/getChannelUrl?platform=fast";
    String API_CHANNELS = "/api/channels";
    String API_ZIP_URL = "/api/getChannelZipUrl?platform=fast";
    String API_STREAMS = "/api/streams";
    /**
     * Both QR paths end in "?" so that callers can append a query parameter directly.
     */
    String API_WX_QRCODE = "/api/qrcode?";
    String API_WX_LOGIN = "/api/qrlogin?";
    String API_UPDATE = "/api/update/new_version";

    @GET
    Observable<ApkUpdateData> update(@Url String url);

    @GET
    Observable<ConfigData> config(@Url String url);

    @GET("api/block")
    Observable<OfflineData> offlineProgram();

    @GET("api/miuiconfig")
    Observable<MiuiUpdateData> miuiUpdate(@Query("token") String token);

    @GET("api/getNetShare")
    Observable<MiuiUpdateData> getNetShare(@Query("code") String code);

    @GET("api/getChannelUrl")
    Observable<MiuiUpdateData> getChannelCdn();

    /**
     * The request body is sent as given, and its content type comes from the RequestBody the
     * caller builds.
     */
    @POST("api/getShareCode")
    Observable<DiyBean> getShareData(@Body RequestBody body);
}
