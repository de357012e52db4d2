/*
 * Container for off-air entries. Each DataBean is read-only and keeps a channel id with begin and
 * end times.
 */
package com.qy.kktv.home.d;

/**
 * Off-air periods of channels; each DataBean is one channel's period (epoch ms).
 */
public class Offline {

    public static class DataBean {
        private String channelId;
        /**
         * Both times are primitives and read 0 when missing.
         */
        private long beginTime;
        private long endTime;

        public String getChannelId() {
            return channelId;
        }

        public long getBeginTime() {
            return beginTime;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
