/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.init.InitCallback (ad service, served by no
 * registry): the answer handler of the SDK's start request. The stand-in request never answers.
 */
package com.vallemex.advertsdk.init;

import com.vallemex.advertsdk.core.external.listener.SdkInitListener;

public class InitCallback {

    public InitCallback(KkAdManagerImpl manager, SdkInitListener listener, String appId) {
    }
}
