package unnamed;

public class LoginPayManager {
    private static LoginPayManager instance = new LoginPayManager();
    private WxLoginDialog wxLoginDialog;
    private PayDialog payDialog;

    private LoginPayManager() {

    }

    public static LoginPayManager getInstance() {
        return instance;
    }

    /**
     * Any dialog still showing is dismissed first, then the same instance is shown again; it is
     * created only on the first call.
     */
    public void goPyDiag(androidx.fragment.app.u3007O fm) {
        if (payDialog != null) {
            payDialog.dismiss();
        }
        if (payDialog == null) {
            payDialog = PayDialog.newInstance();
        }
        payDialog.showSelf(fm, "pay_diag");
    }

    public void loginApp(androidx.fragment.app.u3007O fm) {
        // When login is switched off in config nothing happens, not even the toast.
        if (PyConfigManager.getInstance().isOpenLogin() == false) {
            return;
        }
        ToastUtil.show("请先微信登录，立享更多权益");

        if (wxLoginDialog != null) {
            wxLoginDialog.dismiss();
        }
        if (wxLoginDialog == null) {
            wxLoginDialog = WxLoginDialog.newInstance();
        }
        wxLoginDialog.showSelf(fm, "wx_login");
    }
}
