/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.KkAdManager (ad service, served by no registry):
 * the abstract manager that the SDK's KkAdManagerImpl implements, with only the members it overrides
 * and uses.
 */
package com.vallemex.advertsdk;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

import com.vallemex.advertsdk.core.external.IAdContainer;
import com.vallemex.advertsdk.core.external.listener.SdkInitListener;

public abstract class KkAdManager {

    protected Handler mainHandler;

    public abstract void init(Context context, String appId);

    public abstract void init(Context context, String appId, SdkInitListener initListener);

    public abstract IAdContainer createCornerAdContainer(Context context);

    public abstract IAdContainer createFullScreenAdContainer(Context context);

    public abstract boolean isInit();

    public abstract boolean onKeyUp(int keyCode, KeyEvent event);
}
