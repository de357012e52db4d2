/*
 * Fieldless signal object; its class alone tells receivers what happened.
 */
package com.qy.kktv.home.d;

public class LoginSucEvent {
    //登录成功
    public LoginSucEvent() {

    }
}
