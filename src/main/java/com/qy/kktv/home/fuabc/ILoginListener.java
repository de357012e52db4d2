/*
 * Receives the outcome of QR login polling: success with user info, an invalid QR, or a timeout.
 */
package com.qy.kktv.home.fuabc;

import com.qy.kktv.home.utils.UserInfo;

public interface ILoginListener {

    void onSuccess(UserInfo loginInfo);

    void onQrInvalid(int errorCode, String message);

    void onLoginTimeOut();
}
