/*
 * Shows a promotional image dialog whose picture URL is read from LauncherConfig, with a built-in
 * address used when none is stored. initView wires two buttons. The action button closes the
 * dialog and opens the payment dialog through LoginPayManager, while the dismiss button only
 * closes it. Both buttons save "done" under a tag key derived from the stored URL. Focus changes
 * enlarge and embolden the focused button.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.qy.kktv.R;
import com.qy.kktv.home.dialog.BaseDialogFragment;
import com.qy.kktv.home.utils.AgentHttpTool;
import com.qy.kktv.home.utils.ImageLoader;
import com.qy.kktv.home.utils.LauncherConfig;

public class PromoteDialog extends BaseDialogFragment implements View.OnFocusChangeListener {


    private TextView actionButton, dismissButton;
    private ImageView promoteImage;

    /**
     * STYLE_NORMAL with CornerDialog is applied before the dialog is shown.
     */
    public static PromoteDialog newInstance() {
        PromoteDialog dialog = new PromoteDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CornerDialog);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_promote;
    }

    private void onActionClick(LauncherConfig launcherConfig, String promoteTagKey, View v) {
        // The promo is closed first so the payment dialog opened next through the same fragment
        // manager is not layered under it.
        dismissAllowingStateLoss();
        LoginPayManager.getInstance().goPyDiag(getFragmentManager());
        // Saving "done" under the URL-specific tag lets the promotion be tracked per image; a new
        // picture URL yields a new tag key.
        launcherConfig.saveCid(promoteTagKey, "done");
    }

    private void onDismissClick(LauncherConfig launcherConfig, String promoteTagKey, View v) {
        dismissAllowingStateLoss();
        launcherConfig.saveCid(promoteTagKey, "done");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        actionButton = getViewById(R.id.action_button);
        dismissButton = getViewById(R.id.dismiss_button);
        promoteImage = getViewById(R.id.promote_image);

        LauncherConfig launcherConfig = new LauncherConfig(getContext());
        String promoteKey = "VP_PROMOTE_PIC";
        String promoteImageUrl = launcherConfig.getCid(promoteKey);
        // The tag is hashed from the value read from config before the default is substituted, so
        // when no URL is stored the default image gets the tag of the unset value.
        String promoteTagKey = "VP_PROMOTE_TAG_" + AgentHttpTool.md5(promoteImageUrl);
        // 默认图片
        if (TextUtils.isEmpty(promoteImageUrl)) {
            promoteImageUrl = "http://cdn.media-host.example/shopbar/huiyuan/promote_info.png";
        }

        // 图像都未获取到, 不要弹窗了
        if (TextUtils.isEmpty(promoteImageUrl)) {
            dismissAllowingStateLoss();
        }

        // load image
        ImageLoader.displayImage(getActivity(), promoteImageUrl, promoteImage);

        promoteImage.setVisibility(View.VISIBLE);

        // The lambdas capture the config instance and tag key computed above, so clicks save to
        // the same key this view was built with.
        actionButton.setOnClickListener((v)-> onActionClick(launcherConfig, promoteTagKey, v));
        dismissButton.setOnClickListener((v)-> onDismissClick(launcherConfig, promoteTagKey, v));

        actionButton.setOnFocusChangeListener(this);
        dismissButton.setOnFocusChangeListener(this);
        ViewHookManager.getInstance().hookView(new View[]{actionButton, dismissButton});
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        v.setScaleX(hasFocus ? 1.1f : 1.0f);
        v.setScaleY(hasFocus ? 1.1f : 1.0f);
        ((TextView) v).setTypeface(hasFocus ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
