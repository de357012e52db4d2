/*
 * Keeps ExitDialog's layout and behaviour and only shows and wires the pay button. The click
 * closes this dialog first and then hands over to the host's goPay.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.qy.kktv.R;
import com.qy.kktv.home.ExitDialog;

/**
 * The exit dialog with a pay button: it closes the dialog and asks the host for the pay dialog
 * (ExitView.goPay).
 */
public class ExitDialogPy extends ExitDialog {

    public static ExitDialogPy newInstance() {
        ExitDialogPy exitDialog = new ExitDialogPy();
        exitDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);
        return exitDialog;
    }

    @Override
    protected void initView() {
        // The base setup runs first, and the pay button is changed after it.
        super.initView();
        View payButton = getViewById(R.id.btn_exit_pay);
        payButton.setVisibility(View.VISIBLE);
        payButton.setOnClickListener(v -> {
            // The dialog is dismissed before goPay, so the click always closes it, even when
            // exitView is null and nothing else happens.
            dismissAllowingStateLoss();
            if (exitView != null) {
                exitView.goPay();
            }
        });
    }
}
