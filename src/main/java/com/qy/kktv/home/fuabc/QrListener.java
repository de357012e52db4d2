/*
 * Callback for a QR URL request: the URL with its expiry, or failure.
 */
package com.qy.kktv.home.fuabc;

public interface QrListener {
    void onSuccess(String location, String url, long expireTime);

    void onFail();
}
