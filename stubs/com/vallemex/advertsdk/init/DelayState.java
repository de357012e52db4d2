/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.init.DelayState (ad service, served by no
 * registry): the last delay the SDK's server asked for, and when.
 */
package com.vallemex.advertsdk.init;

public class DelayState {

    public static long delayMillis;
    public static long updatedAt;
}
