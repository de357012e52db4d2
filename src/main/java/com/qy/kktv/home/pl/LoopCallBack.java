/*
 * Outcome callbacks of a polling run: success, failure with code, timeout.
 */
package com.qy.kktv.home.pl;

public interface LoopCallBack {
    void onSuccess(Object pollingResult);
    void onFail(int errorCode,String msg);
    void onTimeout();
}
