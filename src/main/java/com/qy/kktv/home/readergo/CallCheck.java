/*
 * Callback contract that delivers one boolean result through checkCall.
 */
package com.qy.kktv.home.readergo;

public interface CallCheck {
    void checkCall(boolean check);
}
