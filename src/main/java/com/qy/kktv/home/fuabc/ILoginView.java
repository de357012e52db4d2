/*
 * Base for login views: holds three outer listeners as protected fields that subclasses read
 * directly, and declares the show, hide, focus and QR-refresh calls a container makes. Each setter
 * only replaces the stored reference, so passing null switches that listener off.
 */
package com.qy.kktv.home.fuabc;

import android.view.KeyEvent;

import com.qy.kktv.home.d.DataChannel;

public abstract class ILoginView {


    protected OuterOnKeyListener mOuterKey;
    protected LoginListener mLoginListener;
    protected OuterClickListener mClickListener;


    public void setOuterKey(OuterOnKeyListener key) {
        mOuterKey = key;
    }

    public void setLoginListener(LoginListener loginListener) {
        mLoginListener = loginListener;
    }

    public void setClickListener(OuterClickListener clickListener) {
        mClickListener = clickListener;
    }


    public abstract void hide();

    /**
     * 当前View是否获取焦点
     */
    public abstract boolean requestFocus();

    public abstract void show(DataChannel channel, String location);


    public abstract void refreshQrCode();

    /**
     * 外部需要重设按钮的点击事件
     */
    public interface OuterClickListener {
        /**
         * Return true when the outer code has handled the click, so the view skips its own default
         * action.
         */
        boolean onClick();
    }

    public interface LoginListener {
        //登录成功回调
        void onSuccess();
    }

    public interface OuterOnKeyListener {
        boolean onKey(KeyEvent event, int keyCode);
    }

}
