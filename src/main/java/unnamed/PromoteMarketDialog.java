/*
 * Takes everything except the style from PromoteDialog. This factory sets CornerDialog, where the
 * other dialogs here use the full-screen theme.
 */
package unnamed;

import androidx.fragment.app.DialogFragment;

import com.qy.kktv.R;

/**
 * The promotion shown 20 s after start: the same picture and buttons as PromoteDialog.
 */
public class PromoteMarketDialog extends PromoteDialog {

    public static PromoteMarketDialog newInstance() {
        PromoteMarketDialog dialog = new PromoteMarketDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CornerDialog);
        return dialog;
    }
}
