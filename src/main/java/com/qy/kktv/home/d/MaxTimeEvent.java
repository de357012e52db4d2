/*
 * Holds no data; an instance acts only as a typed notification.
 */
package com.qy.kktv.home.d;

public class MaxTimeEvent {


    public MaxTimeEvent() {
    }
}
