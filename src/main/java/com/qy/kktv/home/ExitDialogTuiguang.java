package com.qy.kktv.home;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.qy.kktv.R;
import com.qy.kktv.home.utils.DrawableCache;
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
        new Thread(() -> {
            // fetched into the image cache unless it is there already
            DrawableCache.startDownloadImage(picUrl);
            Bitmap bitmap = DrawableCache.getCacheBitmap(picUrl);
            if (bitmap != null) {
                picView.post(() -> {
                    picView.setImageBitmap(bitmap);
                    picView.setVisibility(View.VISIBLE);
                });
            }
        }).start();
    }
}
