/*
 * Wraps a Retrofit service behind a lazily created singleton and builds the plain URLs and OkHttp
 * requests that the rest of the app fetches directly. Callers go through getInstance().
 * initService() must run once before any Observable method, because those methods delegate to
 * apiService, which stays null until then. The Observable methods return Retrofit calls that do
 * nothing until subscribed. The URL and Request helpers all start from getDomain(), so changing
 * that one method moves every derived endpoint.
 */
package unnamed;

import android.text.TextUtils;

import com.qy.kktv.home.d.ApkUpdateData;
import com.qy.kktv.home.d.ConfigData;
import com.qy.kktv.home.d.DiyBean;
import com.qy.kktv.home.d.MiuiUpdateData;
import com.qy.kktv.home.d.OfflineData;
import com.qy.kktv.home.d.PyResponse;
import com.qy.kktv.home.d.PyUiResp;
import com.qy.kktv.home.net.ApiManager;
import com.qy.kktv.home.net.RetrofitClient;

import io.reactivex.Observable;

import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.http.Query;

public class ApiClient {
    private ApiService apiService;
    public static ApiClient instance;

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each building a
     * client.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Creating the service replaces any earlier one, so calling this again picks up whatever
     * RetrofitClient currently holds.
     */
    public void initService() {
        apiService = RetrofitClient.getInstance().create(ApiService.class);
    }


    public Observable<MiuiUpdateData> miuiUpdate(String type) {
        return apiService.miuiUpdate(type);
    }

    /**
     * 更新
     */
    public Observable<ApkUpdateData> update() {
        // The service gets a full URL rather than a path, so the update file comes from the config
        // host and not from the Retrofit base URL.
        return apiService.update(ApiManager.getConfigHost() + "/config/update.json");
    }

    public Observable<DiyBean> requestShare(RequestBody body) {
        return apiService.getShareData(body);
    }

    /**
     * 获取频道cdn
     */
    public Observable<MiuiUpdateData> getChannelCdn() {
        return apiService.getChannelCdn();
    }

    public Observable<MiuiUpdateData> getAdvertiseDataApi() {
        return apiService.getAdvertiseConfig_api();
    }

    public Observable<OfflineData> offlineProgram() {
        return apiService.offlineProgram();
    }

    /**
     * 配置
     */
    public Observable<ConfigData> config() {
        return apiService.config(ApiManager.getConfigHost() + "/config/heart.json");
    }

    public String getApkUpdateURL() {
        return getDomain() + "/api/update/new_version";
    }

    public String judgeType() {
        return "tv";
    }

    public Observable<MiuiUpdateData> getNetShare(String code) {
        return apiService.getNetShare(code);
    }

    /**
     * get config Data
     *
     * @return PyResponse
     */
    public Observable<PyResponse> getPyConfig(@Query("pid") String pid) {
        return apiService.getPyConfig(pid);
    }

    public Observable<PyUiResp> getPyUi(@Query("pid") String pid, @Query("userId") String userId) {
        return apiService.getPyUi(pid, userId);
    }

    public static String getDomain() {
        return "http://api.tvservice.example:2013";
    }

    public String getZIPChannelUrl() {
        // judgeType() always returns tv, so the query always ends in platform=tv.
        return getDomain() + "/api/getChannelZipUrl?platform=" + judgeType();
    }

    public String getCdnChannelUrl() {
        return getDomain() + ApiService.PLATFORM_CHANNEL_PATH;
    }

    /**
     * The tag lets callers find this request on the OkHttp client, and the CDN address is used
     * exactly as given.
     */
    public Request getChannelsRequestNewCdn(String channelCdn) {
        return new Request.Builder()
                .url(channelCdn)
                .tag("channelscdn")
                .get()
                .build();
    }

    public Request getStreamRequest(String channelId) {
        // For channelId 42 the result is getDomain() + /api/streams?channelId=42, and the id is
        // appended without URL encoding.
        String url = getStreamURL();
        if (!TextUtils.isEmpty(url)) {
            url = url + "?channelId=" + channelId;
        }
        return new Request.Builder()
                .url(url)
                .tag("streams")
                .get()
                .build();
    }

    public String getIpInfoUrl() {
        return "http://g3.letv.com/r?format=1";
    }

    public String getStreamURL() {
        return getDomain() + "/api/streams";
    }
}
