/*
 * Opens the ml.db SQLite database and builds its schema: onCreate runs only for a new file and
 * creates the appointment and channel watch tables from DBContent names. The shorter constructors
 * chain down to the four-argument one, filling in the file name and version 15.
 */
package com.qy.kktv.home.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ml.db";
    /**
     * Passed to SQLiteOpenHelper; raising it makes existing files go through onUpgrade instead of
     * onCreate.
     */
    private static final int DATABASE_VERSION = 15;
    private Context mContext;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    public DBHelper(Context context, int version) {
        this(context, DATABASE_NAME, null, version);
    }

    public DBHelper(Context context) {
        this(context, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase) {
        /*数据库第一次创建时才会调用，所以当版本升级时需要把创建数据库表的过程*/
        /*包含创建数据库表的过程不要修改，把所有的表升级的过程都放到onUpgrade函数*/
        sqliteDatabase.execSQL(getCreateAppointProgramSql());
        sqliteDatabase.execSQL(getCreateChannelPlayInfoSql());
    }

    /**
     * Builds create table appoint_program_content(primaryId integer primary key,channel_id
     * varchar(64),...,starttime integer). An integer primary key aliases the SQLite rowid, so
     * inserts that omit primaryId are assigned one. varchar(64) gives text affinity, and SQLite
     * does not enforce the length.
     */
    private String getCreateAppointProgramSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("create ").append("table ")
                .append(DBContent.AppointProgramContentTable.TABLE_NAME).append("(");
        sb.append(DBContent.AppointProgramContentTable.PRIMARY_KEY).append(" integer primary key,");//主键
        sb.append(DBContent.AppointProgramContentTable.CHANNEL_ID).append(" varchar(64),");
        sb.append(DBContent.AppointProgramContentTable.CHANNEL_NAME).append(" varchar(64),");
        sb.append(DBContent.AppointProgramContentTable.TITLE).append(" varchar(64),");
        sb.append(DBContent.AppointProgramContentTable.EN_TITLE).append(" varchar(64),");
        sb.append(DBContent.AppointProgramContentTable.PLAYTIME).append(" varchar(64),");
        sb.append(DBContent.AppointProgramContentTable.VIDEO_ID).append(" integer,");
        sb.append(DBContent.AppointProgramContentTable.START_TIME).append(" integer");
        sb.append(")");
        return sb.toString();
    }

    /**
     * AUTOINCREMENT keeps ids from being reused after deletes. The type name long contains none of
     * SQLite's affinity keywords, so the time columns get numeric affinity and whole-number values
     * are stored as integers.
     */
    private String getCreateChannelPlayInfoSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("create ").append("table ")
                .append(DBContent.ChannelPlayInfoTable.TABLE_NAME).append("(");
        sb.append(DBContent.ChannelPlayInfoTable.PRIMARY_KEY)
                .append(" integer primary key AUTOINCREMENT,");
        sb.append(DBContent.ChannelPlayInfoTable.CHANNEL_HASH_CODE)
                .append(" varchar(64),");
        sb.append(DBContent.ChannelPlayInfoTable.PLAY_START_TIME)
                .append(" long,");
        sb.append(DBContent.ChannelPlayInfoTable.PLAY_END_TIME).append(" long");
        sb.append(")");
        return sb.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion,
                          int newVersion) {

    }
}
