/*
 * Checks for a newer app version and drives its download and install through an UpdateView
 * listener. checkUpdate() asks the primary update endpoint and passes a parsed result to
 * readBean(). An error or an unexpected type falls back to checkBakUpdateWhileFail(), which tries
 * mirrorUrls one by one on background threads and posts any success to the main thread. readBean()
 * keeps the newer entry in pendingUpdate and sets the update flag. startDownload() needs that
 * entry, so it only downloads after a check has found an update. Download progress, errors and
 * completion go to the listener, and UpdateAgent.sIsDownloading follows each callback.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.d.ApkUpdateData;
import com.qy.kktv.home.d.UpdateEntity;
import com.qy.kktv.home.settings.AppInfo;
import com.qy.kktv.home.update.UpdateEngine;
import com.qy.kktv.home.update.DownloadCallBack;
import com.qy.kktv.home.update.UpdateAgent;
import com.qy.kktv.home.utils.Base64Utils;
import com.github.kevinsawicki.http.HttpRequest;
import com.qy.kktv.home.utils.RxUtils;

import io.reactivex.functions.Consumer;

import java.io.File;

public class UpdateChecker {
    private boolean updateAvailable=false;
    private Activity activity;

    /**
     * The decoded text holds several addresses separated by #, and the split turns it into the
     * ordered fallback list.
     */
    String[] mirrorUrls= Base64Utils.FD64DecodeStr("aHR0cDovLzE0MC4yMTAuMjIyLjI4L3VwZGF0ZS5qc29uI2h0dHA6Ly8xMjIuOS4xMzQuMTk0L3VwZGF0ZS5qc29uI2h0dHA6Ly9jZG4uc3RhcnJ5c2t5cGxhbi5jb20vdXBkYXRlLmpzb24jaHR0cDovL2Nkbi5zbmlwdHYuY24vdXBkYXRlLmpzb24jaHR0cDovL2FwaS5zdGFycnlza3lwbGFuLmNvbS91cGRhdGUuanNvbiNodHRwOi8vYXBpLjRrdHYuY29tLmNuL3VwZGF0ZS5qc29uI2h0dHA6Ly9hcGkubWlhb2thbnR2LmNuL3VwZGF0ZS5qc29uI2h0dHA6Ly9uaW5lb25ldHYub3NzLWNuLWhhbmd6aG91LmFsaXl1bmNzLmNvbS9iYWsvbWlhb2thbi91cGRhdGUuanNvbg==")
            .split("#");

    /**
     * Index of the next mirror to try. It only grows and is never reset, so a later fallback
     * resumes after the last failed mirror.
     */
    private int mirrorIndex=0;

    // 依次尝试备用地址，失败则换下一个
    private void checkBakUpdateWhileFail(){
        // Each attempt runs on a new thread so the blocking HTTP call stays off the main thread.
        // Any failure, including an empty body or bad JSON, moves the index on and starts another
        // thread. Once the list is used up, the run returns silently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if (mirrorIndex>=mirrorUrls.length){
                        return;
                    }
                    String apkUpdate = HttpRequest.get(mirrorUrls[mirrorIndex]).body();
                    if(TextUtils.isEmpty(apkUpdate)){
                        throw new NullPointerException("no data");
                    }
                    Gson gson = new Gson();
                    final ApkUpdateData updateData = gson.fromJson(apkUpdate, ApkUpdateData.class);
                    Handler handler=new Handler(Looper.getMainLooper());
                    // readBean() touches the listener and toasts, so it is posted to the main
                    // looper. A mirror result never shows the already-latest toast, because
                    // isForceCheck is false.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            readBean(updateData,false);
                        }
                    });
                }catch (Exception e){
                    mirrorIndex++;
                    checkBakUpdateWhileFail();
                }
            }
        }).start();
    }

    private UpdateEntity pendingUpdate;

    private void readBean(ApkUpdateData data,boolean isForceCheck){
        if (data != null && data.getData() != null) {
            // An entry that is no newer than the installed version ends the check without touching
            // the update flag, so a true left by an earlier check stays.
            if (data.getData().getVersionCode() <= AppInfo.getVersionCode(activity)) {
                if (isForceCheck)
                    ToastUtils.show("已经是最新版本了");
                return;
            }
            final UpdateEntity updateEntity = data.getData();
            // The second comparison uses UpdateAgent's version code, and the entry must be higher
            // than both. With installed 10, entry 12 shows the update and entry 10 does not.
            if (updateEntity != null && updateEntity.getVersionCode() >= 0
                    && updateEntity.getVersionCode() > UpdateAgent.getVersionCode(activity)) {
                setIsUpdate(true);
                pendingUpdate = updateEntity;
                listener.showNormalUpdate(updateEntity.getVersion(),pendingUpdate.getDesc() ,updateEntity.isForceUpdate());
            } else {
                setIsUpdate(false);
                if (isForceCheck)
                    ToastUtils.show("已经是最新版本了");
            }
        }
    }

    private void setIsUpdate(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
        // The flag is copied into LocalDataPref so other parts of the app can read it.
        LocalDataPref.getInstance().setIsNeedUpdate(updateAvailable);
    }
    public UpdateChecker(Activity activity, UpdateView listener) {
        this.activity = activity;
        this.listener=listener;
    }
    private void handleResponse(boolean showToast, Object response) throws Exception {
        // Anything other than an ApkUpdateData counts as a failed primary check and starts the
        // mirror fallback.
        if (response instanceof ApkUpdateData) {
            readBean((ApkUpdateData) response,showToast);
        } else {
            checkBakUpdateWhileFail();
        }
    }

    public void cancelDownloadTask(){
        if (pendingUpdate!=null){
            UpdateEngine.stopDownload(activity,pendingUpdate);
        }
    }


    /**
     * The error path shows the already-latest toast when asked and then still starts the mirror
     * fallback, so a user may see that toast before a mirror finds an update.
     */
    public void checkUpdate(final boolean showToast) {
        ApiClient.getInstance().update()
                .compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .subscribe(o -> handleResponse(showToast, o), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (showToast)
                            ToastUtils.show("已经是最新版本了");
                        checkBakUpdateWhileFail();
                    }
                });


    }

    public boolean getIsUpdate() {
        return updateAvailable;
    }

    private UpdateView listener;
    public void startDownload(final boolean forceUpdate) {
        if (forceUpdate){
            // The forced progress view is shown even when no update is pending, and in that case
            // nothing else happens.
            listener.showForceDownloadProgress();
        }
        if (pendingUpdate==null){
            return;
        }
        if (!forceUpdate){
            listener.showDownLoadProgress(0);
        }
        UpdateAgent.startDownload(pendingUpdate, new DownloadCallBack() {
            @Override
            public void onCancelled() {
                UpdateAgent.sIsDownloading = false;
            }

            @Override
            public void onError(Throwable e) {
                UpdateAgent.sIsDownloading = false;
                if (!forceUpdate) {
                    listener.showDownLoadException(e);
                }
                // Connect failure is reported in both modes, while only the non-forced mode also
                // gets the exception view.
                listener.showConnectFail(e);
            }

            @Override
            public void onLoading(long currentBytes, long totalBytes) {
                UpdateAgent.sIsDownloading = true;
                if (forceUpdate){
                    // The percent is computed in long before the cast: 512000 of 2048000 bytes
                    // gives 25.
                    int percent = (int) (currentBytes * 100 / totalBytes);
                    listener.setForceProgress(percent);
                }else{
                    int percent = (int) (currentBytes * 100 / totalBytes);
                    listener.showDownLoadProgress(percent);
                }
            }

            @Override
            public void onStarted() {
                UpdateAgent.sIsDownloading = true;
                listener.startDownLoad();
            }

            @Override
            public void onSuccess(File file) {
                UpdateAgent.sIsDownloading = false;
                if (!forceUpdate){
                    listener.hideProgress();
                }
                // The flag is cleared and progress hidden before the null check, so a null file
                // ends the flow with nothing installed.
                if (file == null) {
                    return;
                }
                UpdateAgent.installApp(activity,file);
            }
        },activity);
    }

    public interface UpdateView{
        void showConnectFail(Throwable exData);

        void showNormalUpdate(String version,String desc,boolean isForce);

        void showVersion(String version, String desc);

        void hideProgress();

        void showDownLoadProgress(int percent);

        void startDownLoad();

        void showDownLoadException(Throwable e);

        void showForceDownloadProgress();

        void setForceProgress(int percent);

        void showForceUpdate(String version,String description);
    }

}
