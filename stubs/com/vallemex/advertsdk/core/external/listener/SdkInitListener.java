/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.core.external.listener.SdkInitListener (ad service,
 * served by no registry): the init callback, with the member KkAdManagerImpl calls.
 */
package com.vallemex.advertsdk.core.external.listener;

public interface SdkInitListener {

    void onInitFailed(Throwable throwable);
}
