/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.utils.KKLog (ad service, served by no registry):
 * the SDK's logger, with the member KkAdManagerImpl calls.
 */
package com.vallemex.advertsdk.utils;

import android.util.Log;

public class KKLog {

    private static final String TAG = "KKLog";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
