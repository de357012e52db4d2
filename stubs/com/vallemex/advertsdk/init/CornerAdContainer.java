/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.init.CornerAdContainer (ad service, served by no
 * registry): the corner ad view; the stand-in shows no ad.
 */
package com.vallemex.advertsdk.init;

import android.content.Context;

import com.vallemex.advertsdk.core.external.IAdContainer;

public class CornerAdContainer implements IAdContainer {

    public CornerAdContainer(Context context) {
    }
}
