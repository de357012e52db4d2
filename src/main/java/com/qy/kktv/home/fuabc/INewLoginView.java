/*
 * Callbacks a login presenter makes on its view: new QR bitmaps, success, failure, invalid QR and
 * WX errors, plus queries for focus and login type.
 */
package com.qy.kktv.home.fuabc;

import android.graphics.Bitmap;

import java.util.Map;

public interface INewLoginView {

    void hideAll();

    //登录成功回调
    void loginSuccess();

    //登录请求失败
    void loginFail();

    //二维码失效
    void qrInvalid();

    void wxFail(int status, String errMsg);

    //微信二维码刷新
    void updateQr(Bitmap bitmap, Map<String, String> extra);

    //当前View是否获取焦点
    boolean requestFocus();

    //获取登录类型
    int getLoginType();
}
