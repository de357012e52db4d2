package com.qy.kktv.home.view;

/**
 * Hides the feedback QR block of the channel menu.
 */
public interface TimeHideListener {
    void hideTime();
}
