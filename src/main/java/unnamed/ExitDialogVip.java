/*
 * A factory over the unchanged ExitDialog that sets the full-screen style on the new instance
 * before any caller can show it.
 */
package unnamed;

import androidx.fragment.app.DialogFragment;

import com.qy.kktv.R;
import com.qy.kktv.home.ExitDialog;

/**
 * The plain exit dialog (VIP users, and the default).
 */
public class ExitDialogVip extends ExitDialog {

    public static ExitDialogVip newInstance() {
        ExitDialogVip exitDialog = new ExitDialogVip();
        exitDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);
        return exitDialog;
    }
}
