/*
 * Shows the user's account details (nickname, ad-free membership expiry and user id, or a
 * not-logged-in notice), a QR code built from the user id and device id, and a logout button.
 * initData writes into the views that initView binds, so initView must run first. While the
 * fragment is started, it is registered on the default EventBus, and an ExitEvent delivered on the
 * main thread closes it. Pressing logout opens a LogoutDialog that is created once and then
 * reused.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.qy.kktv.R;
import com.qy.kktv.home.d.ExitEvent;
import com.qy.kktv.home.dialog.BaseDialogFragment;
import com.qy.kktv.home.utils.DeviceUtil;
import com.qy.kktv.home.utils.QrCodeUtils;
import com.qy.kktv.home.utils.UserManager2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoDialog extends BaseDialogFragment implements View.OnClickListener, View.OnFocusChangeListener {
    private TextView logoutButton;
    private ImageView qrCodeView;
    private TextView userInfoText;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept across clicks so the same logout dialog instance is shown again.
     */
    private LogoutDialog logoutDialog;


    /**
     * Use this factory rather than the constructor so the light dialog theme is set before the
     * dialog is created.
     */
    public static UserInfoDialog newInstance() {
        UserInfoDialog dialog = new UserInfoDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.KKTVLightDialog);
        return dialog;
    }

    @Override
    protected void initView() {
        qrCodeView = getViewById(R.id.qrcode);
        logoutButton = getViewById(R.id.logout_btn);
        userInfoText = getViewById(R.id.userinfo_txt);
        TextView companyInfoText = getViewById(R.id.companyinfo_txt);

        logoutButton.setOnClickListener(this);
        logoutButton.setFocusable(true);
        // Returning false leaves every key event to the default handling, so clicks and focus
        // moves still work.
        logoutButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_userinfo;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.logout_btn:
                showLogoutDialog();
                break;
            case R.id.dialog_close:
                // Dismissing with state loss allowed avoids an exception if the host has already
                // saved its state.
                dismissAllowingStateLoss();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        v.getId();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ExitEvent event) {
        this.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check prevents a second registration when onStart runs again, which EventBus would
        // reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with onStart, so exit events only arrive between start and stop.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    public void showLogoutDialog() {
        // Any visible copy is dismissed first so the dialog is not shown twice on top of itself.
        if (null != logoutDialog)
            logoutDialog.dismiss();

        if (null == logoutDialog) {
            LogoutDialog.newInstance();
            logoutDialog = LogoutDialog.newInstance();
        }
        logoutDialog.showSelf(getFragmentManager(), "logout");

    }

    @Override
    protected void initData() {

       final UserManager2 userManager2 = UserManager2.getInstance();
        boolean isLogin = userManager2.isLogin();
        if (isLogin) {
            // An empty name is used when the user info is missing, so the text never contains
            // "null" for the name.
            String userName = userManager2.getUserInfo() == null ? "" : userManager2.getUserInfo().getUserName();
            // Members also get an expiry line; every other logged-in user sees only the name and
            // the user id.
            if (UserManager2.getInstance().getUserInfo() != null && UserManager2.getInstance().getUserInfo().getUserVip()) {
                userInfoText.setText("用户昵称: " + userName + "   \r\n" + "免广告会员有效期至:" + UserManager2.getInstance().getUserInfo().getExpireDate() + " \r\n " + userManager2.getUserId());
            }else
            {
                userInfoText.setText("用户昵称: " + userName + "  \r\n " + userManager2.getUserId());
            }

        } else {
           userInfoText.setText("未登录");
        }


        // QR code content: user id and device id joined by "_"
        int qrSize = qrCodeView.getLayoutParams().width;
        // For user id 42 and device id abc, the encoded text is 42_abc, drawn at the view's layout
        // width.
        Bitmap qrCode = QrCodeUtils.createQRCode(userManager2.getUserId() + "_"+ DeviceUtil.getdiid(getContext()), qrSize, 0);

        // If QR creation returns null, the view keeps whatever image its layout gave it.
        if (null != qrCode) {
            qrCodeView.setImageBitmap(qrCode);
            qrCodeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Focus starts on logout so key navigation can reach it without first moving focus.
        logoutButton.requestFocus();
    }


}
