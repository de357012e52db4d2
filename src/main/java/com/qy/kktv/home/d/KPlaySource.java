/*
 * Mutable description of one playback. It is built with a URL, then setters fill in the decoder
 * type, header map, start offset and EPG name.
 */
package com.qy.kktv.home.d;

import java.util.Map;

/**
 * What the source parser hands to the player: the play URL, decoder type, request headers and a
 * start offset in seconds.
 */
public class KPlaySource {
    private String url;
    /**
     * Zero until set, which matches KkDecoderType.HARDWARE's code.
     */
    private int decType;
    /**
     * Null until setExtraInfo is called, so callers must check it before reading headers.
     */
    private Map<String, String> extraInfo;
    private int seekTime;
    private String epgName;

    public KPlaySource(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDecType() {
        return decType;
    }

    public void setDecType(int decType) {
        this.decType = decType;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(int seekTime) {
        this.seekTime = seekTime;
    }

    public void setEpgName(String epgName) {
        this.epgName = epgName;
    }
}
