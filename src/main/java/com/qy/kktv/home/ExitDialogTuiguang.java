/*
 * Exit dialog variant that adds a promotional image. It reuses the parent's buttons and click
 * handling, then loads a picture whose URL comes from LauncherConfig.
 */
package com.qy.kktv.home;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.qy.kktv.R;
import com.qy.kktv.home.utils.ImageLoader;
import com.qy.kktv.home.utils.LauncherConfig;

/**
 * Exit dialog with the promotion picture (LauncherConfig.SN_EXIT_PIC) above the buttons.
 */
public class ExitDialogTuiguang extends ExitDialog {

    public static ExitDialogTuiguang newInstance() {
        ExitDialogTuiguang exitDialog = new ExitDialogTuiguang();
        exitDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);
        return exitDialog;
    }

    @Override
    protected void initView() {
        super.initView();
        ImageView picView = getViewById(R.id.iv_exit_pic);
        String picUrl = new LauncherConfig(mContext).getCid(LauncherConfig.SN_EXIT_PIC);
        // The view is made visible only from the load callback, so a failed load never shows an
        // empty image area.
        ImageLoader.displayImage(picUrl, picView, () -> picView.setVisibility(View.VISIBLE));
    }
}
