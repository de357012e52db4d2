/*
 * Fieldless notification object; only the class identity carries meaning.
 */
package com.qy.kktv.home.d;

public class HideTimeEvent {


    public HideTimeEvent() {//隐藏开机时间
    }
}
