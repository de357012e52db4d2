/*
 * Holds SQLite table and column names as string constants grouped by table, so the create
 * statements in DBHelper and the queries in DBManager share one spelling. Only the appointment and
 * channel watch tables carry column constants.
 */
package com.qy.kktv.home.db;

public class DBContent {
    /**
     * 频道表
     */
    public static class ChannelTable {
        public static final String TABLE_NAME = "channel";
    }


    /**
     * 正在播放的节目列表表
     */
    public static class ProgramContentTable {
        public static final String TABLE_NAME = "program_content";
    }

    /**
     * 精彩回放节目列表表
     */
    public static class WonderfulProgramContentTable {
        public static final String TABLE_NAME = "wonderful_program_content";
    }

    /**
     * 已经预约节目表格
     */
    public static class AppointProgramContentTable {
        /**
         * DBHelper builds this table from these columns, and DBManager reads, inserts and deletes
         * appointment rows through them.
         */
        public static final String TABLE_NAME = "appoint_program_content";
        public static final String PRIMARY_KEY = "primaryId"; //主键
        public static final String CHANNEL_ID = "channel_id"; // channelID
        public static final String CHANNEL_NAME = "channel_name"; // channelName
        public static final String TITLE = "title"; // title
        public static final String EN_TITLE = "enTitle"; // enTitle
        public static final String PLAYTIME = "playtime"; // playtime
        public static final String VIDEO_ID = "videoId";
        /**
         * DBManager compares this column with System.currentTimeMillis() when it removes past
         * appointments, so values are milliseconds since the epoch.
         */
        public static final String START_TIME = "starttime";
    }

    /**
     * 离线节目表格
     */
    public static class OffLineProgramTable {
        public static final String TABLE_NAME = "offline_program";
    }

    /**
     * 频道观看信息表格
     */
    public static class ChannelPlayInfoTable {
        /**
         * DBHelper creates this table too; DBManager clears it either fully or by its start time
         * column.
         */
        public static final String TABLE_NAME = "channel_watching_info";
        public static final String PRIMARY_KEY = "primaryId";
        public static final String CHANNEL_HASH_CODE = "channel_hash_code";
        public static final String PLAY_START_TIME = "start_time";
        public static final String PLAY_END_TIME = "end_time";
    }

    /**
     * 预约录播间表格
     */
    public static class ApponitLunboProgramTable {
        public static final String TABLE_NAME = "appoint_lubo_program";
    }

}
