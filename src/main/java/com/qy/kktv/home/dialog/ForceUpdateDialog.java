/*
 * Update prompt that starts a download and shows its progress. The upgrade button calls the
 * StartDownLoad callback, which initView sets to post a NormalDownload(true) event on RxBus and
 * store IS_FORCE_UPDATE and IS_CLICK_UPDATE as true in LocalDataPref. The download side reports
 * back through setProgress, which reveals the progress row and hides it again at 100.
 */
package com.qy.kktv.home.dialog;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.qy.kktv.BaseActivity;
import com.qy.kktv.R;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.d.NormalDownload;
import com.qy.kktv.home.utils.RxBus;

/**
 * Update dialog that Back cannot close. Back is handed to the live screen's doubleExitApp instead.
 */
public class ForceUpdateDialog extends BaseDialogFragment {

    public static final String TAG = "UpdateDialog";
    private View rootView;
    private ProgressBar progressBar;
    private TextView tvProgress;
    private LinearLayout llProgress;
    private TextView tv_version;
    private TextView tv_update_tip;
    private Button cancelButton, upgradeButton;
    protected OnUpdateListener mUpdateListener;
    protected StartDownLoad onStartDownLoad;

    private String appversion;
    private String appContent;


    public static ForceUpdateDialog newInstance() {
        ForceUpdateDialog updateDialog = new ForceUpdateDialog();
        updateDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);
        return updateDialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_force_update;
    }


    @Override
    public void initView() {
        llProgress = getViewById(R.id.ll_progress);
        // The progress row starts hidden and only appears once setProgress is first called.
        llProgress.setVisibility(View.GONE);
        progressBar = getViewById(R.id.progress);
        tvProgress = getViewById(R.id.tv_progress);
        // A max of 100 lets setProgress pass a percentage straight through.
        progressBar.setMax(100);

        upgradeButton = getViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onStartDownLoad != null) {
                    onStartDownLoad.downLoad();
                }
            }
        });
        // Runs during onCreateView, so it replaces any StartDownLoad set on the dialog before its
        // view was created.
        setOnstartDownLoad(new StartDownLoad() {
            @Override
            public void downLoad() {
                RxBus.getDefault().post(new NormalDownload(true));
                LocalDataPref.getInstance().putValue("IS_FORCE_UPDATE",true);
                LocalDataPref.getInstance().putValue("IS_CLICK_UPDATE",true);
            }
        });

    }

    public void setOnstartDownLoad(StartDownLoad onstartDownLoad) {
        this.onStartDownLoad = onstartDownLoad;
    }

    @Override
    protected void initData() {
    }


    @Override
    public boolean keyBack(int keycode) {
        // Back is consumed even when mContext is not a live screen, so it never dismisses this
        // dialog.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            if(mContext instanceof BaseActivity){
                BaseActivity liveActivity = (BaseActivity) mContext;
                liveActivity.doubleExitApp();
            }
            return true;
        }
        return super.keyBack(keycode);
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        mUpdateListener = listener;
    }


    /**
     * 设置进度的辅助方法
     */
    public void setProgress(int progress) {
        // Needs the views found in initView. Each call shows the row and writes the percentage,
        // e.g. 42 gives 已下载42% with the bar at 42 of 100; only exactly 100 hides the row again.
        llProgress.setVisibility(View.VISIBLE);
        tvProgress.setText("已下载" + progress + "%");
        progressBar.setProgress(progress);
        if (progress == 100) {
            llProgress.setVisibility(View.GONE);
        }

    }

    public interface OnUpdateListener {
        void onStart();

        void onCancel();
    }

    public interface StartDownLoad {
        void downLoad();
    }

}
