/*
 * Full-screen exit dialog built on NormalExitDiag. newInstance applies the full-screen style.
 * initView wires both buttons to one click handler and focuses the exit button. onClick routes
 * each press to the ExitView the host has set, and clicks do nothing until that view is set.
 */
package com.qy.kktv.home;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.qy.kktv.R;
import com.qy.kktv.home.dialog.NormalExitDiag;

/**
 * Exit dialog: "exit" leaves the app, "settings" closes the dialog and opens the settings panel,
 * both through the ExitView the host sets.
 */
public class ExitDialog extends NormalExitDiag implements View.OnClickListener {

    public static ExitDialog newInstance() {
        ExitDialog exitDialog = new ExitDialog();
        exitDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);
        return exitDialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_exit_dialog;
    }

    @Override
    protected void initView() {
        View exitButton = getViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);
        getViewById(R.id.btn_exit_settings).setOnClickListener(this);
        // Focus starts on exit, so pressing OK at once confirms leaving the app.
        exitButton.requestFocus();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        if (exitView == null) {
            return;
        }
        if (v.getId() == R.id.btn_exit) {
            // the host dismisses the dialog before it exits
            exitView.exit();
        } else {
            // closed first, so the settings panel below gets the focus
            dismissAllowingStateLoss();
            exitView.showSetMenu();
        }
    }
}
