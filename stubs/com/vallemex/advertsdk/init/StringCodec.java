/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.init.StringCodec (ad service, served by no
 * registry): its decoder of hidden strings. It decodes nothing: it hands its argument back unchanged.
 */
package com.vallemex.advertsdk.init;

public class StringCodec {

    public static String decode(String value, String key) {
        return value;
    }
}
