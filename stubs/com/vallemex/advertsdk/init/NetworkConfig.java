/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.init.NetworkConfig (ad service, served by no
 * registry): the SDK's network settings and its delay listener.
 */
package com.vallemex.advertsdk.init;

public class NetworkConfig {

    private static final NetworkConfig sInstance = new NetworkConfig();

    public NetworkSettings settings = new NetworkSettings();
    public DelayListener delayListener;

    public static NetworkConfig getInstance() {
        return sInstance;
    }

    public interface DelayListener {
        void onDelay(long delayMillis);
    }
}
