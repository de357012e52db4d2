/*
 * Holds no state; only its type conveys the notification.
 */
package com.qy.kktv.home.d;

public class ExitEvent {
    //退出当前界面
    public ExitEvent() {

    }
}
