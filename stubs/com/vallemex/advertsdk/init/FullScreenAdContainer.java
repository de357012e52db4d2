/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.init.FullScreenAdContainer (ad service, served by
 * no registry): the full-screen ad view; the stand-in shows no ad.
 */
package com.vallemex.advertsdk.init;

import android.content.Context;

import com.vallemex.advertsdk.core.external.IAdContainer;

public class FullScreenAdContainer implements IAdContainer {

    public FullScreenAdContainer(Context context) {
    }
}
