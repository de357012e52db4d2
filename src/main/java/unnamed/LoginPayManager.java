/*
 * Holds one eagerly created instance that owns the pay and login dialogs. Each dialog object is
 * reused across calls and dismissed before it is shown again.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;

import com.hjq.toast.ToastUtils;
import com.qy.kktv.home.fuabc.LoginFragment;

public class LoginPayManager {
    private static LoginPayManager instance = new LoginPayManager();
    private LoginFragment wxLoginDialog;
    private PayQrDialog payDialog;

    private LoginPayManager() {

    }

    public static LoginPayManager getInstance() {
        return instance;
    }

    public void goPyDiag(FragmentManager fm) {
        if (payDialog != null) {
            // Repeated calls dismiss and reshow the same dialog instance rather than creating a
            // new one.
            payDialog.dismiss();
        }
        if (payDialog == null) {
            payDialog = PayQrDialog.newInstance();
        }
        payDialog.showSelf(fm, "pay_diag");
    }

    public void loginApp(FragmentManager fm) {
        // When PyConfigManager reports login as closed, nothing happens: no toast and no dialog.
        if (PyConfigManager.getInstance().isOpenLogin() == false) {
            return;
        }
        ToastUtils.show("请先微信登录，立享更多权益");

        if (wxLoginDialog != null) {
            wxLoginDialog.dismiss();
        }
        if (wxLoginDialog == null) {
            wxLoginDialog = LoginFragment.newInstance();
        }
        wxLoginDialog.showSelf(fm, "wx_login");
    }
}
