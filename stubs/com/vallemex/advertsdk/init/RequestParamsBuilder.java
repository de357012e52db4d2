/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.init.RequestParamsBuilder (ad service, served by
 * no registry): builds the start request's parameters for an app id.
 */
package com.vallemex.advertsdk.init;

public class RequestParamsBuilder {

    public static RequestParams forAppId(String appId) {
        RequestParams params = new RequestParams();
        params.appId = appId;
        return params;
    }
}
