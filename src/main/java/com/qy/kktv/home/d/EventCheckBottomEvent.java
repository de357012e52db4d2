/*
 * Dataless signal object; its class alone identifies the request.
 */
package com.qy.kktv.home.d;

public class EventCheckBottomEvent {
    //判断底部需不需要显示
    public EventCheckBottomEvent() {

    }
}
