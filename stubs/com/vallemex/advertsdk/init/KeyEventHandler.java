/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.init.KeyEventHandler (ad service, served by no
 * registry): an ad view's key handler.
 */
package com.vallemex.advertsdk.init;

import android.view.KeyEvent;

public interface KeyEventHandler {

    boolean onKeyUp(int keyCode, KeyEvent event);
}
