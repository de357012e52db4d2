/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.init.ScreenAdapter (ad service, served by no
 * registry): the SDK's screen-size adapter for its ad views; it holds the design size and does
 * nothing else.
 */
package com.vallemex.advertsdk.init;

import android.content.Context;

public class ScreenAdapter {

    public int designWidth;
    public int designHeight;

    public void init(Context context) {
    }

    public static class Holder {
        public static ScreenAdapter instance = new ScreenAdapter();
    }
}
