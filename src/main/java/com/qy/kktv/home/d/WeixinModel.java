/*
 * Read-only login QR reply; both fields are null if absent.
 */
package com.qy.kktv.home.d;

/**
 * Login QR code reply: ticket and url.
 */
public class WeixinModel {
    private String ticket;
    private String url;

    public String getUrl() {
        return url;
    }

    public String getTicket() {
        return ticket;
    }
}
