/*
 * Only adds a factory that gives the ExitDialogTuiguang behaviour the full-screen dialog style.
 * All layout and logic come from that base.
 */
package unnamed;

import androidx.fragment.app.DialogFragment;

import com.qy.kktv.R;
import com.qy.kktv.home.ExitDialogTuiguang;

/**
 * The exit dialog with the promotion picture, for users who have seen the exit dialog before.
 */
public class ExitDialogSupport extends ExitDialogTuiguang {

    public static ExitDialogSupport newInstance() {
        ExitDialogSupport exitDialog = new ExitDialogSupport();
        exitDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);
        return exitDialog;
    }
}
