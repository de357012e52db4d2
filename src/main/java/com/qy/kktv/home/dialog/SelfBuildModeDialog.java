/*
 * Menu offering two self-build choices: tv_channel opens SelfTipDialog and tv_code opens
 * SelfCodeDialog, and either click then dismisses this menu. Both child dialogs are created
 * lazily, kept in fields for reuse and shown with showSelf on this fragment's manager under this
 * class's TAG.
 */
package com.qy.kktv.home.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.qy.kktv.R;

public class SelfBuildModeDialog extends BaseDialogFragment {


    public static String TAG = "xs";

    private TextView tv_channel;
    private TextView tv_code;
    private SelfTipDialog selfTipDialog;
    private SelfCodeDialog selfCodeDialog;
    public static SelfBuildModeDialog newInstance() {
        SelfBuildModeDialog selfBuildModeDialog = new SelfBuildModeDialog();
        selfBuildModeDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);
        return selfBuildModeDialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.self_build_mode_choose;
    }

    @Override
    protected void initView() {
        tv_channel = getViewById(R.id.tv_channel);
        tv_code = getViewById(R.id.tv_code);
        tv_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();

            }
        });
        tv_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareCodeDialog();
                dismissAllowingStateLoss();
            }
        });
        // A second click listener on tv_channel replaces the one set above, so clicking it shows
        // the tip dialog and then dismisses.
        tv_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelfTipDialog();
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
    }

    public void showSelfTipDialog() {
        // Without a fragment manager, for example once detached, nothing is shown.
        if (getFragmentManager() == null) return;
        if (selfTipDialog == null) {
            selfTipDialog = SelfTipDialog.newInstance();
        }

        // showSelf's isAdd guard keeps the reused instance from being added twice while it is
        // still showing.
        selfTipDialog.showSelf(getFragmentManager(), TAG);
    }
    public void showShareCodeDialog() {
        if (getFragmentManager() == null) return;
        if (selfCodeDialog == null) {
            selfCodeDialog = SelfCodeDialog.newInstance();
        }

        selfCodeDialog.showSelf(getFragmentManager(), TAG);
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
