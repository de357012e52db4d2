/*
 * Fetches splash, play and exit ad settings, keeps the splash image URL, show time and video URL
 * in PrefsStore, and starts downloads when these change. requestAd passes the API result to
 * handleAdData. That method decrypts a payload naming a remote file, downloads it, decrypts it
 * again and parses it into AdData with Gson. Failures clear the stored splash image URL and show
 * time. The splash getters read prefs, so they survive restarts. The play and exit getters read
 * the in-memory adData, so they return "" until a request in this process succeeds.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.d.AdData;
import com.qy.kktv.home.d.MiuiUpdateData;
import com.qy.kktv.home.utils.AESUtilsHelper;
import com.qy.kktv.home.utils.AgentHttpTool;
import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.DrawableCache;
import com.qy.kktv.home.utils.PrefsStore;
import com.qy.kktv.home.utils.MorseCoder;
import com.qy.kktv.home.utils.RxUtils;
import com.qy.kktv.home.utils.VideoDownloader;
import com.github.kevinsawicki.http.HttpRequest;

import io.reactivex.functions.Consumer;

import java.io.File;

import org.json.JSONObject;

public class SplashAdManager {

    public static SplashAdManager getInstance() {
        return instance;
    }

    /**
     * Created once in the static block below; getInstance returns this shared object.
     */
    public static SplashAdManager instance;
    private PrefsStore prefs;
    //开屏图展示时间
    public String splashTimeKey = "kping_time";
    //开屏图的url缓存key
    public String splashUrlKey = "kp_ad";
    //开屏视频的url缓存key
    public String splashVideoUrlKey = "kp_video_ad";
    //播放广告的展示时间的缓存key
    public String playShowTimeKey = "showplayadtime_v1";
    /**
     * Null until handleAdData parses a response; read by getPlayAdurl and getExitAdurl.
     */
    private AdData adData;
    /**
     * Supplies the AES key bytes used for both decryption steps in handleAdData.
     */
    private static MorseCoder keyCoder = new MorseCoder();

    public SplashAdManager() {
        prefs = PrefsStore.getInstance();
    }

    static {
        instance = new SplashAdManager();
    }

    /**
     * 下载file文件
     *
     * @param videoUrl 下载地址url
     */
    private void startDownloadFile(Context context, final String videoUrl) {
        if (prefs == null) {
            return;
        }
        // An empty URL clears the stored video URL, so getSplashVideoUrl then returns "".
        if (TextUtils.isEmpty(videoUrl)) {
            prefs.saveString(splashVideoUrlKey, "");
            return;
        }
        String oldUrl = prefs.getString(splashVideoUrlKey, "");
        // The URL is stored before the download starts, so a later call with the same URL skips it
        // whatever the download's outcome.
        if (TextUtils.isEmpty(oldUrl) || !oldUrl.equals(videoUrl)) {
            prefs.saveString(splashVideoUrlKey, videoUrl);
            new BackgroundTask<File>() {
                @Override
                protected File runInBackground() {
                    try {
                        String dirPath = VideoDownloader.getDownloadMp4Path(context, videoUrl);
                        if (TextUtils.isEmpty(dirPath)) {
                            return null;
                        }
                        File file = new File(dirPath);
                        // A file already at the target path counts as downloaded and is returned
                        // as is.
                        if (file.exists()) {//如果文件存在,则不下载
                            return file;
                        } else {
                            return VideoDownloader.download(videoUrl, dirPath);
                        }
                    } catch (Throwable ignored) {
                    }
                    return null;
                }


                @Override
                protected void onResult(File result) throws Exception {

                }
            }.start();

        }
    }

    /**
     * 处理接口数据
     */
    private void handleAdData(Context context, Object data) throws Exception {
        // Only a MiuiUpdateData result is processed; any other value clears the splash data.
        if (data instanceof MiuiUpdateData) {
            try {
                MiuiUpdateData miuiUpdateData = (MiuiUpdateData) data;
                if (miuiUpdateData == null) {
                    clearHistory();
                    return;
                }
                // The data field is encrypted; once decrypted it is JSON whose fileUrl names the
                // real ad file.
                String fileUrl = miuiUpdateData.getData();
                byte[] keyByte = keyCoder.getKey_enter().getBytes();
                //解密文件
                byte[] body = AESUtilsHelper.decrypt(fileUrl.getBytes(), keyByte);
                JSONObject fileInfo = new JSONObject(new String(body).trim());
                fileUrl = fileInfo.getString("fileUrl");
                // Blocking HTTP GET of the ad file, done on the thread that delivers the result.
                String json = HttpRequest.get(fileUrl).body();
                JSONObject fileJson = new JSONObject(json);
                // The file's data field is decrypted with the same key before being parsed as
                // AdData.
                byte[] adBytes = AESUtilsHelper.decrypt(fileJson.getString("data").getBytes(), keyByte);
                json = new String(adBytes).trim();
                adData = new Gson().fromJson(json, AdData.class);
                if (adData != null) {
                    // Only an open splash entry triggers the image and video downloads; a closed
                    // or missing one clears the stored image URL and time.
                    if (adData != null && adData.getKaiping() != null && adData.getKaiping().isOpen()) {
                        downloadImage(adData.getKaiping().getPic(), adData.getKaiping().getShowTime());
                        startDownloadFile(context, adData.getKaiping().getVideoUrl());
                    } else {
                        clearHistory();
                    }
                } else {
                    clearHistory();
                }
            } catch (Throwable e) {
                clearHistory();
            }

        } else {
            clearHistory();
        }
    }

    /**
     * Clears only the image URL and show time; the stored video URL is left as it is.
     */
    public void clearHistory() {
        if (prefs != null) {
            prefs.saveString(splashUrlKey, "");
            prefs.saveString(splashTimeKey, "");
        }
    }

    /**
     * 下载图片
     */
    public void downloadImage(String url, String showTime) {
        if (prefs == null) {
            return;
        }
        // The show time is saved even when the URL is empty.
        prefs.saveString(splashTimeKey, showTime);
        if (TextUtils.isEmpty(url)) {
            prefs.saveString(splashUrlKey, "");
            return;
        }
        String oldUrl = prefs.getString(splashUrlKey, "");
        // The cache file is named by the MD5 of the previously stored URL. The same URL with its
        // file present needs no download. The same URL with the file deleted downloads again.
        String key = AgentHttpTool.md5(oldUrl);
        String cacheDir = DrawableCache.getCacheDir(KkApplication.get());
        File cachedFile = new File(cacheDir, key);
        if (TextUtils.isEmpty(oldUrl) || !oldUrl.equals(url) || !cachedFile.exists()) {
            prefs.saveString(splashUrlKey, url);
            DrawableCache.startDownloadImage(url);
        }
    }

    /**
     * 获取开屏图的地址
     */
    public String getSplashUrl() {
        if (prefs == null) {
            return "";
        }
        return prefs.getString(splashUrlKey, "");
    }

    /**
     * 获取视频的地址
     */
    public String getSplashVideoUrl() {
        if (prefs == null) {
            return "";
        }
        return prefs.getString(splashVideoUrlKey, "");
    }

    /**
     * 获取展示时间
     */
    public int getSplashTime() {
        if (prefs == null) {
            return 0;
        }
        String time = prefs.getString(splashTimeKey, "");
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        // A stored value that is not a number makes parseInt throw NumberFormatException.
        return Integer.parseInt(time);
    }

    /**
     * 是否有开屏图
     */
    public boolean hasKaiPing() {
        if (prefs == null) {
            return false;
        }
        // True once a URL is stored, whether or not the image has finished downloading.
        return !TextUtils.isEmpty(prefs.getString(splashUrlKey, ""));
    }

    /**
     * 请求广告链接
     */
    @SuppressLint("CheckResult")
    public void requestAd(Context context) {
        // Success goes to handleAdData and any error clears the splash data.
        ApiClient.getInstance().getAdvertiseDataApi()
                .compose(RxUtils.schedulersTransformer_IO())
                .compose(RxUtils.exceptionTransformer())
                .subscribe((data) -> {
                    handleAdData(context, data);
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        clearHistory();
                    }
                });
    }

    /**
     * 获取播放广告图url
     */
    public String getPlayAdurl() {
        // The play ad needs loaded data, an open play entry and a non-empty picture URL.
        if (adData != null && adData.getPlay() != null && !TextUtils.isEmpty(adData.getPlay().getPic()) && adData.getPlay().isOpen()) {
            return adData.getPlay().getPic();
        }
        return "";
    }

    /**
     * 保存播放广告的展示时间
     */
    public void savePlayShowTime() {
        if (prefs == null) {
            return;
        }
        // Records the current time in milliseconds; canShowPlayAdUrl uses it to limit the play ad
        // to one showing per day.
        prefs.saveLong(playShowTimeKey, System.currentTimeMillis());
    }

    /**
     * 获取退出广告图的路径
     */
    public String getExitAdurl() {
        if (adData != null && adData.getExit() != null && adData.getExit().isOpen()) {
            return adData.getExit().getPic();
        }
        return "";
    }

    /**
     * 是否可以展示播放广告
     */
    public boolean canShowPlayAdUrl() {
        if (TextUtils.isEmpty(getPlayAdurl())) {
            return false;
        }
        if (prefs == null) {
            return false;
        }
        // Returns false if the last recorded showing falls on today, so the play ad appears at
        // most once per calendar day.
        return !DateUtils.isToday(prefs.getLong(playShowTimeKey));

    }
}
