/*
 * Serializable boot settings with two CDN switches, an upgrade API string, a freshness flag and a
 * Base64-encoded channel-archive address. readDirectCdnChannelZip decodes that address through
 * Base64Utils on every call. When forceFresh is true it also appends a token parameter holding the
 * current Unix time in seconds, so calls made in different seconds produce different URLs.
 */
package com.qy.kktv.home.d;

import com.qy.kktv.home.utils.Base64Utils;

import java.io.Serializable;

public class BootModel implements Serializable {

    private boolean isStreamCdn = true;
    private boolean isChannelCdn = true;
    private String sprUpgradeApi = "";
    private boolean forceFresh = false;
    /**
     * Kept encoded; any value passed to setDirectCdnChannelZip must be encoded the same way,
     * because only the reader decodes it.
     */
    private String directCdnChannelZip = "aHR0cDovL2Nkbi5zbmlwdHYuY24vc3Bnb2NoYW5uZWwvY2hhbm5lbC56aXA=";

    public boolean isStreamCdn() {
        return isStreamCdn;
    }

    public String getSprUpgradeApi() {
        return sprUpgradeApi;
    }

    public void setStreamCdn(boolean streamCdn) {
        isStreamCdn = streamCdn;
    }

    public boolean isChannelCdn() {
        return isChannelCdn;
    }

    public void setChannelCdn(boolean channelCdn) {
        isChannelCdn = channelCdn;
    }

    public void setSprUpgradeApi(String sprUpgradeApi) {
        this.sprUpgradeApi = sprUpgradeApi;
    }

    @Override
    public String toString() {
        return "BootModel{" +
                "isStreamCdn=" + isStreamCdn +
                ", isChannelCdn=" + isChannelCdn +
                ", sprUpgradeApi='" + sprUpgradeApi + '\'' +
                ", directCdnChannelZip='" + directCdnChannelZip + '\'' +
                '}';
    }

    public boolean isForceFresh() {
        return forceFresh;
    }

    public void setForceFresh(boolean forceFresh) {
        this.forceFresh = forceFresh;
    }

    public String readDirectCdnChannelZip() {
        if (forceFresh) {
            // Integer division drops the milliseconds. Example: currentTimeMillis 12345678 gives
            // the suffix ?token=12345.
            return Base64Utils.FD64DecodeStr(directCdnChannelZip) + "?token=" + (System.currentTimeMillis() / 1000);
        }

        return Base64Utils.FD64DecodeStr(directCdnChannelZip);
    }

    public void setDirectCdnChannelZip(String directCdnChannelZip) {
        this.directCdnChannelZip = directCdnChannelZip;
    }
}
