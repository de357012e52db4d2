/*
 * Confirmation dialog for clearing the user's self-built channels. Cancel dismisses; confirm shows
 * a success toast, starts a background thread that deletes the custom channel file through
 * CustomReadUtils and then clears the user channels in CustomDataManager, and dismisses without
 * waiting for that thread. Focus starts on cancel, and each button's text colour follows its
 * focus.
 */
package com.qy.kktv.home.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.hjq.toast.ToastUtils;
import com.qy.kktv.R;
import com.qy.kktv.home.utils.CustomDataManager;
import com.qy.kktv.home.utils.CustomReadUtils;

public class CleanSelfDialog extends BaseDialogFragment implements View.OnClickListener,View.OnFocusChangeListener {
    private TextView cancelButton,sureButton;
    public static String TAG = "CleanSelfDialog";
    public static CleanSelfDialog newInstance() {
        CleanSelfDialog cleanSelfDialog = new CleanSelfDialog();
        cleanSelfDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);
        return cleanSelfDialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_clean_self;
    }
    private static boolean sIsStopClean = true;

    @Override
    protected void initView() {
        cancelButton = getViewById(R.id.cancel_button);
        sureButton = getViewById(R.id.sure_button);
        bindEvent();
    }

    @Override
    protected void initData() {
    }

    public void bindEvent(){
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        cancelButton.setOnFocusChangeListener(this);
        sureButton.setOnFocusChangeListener(this);
        // Focus starts on cancel, so pressing OK straight after opening cancels rather than
        // deleting.
        cancelButton.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismissAllowingStateLoss();
                break;
            case R.id.sure_button:
                //以下是清除逻辑
                cleanSelf();
                dismissAllowingStateLoss();
                break;
        }
    }

    public void cleanSelf(){
        // The toast is shown before the deletion runs, so it appears regardless of how the
        // background work turns out.
        ToastUtils.show("清空自建频道成功");
        // File deletion and the manager reset run off the main thread, in that order; the dialog
        // does not wait, so code reacting to the dismiss can still see the old channels.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomReadUtils.cleanFile();
                CustomDataManager.getInstance().cleanUserChannel();
            }
        }).start();

    }
    private void initDefaultChannelFile(){
        CustomReadUtils.getLocalCustomChannelFile(mContext);
    }

    /**
     * Switches on the view id: white while a button is focused, black_full_66 once focus leaves.
     */
    @Override
    public void onFocusChange(View v, boolean hasfocus) {
        switch (v.getId()) {
            case R.id.cancel_button:
                if(hasfocus){
                    cancelButton.setTextColor(getResources().getColor(R.color.white));
                }else{
                    cancelButton.setTextColor(getResources().getColor(R.color.black_full_66));
                }
                break;
            case R.id.sure_button:
                if(hasfocus){
                    sureButton.setTextColor(getResources().getColor(R.color.white));
                }else{
                    sureButton.setTextColor(getResources().getColor(R.color.black_full_66));
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
