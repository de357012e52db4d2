/*
 * Stateless marker; receivers respond to its type, never to contents.
 */
package com.qy.kktv.home.d;

public class ExpireEvent {

    //过期事件
    public ExpireEvent() {
    }
}
