/*
 * Subclasses supply only the two string resources and may override onOk. initView fills the shared
 * layout and wires OK, and OK starts with focus so the remote can act on it.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.qy.kktv.R;
import com.qy.kktv.home.dialog.BaseDialogFragment;

/**
 * Base of the other version's tip dialogs (layout_other_tip): a title, a message and an OK button
 * that closes the dialog, unless the subclass says otherwise.
 */
public abstract class TipDialog extends BaseDialogFragment {

    /**
     * Generic, so each factory gets its own type back. For example, styled(new ExpireDialog())
     * returns an ExpireDialog already styled, before anyone shows it.
     */
    protected static <T extends TipDialog> T styled(T dialog) {
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_other_tip;
    }

    protected abstract int titleId();

    protected abstract int messageId();

    /**
     * The default action of the OK click. LogoutDialog overrides it to log out before closing.
     */
    protected void onOk() {
        dismissAllowingStateLoss();
    }

    @Override
    protected void initView() {
        ((TextView) getViewById(R.id.tv_tip_title)).setText(titleId());
        ((TextView) getViewById(R.id.tv_tip_message)).setText(messageId());
        View ok = getViewById(R.id.btn_tip_ok);
        ok.setOnClickListener(v -> onOk());
        // With focus on OK, the remote's centre key presses it without any navigation.
        ok.requestFocus();
    }

    @Override
    protected void initData() {
    }
}
