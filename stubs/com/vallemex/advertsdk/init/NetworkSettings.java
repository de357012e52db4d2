/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.init.NetworkSettings (ad service, served by no
 * registry): the SDK's server addresses.
 */
package com.vallemex.advertsdk.init;

public class NetworkSettings {

    public String baseUrl;
    public String backupUrl;
    public String reportUrl;
    public String configUrl;
}
