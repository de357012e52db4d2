/*
 * Mutable holder for a login QR code, filled through its setters rather than by deserialisation.
 */
package com.qy.kktv.home.d;

/**
 * Login QR code info, filled by hand from the keys ticket, url and expire_seconds.
 */
public class QrInfo {
    private String ticket;
    private String url;
    /**
     * Lifetime of the code in seconds, as given; it is not turned into an absolute expiry time
     * here.
     */
    private long expire_seconds;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getExpire_seconds() {
        return expire_seconds;
    }

    public void setExpire_seconds(long expire_seconds) {
        this.expire_seconds = expire_seconds;
    }
}
