/*
 * Declares the Retrofit endpoints the app calls, each returned as an RxJava Observable of a
 * response type from the home data package. Relative paths resolve against the Retrofit base URL,
 * while update and config take a complete URL from the caller through @Url. The interface also
 * holds string constants decoded through Base64Utils.
 */
package unnamed;

import com.qy.kktv.home.d.ApkUpdateData;
import com.qy.kktv.home.d.ConfigData;
import com.qy.kktv.home.d.DiyBean;
import com.qy.kktv.home.d.MiuiUpdateData;
import com.qy.kktv.home.d.OfflineData;
import com.qy.kktv.home.d.PyResponse;
import com.qy.kktv.home.d.PyUiResp;
import com.qy.kktv.home.utils.Base64Utils;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Fields declared here are implicitly public static final, so every FD64DecodeStr call runs once,
 * when the interface is first initialized.
 */
public interface ApiService {

    @GET("api/miuiconfig")
    io.reactivex.Observable<MiuiUpdateData> miuiUpdate(@Query("token") String token);

    @GET("api/getAdFile_v2")
    io.reactivex.Observable<MiuiUpdateData> getAdvertiseConfig_api();

    @GET("")
    io.reactivex.Observable<PyResponse> getPyConfig(@Query("pid") String pid);

    @GET("")
    io.reactivex.Observable<PyUiResp> getPyUi(@Query("pid") String pid,@Query("userId") String userId);

    /**
     * The caller builds the RequestBody, and Retrofit sends it unchanged as the POST body.
     */
    @POST("api/getShareCode")
    io.reactivex.Observable<DiyBean> getShareData(@Body RequestBody requestBody);

    @GET("api/block")
    io.reactivex.Observable<OfflineData> offlineProgram();

    String PLATFORM_CHANNEL_PATH = "/api/getChannelUrl?platform="+"";

    @GET("api/getChannelUrl")
    io.reactivex.Observable<MiuiUpdateData> getChannelCdn();

    String encodedValue1 = Base64Utils.FD64DecodeStr("");

    @GET
    io.reactivex.Observable<ApkUpdateData> update(@Url String url);

    String encodedValue2 = Base64Utils.FD64DecodeStr("");

    @GET
    io.reactivex.Observable<ConfigData> config(@Url String url);

    String encodedValue3 = Base64Utils.FD64DecodeStr("");

    String encodedValue4 = Base64Utils.FD64DecodeStr("");

    String encodedValue5 = Base64Utils.FD64DecodeStr("");

    @GET("api/getNetShare")
    io.reactivex.Observable<MiuiUpdateData> getNetShare(@Query("code") String code);

    String encodedValue6 = Base64Utils.FD64DecodeStr("");

    String encodedValue7 = Base64Utils.FD64DecodeStr("");

    String encodedValue8 = Base64Utils.FD64DecodeStr("");

    String PAY_STATE_URL = Base64Utils.FD64DecodeStr("");
}
