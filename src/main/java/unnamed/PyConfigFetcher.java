/*
 * Fetches two encrypted configs one after the other. getPyConfig requests the pay config, decrypts
 * and saves it, and moves on to getPyUI only when isDisplayPy accepts the response model. The UI
 * reply is decrypted with the same key, parsed into PyUiModel and passed to a background job that
 * starts the image downloads and then saves the model as JSON. Both requests name the install by
 * the MD5 of its package name, and getPyUI also sends the current user id. Failures at every stage
 * are only logged.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.d.PyResponse;
import com.qy.kktv.home.d.PyUiModel;
import com.qy.kktv.home.d.PyUiResp;
import com.qy.kktv.home.utils.BaseManager;
import com.qy.kktv.home.utils.DrawableCache;

import io.reactivex.functions.Consumer;

/**
 * Eagerly created singleton. It fetches the Py config and, when that allows it, the Py UI config.
 */
public class PyConfigFetcher extends BaseManager {

    /**
     * Created once in the constructor and reused for every decryption. Both handlers take their
     * key from it.
     */
    private com.qy.kktv.home.utils.MorseCoder keyCoder;
    /**
     * Created when the class loads, so the constructor and its MorseCoder are ready before the
     * first getInstance returns.
     */
    private static PyConfigFetcher INSTANCE = new PyConfigFetcher();

    public static PyConfigFetcher getInstance() {
        return INSTANCE;
    }

    private PyConfigFetcher() {
        keyCoder = new com.qy.kktv.home.utils.MorseCoder();
    }


    /**
     * Only starts the request and returns at once. The config is decrypted and saved later, in the
     * subscriber, so nothing is ready when this call returns.
     */
    public void getPyConfig(final Context context) {
        // The channel is the MD5 of the package name, so every install of one package sends the
        // same value.
        final String channel = com.qy.kktv.home.utils.AgentHttpTool.md5(context.getPackageName());
        // On failure the error is only logged. Nothing is retried and nothing is saved.
        ApiClient.getInstance().getPyConfig(channel)
                .compose(com.qy.kktv.home.utils.RxUtils.schedulersTransformer_IO())
                .compose(com.qy.kktv.home.utils.RxUtils.exceptionTransformer())
                .subscribe(response -> {
                    // RxJava passes an exception thrown by the handler, such as a failed
                    // decryption or save, to the error consumer below, so it is logged like a
                    // network error.
                    handlePayConfigResponse(context, response);
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        consoleInfo("fail to getPayConfig data:" + Log.getStackTraceString(throwable));
                    }
                });
    }



    /**
     * Called from handlePayConfigResponse after the pay config is saved. It can also be called on
     * its own. The user id is read when the request is built, so it belongs to whoever is logged
     * in at that moment.
     */
    public void getPyUI(final Context context) {
        String channel = com.qy.kktv.home.utils.AgentHttpTool.md5(context.getPackageName());
        String userId =com.qy.kktv.home.utils.UserManager2.getInstance().getUserId();


        ApiClient.getInstance().getPyUi(channel, userId)
                .compose(com.qy.kktv.home.utils.RxUtils.schedulersTransformer_IO())
                .compose(com.qy.kktv.home.utils.RxUtils.exceptionTransformer())
                .subscribe(response -> {
                    // As with the pay config, a parse or decrypt failure inside the handler
                    // reaches the error consumer below and is only logged.
                    handlePyUiResponse(context, response);
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        consoleInfo("fail to getPayConfig data:" + Log.getStackTraceString(throwable));
                    }
                });
    }


    /**
     * Decrypts the response data with the key from MorseCoder and saves it. The UI config is
     * requested only afterwards, and only when isDisplayPy accepts the response model.
     */
    private void handlePayConfigResponse(Context context, Object response) throws Exception {
        // A response of any other type is ignored and not logged.
        if (response instanceof PyResponse) {
            PyResponse resp = (PyResponse) response;
            if (resp == null) {
                return;
            }

            // getData may be any object. Its toString form is what gets decrypted.
            String encryptedData = resp.getData().toString();

            // The key is fetched from keyCoder on every call. The UI handler uses the same call,
            // so both configs must be encrypted with one key.
            String key_enter = keyCoder.getKey_enter();

            // getBytes and new String use the platform default charset, which must match what the
            // server encrypted.
            byte[] bytes = encryptedData.getBytes();
            byte[] plainData = com.qy.kktv.home.utils.AESUtilsHelper.decrypt(bytes, key_enter.getBytes());
            String data = new String(plainData);
            // The whole decrypted config is written to the log.
            consoleInfo("getPayConfig data===:" + data);

            // Saved before the display check, so the config is stored even when the UI is not
            // fetched.
            PyConfigManager.getInstance().savePyConfig(context, data);
            // isDisplayPy looks at the model in the response, not at the decrypted data that was
            // just saved.
            if (PyConfigManager.getInstance().isDisplayPy(resp.getModel())) {
                //only get pyui when ui is displayable
                getPyUI(context);
            }
        }
    }

    /**
     * Decrypts with the same key, parses the JSON into PyUiModel and attaches it to resp before
     * any image download starts.
     */
    private void handlePyUiResponse(final Context context, Object response) throws Exception {
        // A response of any other type is ignored.
        if (response instanceof PyUiResp) {
            PyUiResp resp = (PyUiResp) response;
            if (resp == null) {
                return;
            }

            String key_enter = keyCoder.getKey_enter();

            // Unlike the pay handler, this uses getData as a string directly.
            byte[] bytes = resp.getData().getBytes();
            byte[] plainData = com.qy.kktv.home.utils.AESUtilsHelper.decrypt(bytes, key_enter.getBytes());
            String data = new String(plainData);
            consoleInfo("getPyUi server=====>:" + data);
            Gson gson = new Gson();
            // Malformed JSON makes Gson throw here, so no model is attached, no image is fetched
            // and the UI config is not saved.
            PyUiModel uiModel = gson.fromJson(data, PyUiModel.class);
            // The model is attached to resp because the download job reads everything through
            // resp.getModel().
            resp.setModel(uiModel);

            // Returns at once. The downloads and the save happen on the AsyncTask executor.
            downloadImageView(context, resp);
        }
    }

    /**
     * Runs on AsyncTask's shared serial executor, so the downloads never block the subscriber
     * thread.
     */
    private void downloadImageView(final Context context, final PyUiResp resp) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null model makes this line throw. The catch below logs it, and nothing is
                    // downloaded or saved.
                    String leftImg = resp.getModel().getBgPayImg();
                    String rightImg = resp.getModel().getBgRightMenuImg();

                    // Each URL is checked on its own, so a missing image skips only its own
                    // download.
                    if (!TextUtils.isEmpty(leftImg)) {
                        // Only the left image URL is also stored under bgKey.
                        PyConfigManager.getInstance().writeString(KkApplication.get(), PyConfigManager.bgKey, leftImg);
                        DrawableCache.startDownloadImage(leftImg);
                    }

                    if (!TextUtils.isEmpty(rightImg)) {
                        DrawableCache.startDownloadImage(rightImg);
                    }

                    // 下载退出图片
                    if (!TextUtils.isEmpty(resp.getModel().getExitImg())) {
                        DrawableCache.startDownloadImage(resp.getModel().getExitImg());
                    }
                    // The exit image and the block-exit image are two separate fields, each
                    // fetched only when set.
                    if (!TextUtils.isEmpty(resp.getModel().getExitBlockImg())) {
                        DrawableCache.startDownloadImage(resp.getModel().getExitBlockImg());
                    }
                    // 下载centerLoginBg 图片
                    if (!TextUtils.isEmpty(resp.getModel().getCenterLoginBg())) {
                        DrawableCache.startDownloadImage(resp.getModel().getCenterLoginBg());
                    }
                    // 下载vp 图片
                    if (!TextUtils.isEmpty(resp.getModel().getVpLoginBg())) {
                        DrawableCache.startDownloadImage(resp.getModel().getVpLoginBg());
                    }

                    // Saved only after every download call above returns. Any exception before
                    // this line skips the save.
                    PyConfigManager.getInstance().saveUiConfig(context, new Gson().toJson(resp.getModel()));
                } catch (Exception t) {
                    // The same message is logged whether a download call or the save threw.
                    consoleInfo("fail to save ui config:" + Log.getStackTraceString(t));
                }
            }
        });
    }
}
