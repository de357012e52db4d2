/*
 * Empty marker class; creating one signals an event by type only.
 */
package com.qy.kktv.home.d;

public class PaySuccessEvent {

    //支付成功事件
    public PaySuccessEvent() {
    }
}
