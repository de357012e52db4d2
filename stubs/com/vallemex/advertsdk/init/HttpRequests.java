/*
 * Stand-in for the ad SDK's com.vallemex.advertsdk.init.HttpRequests (ad service, served by no
 * registry): the SDK's request builder. The stand-in calls no network address: execute sends
 * nothing, so the callback is never called.
 */
package com.vallemex.advertsdk.init;

public class HttpRequests {

    public static HttpRequests create(String url, RequestParams params) {
        return new HttpRequests();
    }

    public HttpRequests configure() {
        return this;
    }

    public HttpRequests build() {
        return this;
    }

    public void execute(InitCallback callback) {
    }
}
