/*
 * Carries nothing; its type alone tells receivers what to do.
 */
package com.qy.kktv.home.d;

public class HideLoginMaskEvent {
    //移除登录界面
    public HideLoginMaskEvent() {

    }
}
