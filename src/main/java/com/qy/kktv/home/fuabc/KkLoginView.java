/*
 * Inflates the member login layout once and runs a BaseLoginView on its inner frame. show attaches
 * the layout to the container and hide detaches it. The login view gets a retry total of 0 and the
 * qr_invalid string for both the fail tip and the invalid tip.
 */
package com.qy.kktv.home.fuabc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qy.kktv.R;

public class KkLoginView {

    private final ViewGroup mContainer;
    private View mParent;
    private final ILoginView mBigLoginView;

    public KkLoginView(Context context, ViewGroup container) {
        mContainer = container;

        mParent = LayoutInflater.from(context).inflate(R.layout.layout_member_login_qrr, null, false);
        View parent = mParent.findViewById(R.id.frame_big_login_container);
        // With a retry total of 0, no automatic refresh is ever queued: the first failure raises
        // the count to 1, which already exceeds 0.
        mBigLoginView = new BaseLoginView(context, parent, 0, R.string.qr_invalid, R.string.qr_invalid);
    }

    public void show() {
        // Removing the layout from the container and from any other parent lets show be called
        // again, because addView throws when the view already has a parent.
        mContainer.removeView(mParent);
        // 去除view的父容器
        try {
            if (mParent.getParent() != null) {
                ((ViewGroup) (mParent.getParent())).removeView(mParent);
            }
        } catch (Exception ignored) {
        }
        // The login view is started with a null channel before its layout is added.
        mBigLoginView.show(null, LoginManager.LOCATION_MEMBER_CENTER);
        mContainer.addView(mParent);
    }

    public void hide() {
        mBigLoginView.hide();
        mContainer.removeView(mParent);
    }

    public boolean requestFocus() {
        return mBigLoginView.requestFocus();
    }

    /**
     * 刷新二维码
     */
    public void refreshQr() {
        mBigLoginView.refreshQrCode();
    }

}
