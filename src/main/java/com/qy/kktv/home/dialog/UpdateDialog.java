/*
 * Full-screen update prompt that shows a version string and release notes, with upgrade and cancel
 * buttons whose focus styling is set by hand. setUpdateInfo must be called before the view is
 * built, because initView reads its fields. Upgrading records the choice in LocalDataPref and
 * posts a NormalDownload event on RxBus. In a forced update the cancel button is hidden and the
 * dialog stays open after upgrading.
 */
package com.qy.kktv.home.dialog;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qy.kktv.R;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.d.NormalDownload;
import com.qy.kktv.home.utils.RxBus;

public class UpdateDialog extends BaseDialogFragment {

    public static final String TAG = "xxx";
    private View rootView;
    private Button cancelButton;
    private Button upgradeButton;
    private TextView tv_version;
    private String appversion;
    private String appContent;
    private TextView tv_update_tip;
    /**
     * False by default, so the two-argument setUpdateInfo gives an optional update.
     */
    private boolean forcibly;

    public static UpdateDialog newInstance() {
        UpdateDialog updateDialog = new UpdateDialog();
        updateDialog.setStyle(STYLE_NORMAL, R.style.FullScreenDialogTheme);
        return updateDialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_update;
    }

    public void setUpdateInfo(String appversion, String appContent) {
        this.appversion = appversion;
        this.appContent = appContent;
    }

    /**
     * The other version's form. A forced update keeps its gate: no cancel button, Back does not
     * close the dialog, and the upgrade starts the forced download.
     */
    public void setUpdateInfo(String appversion, String appContent, boolean forcibly) {
        setUpdateInfo(appversion, appContent);
        this.forcibly = forcibly;
    }

    @Override
    public boolean keyBack(int keycode) {
        // Returns true only for Back in a forced update; in an optional update every key returns
        // false.
        return forcibly && keycode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void initView() {
        cancelButton = (Button) this.getViewById(R.id.cancel_button);
        upgradeButton = (Button) this.getViewById(R.id.upgrade_button);
        tv_version = (TextView) this.getViewById(R.id.tv_version);
        tv_update_tip = (TextView) this.getViewById(R.id.tv_update_tip);
        // Upgrade starts with focus, which is why its focused drawable is set below before any
        // focus change happens.
        upgradeButton.requestFocus();
        // Java string concatenation turns a null appversion into the text "null".
        tv_version.setText(getResources().getString(R.string.discover_new_version) + appversion);
        tv_update_tip.setText(appContent);
        cancelButton.setVisibility(forcibly ? View.GONE : View.VISIBLE);
        cancelButton.setTextColor(mContext.getResources().getColor(R.color.white_60));
        upgradeButton.setTextColor(mContext.getResources().getColor(R.color.white));
        upgradeButton.setBackground(mContext.getResources().getDrawable(R.drawable.normal_update_bt_focus));
        // Each focus listener restyles both buttons, because only the focus-gained case is
        // handled. Losing focus changes nothing by itself.
        cancelButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    cancelButton.setTextColor(mContext.getResources().getColor(R.color.white));
                    upgradeButton.setTextColor(mContext.getResources().getColor(R.color.white_60));
                    upgradeButton.setBackground(mContext.getResources().getDrawable(R.drawable.normal_update_bt_normal));
                }
            }
        });
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUpdateListener != null) {
                    mUpdateListener.onStart();
                }
            }
        });
        upgradeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    upgradeButton.setBackground(mContext.getResources().getDrawable(R.drawable.update_btn_select));
                    upgradeButton.setTextColor(mContext.getResources().getColor(R.color.white));
                    cancelButton.setTextColor(mContext.getResources().getColor(R.color.white_60));
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUpdateListener != null) {
                    mUpdateListener.onCancel();
                }


            }
        });

        // This listener is set inside initView, so it replaces any listener given through
        // setOnUpdateListener before the view is built.
        setOnUpdateListener(new OnUpdateListener() {
            @Override
            public void onStart() {
                // Both flags are stored before the event is posted, so a NormalDownload handler
                // can already read them.
                LocalDataPref.getInstance().putValue("IS_FORCE_UPDATE", forcibly);
                LocalDataPref.getInstance().putValue("IS_CLICK_UPDATE", true);
                RxBus.getDefault().post(new NormalDownload(forcibly));
                // In a forced update the dialog stays up, with no cancel button and Back held, so
                // it cannot be closed from here.
                if (!forcibly) dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Null until initView sets it; both button handlers check for that.
     */
    protected OnUpdateListener mUpdateListener;


    public void setOnUpdateListener(OnUpdateListener listener) {
        mUpdateListener = listener;
    }


    public interface OnUpdateListener {

        void onStart();

        void onCancel();
    }


}
