/*
 * Empty event holder; the class itself is the whole message.
 */
package com.qy.kktv.home.d;

public class FreshUserEvent {
    //刷新用户
    public FreshUserEvent() {

    }
}
