/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.init.AdSdkException (ad service, served by no
 * registry): the SDK's unchecked error.
 */
package com.vallemex.advertsdk.init;

public class AdSdkException extends RuntimeException {

    public AdSdkException(String message) {
        super(message);
    }
}
