/*
 * Checks the server for a newer APK, asks the view to offer a forced or a normal update, and then
 * downloads and installs the APK. checkUpdate must succeed before startDownload does anything,
 * because it stores the update entity that startDownload and cancelDownloadTask need. The
 * update-available flag is kept in memory and also saved to LocalDataPref.
 */
package com.qy.kktv.home.presenter;

import android.app.Activity;

import com.hjq.toast.ToastUtils;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.d.ApkUpdateData;
import com.qy.kktv.home.d.UpdateEntity;
import com.qy.kktv.home.net.ApiManager;
import com.qy.kktv.home.settings.AppInfo;
import com.qy.kktv.home.update.DownloadCallBack;
import com.qy.kktv.home.update.UpdateAgent;
import com.qy.kktv.home.update.UpdateEngine;
import com.qy.kktv.home.utils.RxUtils;

import java.io.File;

public class UpdatePresenter {

    private boolean isUpdate = false;

    private IView mView;

    private Activity mContext;

    public UpdatePresenter(Activity context, IView view){
        mContext = context;
        mView = view;
    }


    /**
     * 检查更新
     * @param click 是否由点击触发
     */
    public void checkUpdate(boolean click)
    {
        // Runs the request through the app's scheduler and exception transformers. Only when the
        // user clicked do the "already latest" outcomes and request errors show a toast; automatic
        // checks stay silent.
        ApiManager.getInstance().update()
                .compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .subscribe(response -> {
                    if (response instanceof ApkUpdateData) {
                        ApkUpdateData data = response;
                        if(data == null || data.getData() == null)
                            return;
                        // Example: a server versionCode of 12 against an installed 12 (or 13)
                        // counts as no update.
                        if(data.getData().getVersionCode()<= AppInfo.getVersionCode(mContext)){
                            setIsUpdate(false);
                            if (click) ToastUtils.show("已经是最新版本了");
                            return;
                        }

                        UpdateEntity updateEntity = data.getData();
                        // Second guard: it also rejects a negative versionCode and compares
                        // against UpdateAgent's version code, so both version sources must be
                        // older.
                        if(updateEntity == null || updateEntity.getVersionCode() < 0 || updateEntity.getVersionCode() <= UpdateAgent.getVersionCode(mContext)){
                            setIsUpdate(false);
                            if (click) ToastUtils.show("已经是最新版本了");
                            return;
                        }
                        setIsUpdate(true);
                        // Kept for startDownload; a later check that finds no update leaves the
                        // earlier entity in place.
                        mUpdateEntity = updateEntity;
                        if(updateEntity.isForceUpdate()){
                            mView.showForceUpdate(mUpdateEntity.getVersion(), mUpdateEntity.getDesc());
                        }else {
                            mView.showNormalUpdate(mUpdateEntity.getVersion(), mUpdateEntity.getDesc());
                        }

                    }
                }, throwable -> {
                    if(click) ToastUtils.show("已经是最新版本了");
                });
    }
    private UpdateEntity mUpdateEntity;
    public boolean getIsUpdate() {
        return isUpdate;
    }
    /**
     * Also saves the flag to LocalDataPref, so other screens see it without holding this
     * presenter.
     */
    private void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
        LocalDataPref.getInstance().setIsNeedUpdate(isUpdate);
    }


    /**
     * 检测更新接口
     */
    public interface IView
    {
        /**
         * 直接开始 下载
         */
        void startDownLoad();

        /**
         * 显示当前下载进度
         * @param progress 进度
         */
        void showDownLoadProgress(int progress);

        /**
         * 显示下载异常
         * @param e 异常
         */
        void showDownLoadException(Throwable e);


        /**
         * 显示是否更新
         * @param msg 更新内容
         */
        void showVersion(String msg,String force);


        //连接正常 但是更新失败
        void showConnectFail(Throwable throwable);


        void hideProgress();
        void showForceUpdate(String version, String desc);
        void showNormalUpdate(String version, String desc);
        void showForceDownloadProgress();

        void setForceProgress(int progress);
    }


    /**
     * @param forceUpdate 强制更新
     */
    public void startDownload(boolean forceUpdate) {
        // The forced progress UI is shown even when no entity is stored, in which case nothing is
        // downloaded.
        if(forceUpdate){
            mView.showForceDownloadProgress();
        }
        if(mUpdateEntity == null)
            return;

        if(!forceUpdate) {
            mView.showDownLoadProgress(0);
        }
        UpdateAgent.startDownload(mUpdateEntity, new DownloadCallBack() {
            @Override
            public void onStarted() {//设置下载标记,整个服务的下载检测flag
                // UpdateAgent.sIsDownloading is a shared static flag; it is set on start and on
                // every progress tick, and cleared on success, error or cancel.
                UpdateAgent.sIsDownloading = true;
                mView.startDownLoad();
            }
            @Override
            public void onLoading(long current, long total) {
                UpdateAgent.sIsDownloading = true;
                if(forceUpdate){
                    // The percentage is computed in long before the int cast; for example
                    // 5,242,880 of 10,485,760 bytes gives 50.
                    mView.setForceProgress((int) ((100 * current)/total));
                }else{
                    //正常更新
                    mView.showDownLoadProgress((int) ((100 * current)/total));
                }

            }
            @Override
            public void onSuccess(File file) {
                UpdateAgent.sIsDownloading = false;//设置下载结束标记
                if(!forceUpdate)
                    mView.hideProgress();
                // Install runs only when a file was delivered; the non-forced progress UI is
                // hidden first either way.
                if(file == null)
                    return;
                UpdateAgent.installApp(mContext,file);
            }
            @Override
            public void onError(Throwable e) {
                UpdateAgent.sIsDownloading = false;//设置存在错误停止下载
                if(!forceUpdate)//非强制更新 显示异常
                    mView.showDownLoadException(e);
                // Forced updates show only the connection-failure callback, while normal updates
                // also get the exception view.
                mView.showConnectFail(e);
            }
            @Override
            public void onCancelled() {
                UpdateAgent.sIsDownloading = false;
            }
        },mContext);
    }

    /**
     * Only a download whose entity was stored by checkUpdate can be stopped.
     */
    public void cancelDownloadTask() {
        if(mUpdateEntity != null){
            UpdateEngine.stopDownload(mContext,mUpdateEntity);
        }
    }

}
