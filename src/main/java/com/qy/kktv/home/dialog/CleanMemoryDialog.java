/*
 * Confirmation dialog with cancel and confirm buttons for clearing the app's cache. Cancel only
 * dismisses; confirm dismisses, then DataCleanManager.clearAllCache and DeviceUtil.restoreApp run
 * with the fragment's context. Each button's text turns white while focused and black_full_66
 * otherwise.
 */
package com.qy.kktv.home.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.qy.kktv.R;
import com.qy.kktv.home.utils.DataCleanManager;
import com.qy.kktv.home.utils.DeviceUtil;

public class CleanMemoryDialog extends BaseDialogFragment implements View.OnClickListener,View.OnFocusChangeListener {

    private Button cancelButton,sureButton;
    public static String TAG = "CleanMemoryDialog";
    public static CleanMemoryDialog newInstance() {
        CleanMemoryDialog cleanMemoryDialog = new CleanMemoryDialog();
        cleanMemoryDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);
        return cleanMemoryDialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_cleanmemory;
    }

    @Override
    protected void initView() {
        cancelButton = getViewById(R.id.cancel_button);
        sureButton = getViewById(R.id.sure_button);
        // Listeners are attached here because the buttons only exist once the base class has
        // inflated the layout.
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismissAllowingStateLoss();
                break;
            // Dismissal is requested first; dismissAllowingStateLoss removes the fragment through
            // a queued transaction, so getContext in cleanCache still returns the host during this
            // click.
            case R.id.sure_button:
                //以下是清除逻辑
                dismissAllowingStateLoss();
                cleanCache();
                break;
        }
    }

    public void cleanCache(){
        DataCleanManager.clearAllCache(getContext());
        DeviceUtil.restoreApp(getContext());
    }

    /**
     * One listener serves both buttons by switching on the view id; text goes white on focus and
     * back to black_full_66 when focus leaves.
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

    /**
     * Adds nothing to the base onDismiss, which clears the tag and calls any dismiss listener.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
