/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.init.ErrorReporter (ad service, served by no
 * registry): the SDK's error report; the stand-in only logs it, nothing is sent.
 */
package com.vallemex.advertsdk.init;

import com.vallemex.advertsdk.utils.KKLog;

public class ErrorReporter {

    public static void report(String type, String tag, String message) {
        KKLog.e(type + " " + tag + " " + message);
    }
}
