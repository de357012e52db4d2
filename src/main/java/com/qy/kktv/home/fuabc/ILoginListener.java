package com.qy.kktv.home.fuabc;

import com.qy.kktv.home.utils.LoginInfo;

/**
 * Polling callbacks; LoginManager forwards each one only to a non-null listener.
 */
public interface ILoginListener {

    void onSuccess(LoginInfo loginInfo);

    void onQrInvalid(int errorCode, String message);

    void onLoginTimeOut();
}
