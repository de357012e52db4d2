/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.init.RequestParams (ad service, served by no
 * registry): the parameters of the SDK's start request.
 */
package com.vallemex.advertsdk.init;

public class RequestParams {

    public String appId;
}
