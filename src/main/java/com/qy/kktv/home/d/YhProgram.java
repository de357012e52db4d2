/*
 * Mutable holder tying an EPG entry to its channel for storage. setProgramContent keeps the given
 * YhContent by reference, so later changes to that entry show through here.
 */
package com.qy.kktv.home.d;

/**
 * An appointed program as stored in the database: the channel and its EPG entry.
 */
public class YhProgram {
    private String channelId;
    private String channelName;
    private YhContent programContent;

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public YhContent getProgramContent() {
        return programContent;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setProgramContent(YhContent programContent) {
        this.programContent = programContent;
    }
}
