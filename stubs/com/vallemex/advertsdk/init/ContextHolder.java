/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.init.ContextHolder (ad service, served by no
 * registry): holds the application context the SDK was started with.
 */
package com.vallemex.advertsdk.init;

import android.content.Context;

public class ContextHolder {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context get() {
        return sContext;
    }
}
