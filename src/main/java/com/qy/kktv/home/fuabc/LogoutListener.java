package com.qy.kktv.home.fuabc;

/**
 * Reports whether a logout succeeded or failed.
 */
public interface LogoutListener {

    void onSuccess();

    void onFail();
}
