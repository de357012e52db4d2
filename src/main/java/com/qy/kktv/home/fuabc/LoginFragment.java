/*
 * Full-screen dialog fragment that holds the member login view in its fl_login_view frame.
 * initView creates the KkLoginView and shows it. hideLogin or dismissing the dialog hides it,
 * which cancels its pending work and removes its layout.
 */
package com.qy.kktv.home.fuabc;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.qy.kktv.R;
import com.qy.kktv.home.dialog.BaseDialogFragment;

public class LoginFragment extends BaseDialogFragment {

    private FrameLayout mContainer;
    private KkLoginView mKkLoginView;

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        // The style is set at creation so the dialog uses the full-screen theme.
        fragment.setStyle(STYLE_NORMAL, R.style.FullScreenDialogFragmentTheme);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_channel_login;
    }

    @Override
    public void initView() {
        mContainer = (FrameLayout) getViewById(R.id.fl_login_view);
        createLoginView();
    }

    @Override
    protected void initData() {

    }

    /**
     * 显示会员登录页
     */
    private void createLoginView() {
        // Created only once per fragment instance; later calls reuse it and just show it again.
        if (mKkLoginView == null) {
            mKkLoginView = new KkLoginView(mContext, mContainer);
        }
        mKkLoginView.show();
    }

    public void hideLogin() {
        if (mKkLoginView != null) {
            mKkLoginView.hide();
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mKkLoginView != null) {
            mKkLoginView.hide();
        }
    }
}
