/*
 * Inflates layout_play_ad in the full-screen style and loads the ad image URL from SplashAdManager
 * into its image view. It has no data step and no click handling of its own.
 */
package unnamed;

import androidx.fragment.app.DialogFragment;

import com.qy.kktv.R;
import com.qy.kktv.home.dialog.BaseDialogFragment;
import com.qy.kktv.home.utils.ImageLoader;

/**
 * The play ad: the ad picture (SplashAdManager.getPlayAdurl) in a corner over the playing channel;
 * Back closes it.
 */
public class PlayAdDialog extends BaseDialogFragment {

    public static PlayAdDialog newInstance() {
        PlayAdDialog dialog = new PlayAdDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_play_ad;
    }

    @Override
    protected void initView() {
        // The URL is read each time the view is built, so a changed ad URL shows the next time the
        // dialog opens.
        ImageLoader.displayImage(mContext, SplashAdManager.getInstance().getPlayAdurl(), getViewById(R.id.iv_play_ad));
    }

    @Override
    protected void initData() {
    }
}
