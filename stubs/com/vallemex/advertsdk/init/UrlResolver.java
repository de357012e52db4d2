/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.init.UrlResolver (ad service, served by no
 * registry): gives the address of a request; the stand-in hands it back unchanged.
 */
package com.vallemex.advertsdk.init;

public class UrlResolver {

    public static String resolve(String url) {
        return url;
    }
}
